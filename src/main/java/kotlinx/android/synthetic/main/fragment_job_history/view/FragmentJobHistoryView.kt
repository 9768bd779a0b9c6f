/*
 * Extension properties on View find the job-history list, empty-state text and loading bar by id
 * within that view's tree.
 */
package kotlinx.android.synthetic.main.fragment_job_history.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garnoren.locatorcoreproject.R

/**
 * Views of layout fragment_job_history, looked up below the given view.
 */
val View.rvJobHistory: RecyclerView
  get() = findViewById(R.id.rvJobHistory)

/**
 * Each read runs findViewById again; nothing is cached.
 */
val View.noDataFound: TextView
  get() = findViewById(R.id.noDataFound)

val View.pbDatabaseLoading: ProgressBar
  get() = findViewById(R.id.pbDatabaseLoading)
