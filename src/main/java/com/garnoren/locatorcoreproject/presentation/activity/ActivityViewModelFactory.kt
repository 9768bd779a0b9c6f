/*
 * Builds an ActivityViewModel for a ViewModelProvider from the Application and an optional,
 * possibly null, starting ActivityState.
 */
package com.garnoren.locatorcoreproject.presentation.activity

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Allows to instantiate [ActivityViewModel] with the custom initial state.
 */

class ActivityViewModelFactory(
    val app: Application,
    private val initialState: ActivityState?
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Returns an ActivityViewModel for any requested modelClass.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // The cast to T cannot be checked at runtime because of type erasure.
        @Suppress("UNCHECKED_CAST")
        return ActivityViewModel(app, initialState) as T
    }
}
