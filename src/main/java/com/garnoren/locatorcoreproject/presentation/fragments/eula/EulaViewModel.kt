/*
 * Turns EULA accept and decline actions into states whose one-shot navigation event carries the
 * next destination. bindActions, run from init, maps each action to a change, folds the changes
 * through the reducer from initialState and posts each distinct result to state. onEulaAccepted is
 * outside that pipeline and is the only code here that saves acceptance.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.eula

import android.app.Application
import android.content.Context

import androidx.preference.PreferenceManager

import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.mvi.BaseViewModel
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent

import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class EulaViewModel(
    app: Application
) : BaseViewModel<EulaAction, EulaState>(app) {

    override val initialState = EulaState()

    /**
     * Builds a new one-shot event for each change: an accept posts R.id.newJobFragment and a
     * decline posts null. The returned state is a copy of the previous one with only navEvent
     * replaced.
     */
    private val reducer: (previousState: EulaState, change: EulaChange) -> EulaState = { state, change ->

        val event = SingleLiveEvent<Int>()

        when (change) {
            is EulaChange.EulaAccepted -> event.postValue(R.id.newJobFragment)
            is EulaChange.EulaDeclined -> event.postValue(null)
        }

        state.copy(navEvent = event)
    }

    // Must run after the reducer is initialised, since bindActions() uses it.
    init {
        bindActions()
    }

    private fun bindActions() {

        val eulaAccepted = actions.ofType(EulaAction.AcceptEula::class.java)
            .switchMap {
                Observable.just(EulaChange.EulaAccepted)
                    .subscribeOn(Schedulers.io())
            }

        val eulaDeclined = actions.ofType(EulaAction.DeclineEula::class.java)
            .switchMap {
                Observable.just(EulaChange.EulaDeclined)
                    .subscribeOn(Schedulers.io())
            }

        // The merge allows up to 100 inner sources at once, with a buffer of 100. Scan emits
        // initialState first and then one folded state per change.
        val allChanges: Observable<EulaState> =
            Observable.merge(
                listOf(eulaAccepted, eulaDeclined),
                100, 100
            )
                .scan(initialState, reducer)
                .distinctUntilChanged()

        disposables += allChanges
            .subscribe(
                {
                    state.postValue(it)
                },
                {

                }
            )
    }

    fun onEulaAccepted(ctx: Context) {

        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val edit = prefs.edit()
        // HomeFragment.checkIfEulaAccepted reads this same key, so writing true here stops it from
        // sending the user back to the EULA screen on resume.
        edit.putBoolean(ctx.getString(R.string.eula_accepted), true)
        edit.apply()
    }
}
