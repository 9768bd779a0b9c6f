/*
 * Base for use cases whose work is a Completable. A subclass supplies build(), and execute()
 * stores the parameters, does the work on the IO scheduler and reports completion on the Android
 * main thread. Each run's observer is kept so that dispose() can cancel every pending run at once.
 */
package com.garnoren.locatorcoreproject.domain.usecase

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers
import org.koin.standalone.KoinComponent

abstract class CompletableUseCase<P : CompletableUseCase.Params, T> : KoinComponent {

    protected lateinit var params: P

    private val disposables = CompositeDisposable()

    abstract fun build(): Completable

    fun execute(observer: DisposableCompletableObserver, params: P) {
        // This is set before build() because subclasses read params while building.
        this.params = params

        val observable = this.build()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(observer)

        addDisposable(observable)
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun dispose() {
        // After the first dispose(), a disposed CompositeDisposable disposes anything added to it
        // later straight away.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    open class Params
}
