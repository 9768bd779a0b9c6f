/*
 * Shows the bundled license PDF and lets the user accept or decline it. Button taps become actions
 * dispatched to EulaViewModel, and each non-null state it emits goes to renderState, which
 * observes that state's navigation event. An event carrying the new-job destination id moves to
 * the home screen and then calls onEulaAccepted. A null event closes the activity. When the
 * arguments say the license was already accepted, both buttons are hidden, so the document is
 * read-only.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.eula

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.garnoren.locatorcoreproject.R
import kotlinx.android.synthetic.main.fragment_eula.*

class EulaFragment : Fragment() {

    private lateinit var viewModel: EulaViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_eula, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(EulaViewModel::class.java)
        pdfView.fromAsset("eula.pdf")
            .scrollHandle(DefaultScrollHandle(requireContext()))
            .load()

        viewModel.observableState.observe(viewLifecycleOwner, Observer { state ->
            if (state != null) renderState(state)
        })

        bAccept.setOnClickListener {
            viewModel.dispatch(EulaAction.AcceptEula)
        }

        bDecline.setOnClickListener {
            viewModel.dispatch(EulaAction.DeclineEula)
        }

        // With no arguments bundle, both buttons keep the visibility set in the layout.
        arguments?.let {
            if (EulaFragmentArgs.fromBundle(it).alreadyAccepted) {
                bAccept.visibility = View.GONE
                bDecline.visibility = View.GONE
            } else {
                bAccept.visibility = View.VISIBLE
                bDecline.visibility = View.VISIBLE
            }
        }

    }

    private fun renderState(state: EulaState) {
        state.navEvent.observe(this, Observer {
            when (it) {
                R.id.newJobFragment -> {
                    Navigation.findNavController(requireActivity(), R.id.nav_host_parent).navigate(R.id.homescreenFragment)
                    viewModel.onEulaAccepted(requireContext())
                }
                // A null event finishes the host activity, and any other id is ignored.
                null -> requireActivity().finish()
            }
        })
    }
}
