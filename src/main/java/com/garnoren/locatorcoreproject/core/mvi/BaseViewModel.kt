package com.garnoren.locatorcoreproject.core.mvi

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Base of the screens' view models: actions come in through dispatch, subclasses reduce them into
 * state, and the views observe observableState.
 */
abstract class BaseViewModel<A : BaseAction, S : BaseState>(app: Application) : AndroidViewModel(app) {

    protected val actions: Subject<A> = PublishSubject.create<A>().toSerialized()

    protected val disposables = CompositeDisposable()

    protected val state = MutableLiveData<S>()

    val observableState: LiveData<S> = state

    /**
     * The state that the reducers start from.
     */
    protected abstract val initialState: S

    fun dispatch(action: A) {
        actions.onNext(action)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
