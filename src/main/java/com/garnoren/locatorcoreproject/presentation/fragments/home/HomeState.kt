/*
 * Holds the home screen's single piece of state, the navigation event the view model emits.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.home

import com.garnoren.locatorcoreproject.core.mvi.BaseState
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent

data class HomeState(
    val navEvent: SingleLiveEvent<Int?> = SingleLiveEvent()
) : BaseState
