/*
 * Immutable state holding a navigation event that carries a destination id, and a preview-only
 * flag; both have defaults.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.newjob

import com.garnoren.locatorcoreproject.core.mvi.BaseState
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent

data class NewJobState(
    val navEvent :SingleLiveEvent<Int> = SingleLiveEvent(),
    val mapPreviewModeOnly : Boolean = false
) : BaseState
