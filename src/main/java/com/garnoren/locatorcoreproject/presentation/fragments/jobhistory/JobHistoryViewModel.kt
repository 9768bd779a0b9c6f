/*
 * Exposes a paged list of jobs and turns the action that opens the receive data screen into a
 * state carrying a navigation event. Actions from the base class stream are filtered and mapped to
 * a change on the io scheduler. The change is folded through the reducer by scan, starting from
 * initialState, then filtered by distinctUntilChanged and posted to the state LiveData. The paged
 * list is built once, when the view model is constructed, from the use case's data source factory.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.jobhistory

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.mvi.BaseViewModel
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.usecase.job.GetPagedJobsUseCase
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class JobHistoryViewModel(app: Application) : BaseViewModel<JobHistoryAction, JobHistoryState>(app) {
    override val initialState = JobHistoryState()

    private val PAGE_SIZE = 15
    private val INITIAL_LOAD_SIZE_HINT = 20

    /**
     * The first load asks for 20 items and later loads fetch 15 at a time; with placeholders on,
     * the list can report its full size before every item is loaded.
     */
    private val pagedListConfig = PagedList.Config.Builder()
        .setEnablePlaceholders(true)
        .setInitialLoadSizeHint(INITIAL_LOAD_SIZE_HINT)
        .setPageSize(PAGE_SIZE)
        .build()

    val jobPagedList: LiveData<PagedList<JobModel>> = LivePagedListBuilder(
        GetPagedJobsUseCase().build(), pagedListConfig)
        .build()

    init {
        bindActions()
    }

    private fun bindActions() {
        // switchMap drops any earlier inner emission when a new action arrives, so only the latest
        // open request yields a change.
        val openReceiveDataScreen = actions.ofType(JobHistoryAction.OpenReceiveDataScreen::class.java)
            .switchMap { Observable.just(JobHistoryChange.ReceiveDataScreenOpened).subscribeOn(Schedulers.io()) }

        // The merge has one source, with max concurrency and buffer size both set to 100; further
        // change streams would be added to this list.
        val allChanges = Observable.merge(listOf(openReceiveDataScreen),100,100)

        // scan emits initialState first, so observers receive a state even before any action.
        val state: Observable<JobHistoryState> = allChanges.scan(initialState, BiFunction {
                previousState, change -> reducer(previousState, change)
        }).distinctUntilChanged()

        // postValue is used because changes are produced on an io thread.
        disposables += state.subscribe({this.state.postValue(it)}, {})
    }

    // Every change gets a fresh navigation event; only opening the receive data screen fills it
    private val reducer = { state: JobHistoryState,
                            change: JobHistoryChange ->

        val navEvent: SingleLiveEvent<Int> = SingleLiveEvent()
        when (change) {
            is JobHistoryChange.ReceiveDataScreenOpened -> {
                // postValue sets the event from the io thread that runs the reducer.
                navEvent.postValue(R.id.receiveDataFragment)
            }
        }

        state.copy(navEvent = navEvent)
    }
}
