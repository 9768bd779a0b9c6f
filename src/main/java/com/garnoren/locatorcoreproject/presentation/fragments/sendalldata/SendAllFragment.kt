/*
 * Shows a screen that counts records newly received under the "Unassigned data" reference and
 * shows a countdown that returns to the home screen on its own. onCreateView gets the view models
 * before onViewCreated reads the activity settings. onResume attaches every observer, the Cancel
 * button and the timer, and onPause detaches them all and cancels the timer. The first list of
 * records is kept as a snapshot of ids, and later lists are compared against it. New records stop
 * the countdown, and the Cancel button or a finished countdown sends BackToHomescreen to the view
 * model, whose navigation event moves to the home screen.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.sendalldata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.google.android.material.button.MaterialButton
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.domain.usecase.job.GetRecordsLiveDataByReference
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel
import com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata.LocatorDataAction
import com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata.LocatorDataState
import com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata.LocatorDataViewModel
import java.util.Timer
import kotlin.concurrent.timer

class SendAllFragment : Fragment() {
    /**
     * Scoped to the host activity, so it sees the same settings the activity holds.
     */
    lateinit var activityViewModel: ActivityViewModel
    /**
     * Scoped to this fragment, unlike activityViewModel.
     */
    lateinit var viewModel: LocatorDataViewModel
    var timer: Timer? = null
    var isFirstUiUpdate = true
    var recordsLiveData: LiveData<List<RecordEntity>>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These must be set here, because onViewCreated and onResume read them after this point.
        viewModel = ViewModelProviders.of(this).get(LocatorDataViewModel::class.java)
        activityViewModel = ViewModelProviders.of(requireActivity()).get(ActivityViewModel::class.java)
        return inflater.inflate(R.layout.fragment_send_all_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The caption is only changed when settings has a value and a device name; otherwise the
        // layout's own text stays.
        activityViewModel.settings.value?.selectedDeviceName?.let {
            view.findViewById<TextView>(R.id.tvSendAllDataCaption).text = "Locator - $it"
        }
    }


    private fun renderState(state: LocatorDataState) = with(state) {
        navEvent.observe(this@SendAllFragment, Observer {
            it ?: return@Observer
            // Only the home screen destination causes navigation; any other id or a null event is
            // ignored.
            if (it == R.id.homescreenFragment) {
                Navigation.findNavController(
                    requireActivity(),
                    R.id.nav_host_parent
                ).navigate(R.id.homescreenFragment)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
        // onResume observes again.
        viewModel.observableState.removeObservers(this)
        viewModel.unassignedJobCreated.removeObservers(this)
        recordsLiveData?.removeObservers(this)
    }

    override fun onResume() {
        super.onResume()
        viewModel.observableState.observe(this@SendAllFragment, Observer { state ->
            state ?: return@Observer
            renderState(state)
        })

        viewModel.unassignedJobCreated.observe(this@SendAllFragment, Observer { created ->
            if (!created)
                return@Observer

            // Built anew each time a job is reported created, and kept in a field so onPause can
            // detach its observer.
            recordsLiveData = GetRecordsLiveDataByReference("Unassigned data").build()
            recordsLiveData?.observe(this@SendAllFragment, Observer { records ->
                var recordsSentCount = 0
                // The first emission holds the records already present; later ones count the new records.
                if (isFirstUiUpdate){
                    isFirstUiUpdate = false
                    // Stored as a copy of the ids, so later lists are compared against this first
                    // snapshot.
                    viewModel.oldRecordIds.value = ArrayList(records.map { it.id })
                } else {
                    // For example, with old ids [1, 2] and records with ids 1 to 4, the count is
                    // 2. If oldRecordIds has no value, contains yields null rather than false, so
                    // nothing is counted.
                    recordsSentCount = records.filter { viewModel.oldRecordIds.value?.contains(it.id) == false }.size
                    // Once new records arrive the countdown stops and the button drops its
                    // seconds, so the automatic return only happens while nothing has been
                    // received. A list with no new record, such as the first one after a resume,
                    // leaves the countdown running.
                    if (recordsSentCount > 0) {
                        timer?.cancel()
                        view?.findViewById<MaterialButton>(R.id.bCancel)?.text = String.format("Cancel")
                    }
                }

                // The first emission always shows 0.
                view!!.findViewById<TextView>(R.id.tvRecordsCount).text = String.format("%d", recordsSentCount)
            })
        })

        // Set on each resume, which replaces any earlier listener on the button.
        view!!.findViewById<MaterialButton>(R.id.bCancel).setOnClickListener {
            viewModel.dispatch(LocatorDataAction.BackToHomescreen)
        }

        // Cancels any earlier timer so that two countdowns never run at once.
        timer?.cancel()
        // Count down once a second and return to the home screen when the time runs out.
        var remainingTime = 90
        // Fires right away and then every 1000 ms on a background thread. The first tick shows
        // "Cancel (89)", and the dispatch happens about 89 seconds later.
        timer = timer("default", false, 0, 1000) {
                // Work is posted to the UI thread because views may only be touched there. If the
                // fragment has no activity, the tick is skipped.
                activity?.runOnUiThread {
                    remainingTime--
                    view?.findViewById<MaterialButton>(R.id.bCancel)?.text = String.format("Cancel (%d)", remainingTime)
                    if(remainingTime == 0) {
                        viewModel.dispatch(LocatorDataAction.BackToHomescreen)
                    }
                }
        }
    }
}
