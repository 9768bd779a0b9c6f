/*
 * Turns home-screen actions into navigation. Each of four action types maps to its own change,
 * emitted on an io thread, and the four streams are merged. scan then folds each change into a new
 * HomeState whose navEvent carries the destination's R.id, and each resulting state is posted to
 * the inherited state holder. The pipeline is wired once, from the init block.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.home

import android.app.Application
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.mvi.BaseViewModel
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class HomeViewModel(app: Application) : BaseViewModel<HomeAction, HomeState>(app) {

    override val initialState = HomeState()

    /**
     * Ignores the previous navEvent and builds a fresh one for each change, so every change yields
     * a new state object. For example, OpenNewJobScreen ends in a state whose navEvent holds
     * R.id.newJobFragment.
     */
    private val reducer: (HomeState, HomeChange) -> HomeState = { state, change ->
        Timber.d("test1 , %s", R.id.preferenceFragment)
        val navEvent = SingleLiveEvent<Int?>()
        when (change) {

            is HomeChange.JobHistoryScreenOpened -> {
                navEvent.postValue(R.id.jobHistoryFragment)
            }

            is HomeChange.NewJobScreenOpened -> {
                navEvent.postValue(R.id.newJobFragment)
            }
            is HomeChange.ReceiveLocatorDataScreenOpened -> {
                navEvent.postValue(R.id.sendAllFragment)
            }
            is HomeChange.LocatorDataScreenOpened -> {
                navEvent.postValue(R.id.locatorDataFragment)
            }
        }
        state.copy(
            navEvent = navEvent
        )
    }

    /**
     * Must stay after initialState and reducer: properties initialize in declaration order, and
     * bindActions reads both.
     */
    init {
        bindActions()
    }

    private fun bindActions() {

        val newJobScreenOpened: Observable<HomeChange> =
            actions.ofType(HomeAction.OpenNewJobScreen::class.java)
                .switchMap {
                    // switchMap drops any still-pending change from an earlier action of the same
                    // type, and subscribeOn moves the emission onto an io thread.
                    Observable.just(HomeChange.NewJobScreenOpened).subscribeOn(Schedulers.io())
                }

        val jobHistoryScreenOpened: Observable<HomeChange> =
            actions.ofType(HomeAction.OpenJobHistoryScreen::class.java)
                .switchMap {
                    Observable.just(HomeChange.JobHistoryScreenOpened)
                        .subscribeOn(Schedulers.io())
                }

        val receiveDataOnly: Observable<HomeChange> =
            actions.ofType(HomeAction.ReceiveDataOnlyScreen::class.java)
                .switchMap {
                    Observable.just(HomeChange.ReceiveLocatorDataScreenOpened)
                        .subscribeOn(Schedulers.io())
                }
        val locatorDataScreenOpened: Observable<HomeChange> =
            actions.ofType(HomeAction.LocatorData::class.java)
                .switchMap {
                    Observable.just(HomeChange.LocatorDataScreenOpened).subscribeOn(Schedulers.io())
                }

        val changeStreams = listOf(
            newJobScreenOpened, jobHistoryScreenOpened, receiveDataOnly, locatorDataScreenOpened
        )

        // The arguments are max concurrency and buffer size; with only four sources, all stay
        // subscribed at once.
        val allChanges: Observable<HomeChange> = Observable.merge(changeStreams, 100, 100)

        // scan emits initialState first, before any action arrives, and then one folded state per
        // change.
        disposables += allChanges
            .scan(initialState, reducer)
            .distinctUntilChanged()
            .subscribe(state::postValue, {})
    }
}
