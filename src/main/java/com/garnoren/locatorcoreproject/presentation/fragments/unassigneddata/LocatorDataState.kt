/*
 * Holds the locator data screen's state: one SingleLiveEvent of Int navigation values, created
 * empty by default.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata

import com.garnoren.locatorcoreproject.core.mvi.BaseState
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent

data class LocatorDataState(
    val navEvent: SingleLiveEvent<Int> = SingleLiveEvent()
) : BaseState
