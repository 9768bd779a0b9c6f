package com.garnoren.locatorcoreproject.core.mvi

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * LiveData that delivers each set value at most once, and only to the first observer that consumes
 * it.
 */
class SingleLiveEvent<T : Any?> : MutableLiveData<T>, Parcelable {
    private val mPending = AtomicBoolean(false)

    constructor() : super()

    // Nothing is read from the parcel; a fresh event is created
    constructor(parcel: Parcel) : this()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only one observer receives a value, so an owner that observes again, as each render of a
        // copied state does, replaces its earlier observer instead of adding another.
        removeObservers(owner)
        if (hasActiveObservers()) {
            Timber.w("Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData
        super.observe(owner, object : Observer<T> {
            override fun onChanged(value: T?) {
                // compareAndSet clears the flag, so one setValue reaches one observer once and is
                // not replayed when an observer re-subscribes.
                if (mPending.compareAndSet(true, false)) {
                    observer.onChanged(value)
                }
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        // The flag must be set before super.setValue dispatches, or the wrapped observer would
        // skip this value.
        mPending.set(true)
        super.setValue(value)
    }

    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    @MainThread
    fun call() {
        value = null
    }


    override fun describeContents(): Int = 0

    /**
     * Nothing is written, so a restored event starts with no pending value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    companion object CREATOR : Parcelable.Creator<SingleLiveEvent<*>> {
        override fun createFromParcel(parcel: Parcel): SingleLiveEvent<*> {
            return SingleLiveEvent<Any?>(parcel)
        }

        override fun newArray(size: Int): Array<SingleLiveEvent<*>?> {
            return arrayOfNulls(size)
        }
    }


}
