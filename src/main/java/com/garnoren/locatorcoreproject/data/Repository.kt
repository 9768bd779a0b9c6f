/*
 * Wraps blocking data-access lambdas into RxJava streams for repositories. The Completable builder
 * sets no scheduler, while the Observable builders subscribe on the io scheduler. The combined
 * builder concatenates a local cache read and a remote fetch in the order chosen by CachePolicy,
 * so the second source runs only after the first completes. A remote success goes to onNext, for
 * example to store it, before it is emitted.
 */
package com.garnoren.locatorcoreproject.data

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.right
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.koin.standalone.KoinComponent

abstract class Repository : KoinComponent {

    /**
     * The lambda runs on the subscribing thread and completion follows it, and a null lambda
     * completes at once.
     */
    protected fun buildCompletableSource(dataSource: (() -> Unit)? = null): Completable =
        Completable.create { dataSource?.invoke(); it.onComplete() }

    /**
     * A null source, or a null result from it, emits nothing and just completes; otherwise onNext
     * sees the value before subscribers do.
     */
    protected fun <T> buildObservableSource(source: (() -> T)? = null, onNext: ((T) -> Unit)? = null): Observable<T> =
        Observable
            .create<T> { emitter ->
                source?.invoke()?.let { value ->
                    onNext?.invoke(value)
                    emitter.onNext(value)
                }
                emitter.onComplete()
            }
            .subscribeOn(Schedulers.io())

    protected fun <E, D> buildCacheableSource(local: (() -> Option<D>)? = null, remote: (() -> Either<E, D>)? = null, onNext: ((D) -> Unit)? = null) =
        Observable
            .create<Either<E, D>> { emitter ->
                remote?.invoke()?.let { either ->
                    when (either) {
                        is Either.Right<D> -> onNext?.invoke(either.b).let { Either.Right(it) }
                        is Either.Left<E> -> {
                        }
                    }
                    // The remote Either is emitted as returned; onNext runs only for a Right, and
                    // a Left is still emitted.
                    emitter.onNext(either)
                }
                emitter.onComplete()
            }
            .subscribeOn(Schedulers.io())

    protected fun <E, D> buildCombinedSource(
        cachePolicy: CachePolicy = CachePolicy.NetworkFirst,
        local: (() -> Option<D>)? = null,
        remote: (() -> Either<E, D>)? = null,
        onNext: ((D) -> Unit)? = null
    ): Observable<Either<E, D>> {
        val localSource = Observable
            .create<Either<E, D>> { emitter ->
                local
                    ?.invoke()
                    ?.let { option ->
                        when (option) {
                            is Some<D> -> {
                                // Some(y) becomes Right(y); None emits nothing, so this source
                                // just completes.
                                emitter.onNext(option.t.right())
                            }
                            is None -> {
                            }
                        }
                    }
                emitter.onComplete()
            }

        val remoteSource = Observable
            .create<Either<E, D>> { emitter ->
                remote?.invoke()?.let { either ->
                    when (either) {
                        is Either.Right<D> -> onNext?.invoke(either.b).let { Either.Right(it) }
                        is Either.Left<E> -> {
                        }
                    }
                    emitter.onNext(either)
                }
                emitter.onComplete()
            }

        // With NetworkFirst, takeUntil ends the stream after the first Right, so the local read is
        // skipped when the remote succeeds; remote Left(e) with local Some(y) emits Left(e), then
        // Right(y).
        return Observable
            .concat(
                when (cachePolicy) {
                    CachePolicy.NetworkOnly -> listOf(remoteSource)
                    CachePolicy.NetworkFirst -> listOf(remoteSource, localSource)
                    CachePolicy.LocalOnly -> listOf(localSource)
                    CachePolicy.LocalFirst -> listOf(localSource, remoteSource)
                }
            )
            .takeUntil { cachePolicy == CachePolicy.NetworkFirst && it.isRight() }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Selects which of the local and remote sources buildCombinedSource runs, and in what order.
     */
    sealed class CachePolicy {
        object LocalOnly : CachePolicy()
        object LocalFirst : CachePolicy()
        object NetworkOnly : CachePolicy()
        object NetworkFirst : CachePolicy()
    }
}
