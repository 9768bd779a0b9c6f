/*
 * Base for use cases that emit a stream of values. subscribe() drops any earlier subscription,
 * stores the parameters, builds the stream and delivers items to onNext on the Android main
 * thread.
 */
package com.garnoren.locatorcoreproject.domain.usecase

import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.koin.standalone.KoinComponent

abstract class UseCase<P : UseCase.Params, T> : KoinComponent {

    lateinit var params: P

    private var disposable: Disposable? = null

    abstract fun build(): Observable<T>

    fun subscribe(params: P, onNext: ((T) -> Unit)) {

        // Only one subscription stays live, so a repeated subscribe() replaces the earlier one.
        clear()

        this.params = params

        // Errors do not reach onNext; they are only logged under the subclass's simple name.
        disposable = build()
            .observeOn(AndroidSchedulers.mainThread())
            .publish()
            .autoConnect()
            .subscribe({ onNext(it) }) { Log.e(javaClass.simpleName, Log.getStackTraceString(it)) }
    }

    open fun clear() {
        disposable?.dispose()
    }

    open class Params
}
