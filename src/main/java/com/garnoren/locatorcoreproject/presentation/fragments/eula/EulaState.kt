/*
 * Holds the one-shot navigation event that EulaFragment observes to navigate or to finish the
 * activity.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.eula

import com.garnoren.locatorcoreproject.core.mvi.BaseState
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent

data class EulaState(val navEvent : SingleLiveEvent<Int> = SingleLiveEvent()) : BaseState
