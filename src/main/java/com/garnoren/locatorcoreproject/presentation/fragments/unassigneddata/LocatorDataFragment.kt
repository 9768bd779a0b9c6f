/*
 * Shows the unassigned records in a list and lets the user pick some to start a new job, delete
 * them, or go back to the home screen. It uses a view model scoped to the fragment for its
 * selection, navigation and record data, and one scoped to the activity for the selection toolbar.
 * onResume attaches the observers that link these together, and onPause removes them.
 * reobserveJobs reloads the records, rebuilds the adapter and clears the selection; the cancel and
 * delete actions call it as well. While any item is selected the create button is enabled and the
 * activity shows the selection toolbar.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.buildAlertDialog
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.domain.models.RecordModel
import com.garnoren.locatorcoreproject.domain.usecase.job.DeletePointUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.GetRecordsLiveDataByReference
import com.garnoren.locatorcoreproject.presentation.activity.ActivityAction
import com.garnoren.locatorcoreproject.presentation.activity.ActivityState
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel
import io.reactivex.observers.DisposableCompletableObserver
import timber.log.Timber

class LocatorDataFragment : Fragment() {

    lateinit var viewModel: LocatorDataViewModel
    lateinit var activityViewModel: ActivityViewModel
    /**
     * The current record LiveData is kept here so that the next reobserveJobs call can detach its
     * observers before it builds a new one.
     */
    var recordsLiveData: LiveData<List<RecordEntity>>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProviders.of(this).get(LocatorDataViewModel::class.java)
        // This view model is taken from the activity, so toolbar state and actions are shared with
        // the activity and not only with this fragment.
        activityViewModel = ViewModelProviders.of(requireActivity()).get(ActivityViewModel::class.java)
        return inflater.inflate(R.layout.fragment_locator_data, container, false)
    }

    override fun onStop() {
        // The selection toolbar belongs to the activity, so it is hidden here to keep it from
        // staying visible once this fragment is no longer shown.
        activityViewModel.dispatch(ActivityAction.HideRecordSelectionToolbar)
        super.onStop()
    }

    private fun renderState(state: LocatorDataState) {
        // navEvent carries destination ids, and each id is turned into a navigation call; any
        // other id is ignored.
        state.navEvent.observe(this, Observer {
            when (it) {
                R.id.receiveDataFragment -> {
                    Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
                        .navigate(R.id.action_jobHistoryFragmentToReceiveDataFragment)
                }
                R.id.newJobFragment -> {
                    // Navigation only happens when the selection is non-null, and the selected ids
                    // are passed to the new job screen as a long array.
                    viewModel.selectedItems.value?.toLongArray()?.let {
                        LocatorDataFragmentDirections.actionHomescreenToNewJobFragment(it)
                    }?.let {
                        Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
                            .navigate(it)
                    }
                }
                R.id.homescreenFragment -> {
                    Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
                        .navigate(R.id.homescreenFragment)
                }
            }
        })
    }

    private fun renderActivityState(

        activityState: ActivityState
    ) {

        // The ids of toolbar buttons clicked in the activity are routed to this fragment's
        // handlers; other ids are ignored.
        activityState.selectedToolbarButton.observe(this, Observer {
            when (it) {
                R.id.action_cancel -> renderCancelSelection()
                R.id.action_delete -> renderDeleteSelected()
                R.id.action_select_all -> renderSelectAll()
            }
        })

    }

    private fun renderCancelSelection() {
        activityViewModel.dispatch(ActivityAction.HideRecordSelectionToolbar)
        // Assigning a new empty set fires the selectedItems observers, which disable the create
        // button and hide the toolbar.
        viewModel.selectedItems.value = LinkedHashSet()
        reobserveJobs()
    }


    private fun renderDeleteSelected() {
        // The dialog is declared before the lambdas so they can dismiss it; it is only assigned
        // once buildAlertDialog returns.
        var dialog: AlertDialog? = null

        val onDeleteButtonClick: () -> Unit = {
            viewModel.selectedItems.value?.forEach {
                DeletePointUseCase().execute(
                    object : DisposableCompletableObserver() {
                        override fun onComplete() {
                            Timber.d("Points deleted")
                        }

                        override fun onError(e: Throwable) {
                            Timber.d("Error during deleting points")
                            // If the fragment is no longer attached to an activity, onError
                            // returns without showing a toast.
                            Toast.makeText(activity ?: return, "Error during deleting points", Toast.LENGTH_LONG).show()
                        }
                    }, DeletePointUseCase.Params(it.toLong())
                )
            }
            viewModel.selectedItems.value = LinkedHashSet()
            reobserveJobs()
            dialog?.dismiss()
        }

        val onCancelButtonClick: () -> Unit = {
            dialog?.dismiss()
        }

        dialog = buildAlertDialog(
            requireContext(),
            "Delete selected items?",
            "",
            resources.getString(R.string.button_ok),
            resources.getString(R.string.button_cancel),
            onDeleteButtonClick,
            onCancelButtonClick
        )

        dialog.show()

    }

    private fun renderSelectAll() {
        (requireView().findViewById<RecyclerView>(R.id.rvRecords).adapter as RecordsAdapter).selectAllItems()
    }

    override fun onResume() {
        super.onResume()

        viewModel.selectedItems.observe(this, Observer {
            // The create button is enabled only while the selection is non-empty: one selected id
            // enables it, and zero disables it.
            requireView().findViewById<MaterialButton>(R.id.bCreateJob).isEnabled = it.isNotEmpty()
            Timber.d("number of selected = %d", it.size)
        })

        requireView().findViewById<MaterialButton>(R.id.bCreateJob).setOnClickListener {
            viewModel.dispatch(LocatorDataAction.CreateNewJob)
        }

        requireView().findViewById<MaterialButton>(R.id.bCancel).setOnClickListener {
            viewModel.dispatch(LocatorDataAction.BackToHomescreen)
        }

        viewModel.observableState.observe(this, Observer {
            // Null states are skipped.
            it?.let { renderState(it) }
        })

        activityViewModel.observableState.observe(this, Observer {
            renderActivityState(it)
        })

        // The records are reloaded on every resume, which also clears any previous selection.
        reobserveJobs()

        viewModel.selectedItems.observe(this, Observer {
            // This decides toolbar visibility from the selection, so an empty set hides the
            // toolbar and any selected item shows it.
            if (it.isEmpty()) {
                activityViewModel.dispatch(ActivityAction.HideRecordSelectionToolbar)
            } else {
                activityViewModel.dispatch(ActivityAction.ShowRecordSelectionToolbar)
            }
        })

    }

    override fun onPause() {
        super.onPause()

        // Stops toolbar button events from reaching this fragment while it is paused. onResume
        // observes each of these again.
        activityViewModel.observableState.removeObservers(this)
        viewModel.observableState.removeObservers(this)
        viewModel.selectedItems.removeObservers(this)

    }

    /**
     * Shows the loading indicator, then subscribes to the job-creation flag and to the paged list.
     * Whichever of these emits first hides the indicator again.
     */
    fun reobserveJobs() {

        requireView().findViewById<ProgressBar>(R.id.pbDatabaseLoading).visibility = View.VISIBLE

        // The observers of an earlier call go first, so each list is handled once.
        viewModel.unassignedJobCreated.removeObservers(this)
        recordsLiveData?.removeObservers(this)
        viewModel.jobPagedList.removeObservers(this)
        viewModel.unassignedJobCreated.observe(this, Observer {
            // A false flag does nothing, so the indicator stays visible until the paged list or
            // the records emit.
            if (it) {

                // Each emission of a true flag builds a new LiveData of records for the
                // "Unassigned data" reference and replaces the one held in recordsLiveData.
                recordsLiveData = GetRecordsLiveDataByReference("Unassigned data").build()
                recordsLiveData?.observe(this, Observer<List<RecordEntity>> {

                        requireView().findViewById<TextView>(R.id.noRecordsFound).visibility =
                            if (it.isEmpty()) View.VISIBLE else View.GONE
                        requireView().findViewById<ProgressBar>(R.id.pbDatabaseLoading).visibility =
                            View.GONE
                        // The adapter is rebuilt from the whole list on every emission and is
                        // given the view model.
                        requireView().findViewById<RecyclerView>(R.id.rvRecords).adapter =
                            RecordsAdapter(
                                ArrayList(it.map { RecordModel.fromDataLayerEntity(it) }),
                                viewModel
                            )

                        // A new empty set is assigned, so the create button and the selection toolbar
                        // follow the emptied selection.
                        viewModel.selectedItems.value = LinkedHashSet()

                    })

            }
        })

        // The layout manager is replaced on each call.
        requireView().findViewById<RecyclerView>(R.id.rvRecords).layoutManager =
            LinearLayoutManager(requireContext())

        viewModel.jobPagedList.observe(this, Observer {

            // jobPagedList holds a LiveData of paged lists, and only its current value is read.
            // When that value is null, only the loading indicator is hidden.
            if (it?.value != null) {

                render(it.value!!)

            }

            requireView().findViewById<ProgressBar>(R.id.pbDatabaseLoading).visibility = View.GONE

        })

    }

    /**
     * Only switches between the list and the empty-state text; the adapter is set elsewhere, in
     * reobserveJobs.
     */
    private fun render(pagedRecordList: PagedList<RecordEntity>) {
        if (pagedRecordList.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvRecords).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.noRecordsFound).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvRecords).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.noRecordsFound).visibility = View.GONE
        }
    }

}
