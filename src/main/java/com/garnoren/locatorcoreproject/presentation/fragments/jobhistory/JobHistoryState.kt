/*
 * Holds the job history screen state: an Int navigation event, given a fresh SingleLiveEvent when
 * none is passed.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.jobhistory

import com.garnoren.locatorcoreproject.core.mvi.BaseState
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent

data class JobHistoryState(
    val navEvent: SingleLiveEvent<Int> = SingleLiveEvent()
): BaseState
