/*
 * Every property repeats its findViewById search on each read, and requireView() makes any read
 * throw while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_eula

import androidx.fragment.app.Fragment
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.button.MaterialButton
import com.garnoren.locatorcoreproject.R

/**
 * Views of layout fragment_eula, looked up in the fragment's view.
 */
val Fragment.pdfView: PDFView
  get() = requireView().findViewById(R.id.pdfView)

/**
 * Nothing is cached, so reads after the view is recreated find the new button.
 */
val Fragment.bAccept: MaterialButton
  get() = requireView().findViewById(R.id.bAccept)

val Fragment.bDecline: MaterialButton
  get() = requireView().findViewById(R.id.bDecline)
