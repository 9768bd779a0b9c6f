package com.garnoren.locatorcoreproject.presentation.activity

import android.os.Parcelable
import com.garnoren.locatorcoreproject.core.mvi.BaseState
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent
import com.garnoren.locatorcoreproject.domain.models.Settings
import kotlinx.android.parcel.Parcelize

/**
 * Contains activity UI state.
 */
@Parcelize
data class ActivityState(
    val isSettingsScreenShown: Boolean = false,
    val isAboutDialogShown: Boolean = false,
    val isExitDialogShown: Boolean = false,
    val isDrawerAnimationRunning: Boolean = false,
    val isSelectDeviceDialogShown: Boolean = false,
    val isStopSurveyDialogShown: Boolean = false,
    val isRecordSelectionToolbarVisible: Boolean = false,
    val isReferencePointSelectionShown: SingleLiveEvent<Boolean> = SingleLiveEvent(),
    val isAppTerminated: Boolean = false,
    val settings: Settings? = null,
    val navigateUpTriggered: Boolean = false,
    val isUserConfirmationDialogShown: Boolean = false,

    // Map visual-mode related states
    val areMapControlsVisible: Boolean = false,
    val isTrackingEnabled: Boolean = false,
    val isMapLocked: Boolean = false,

    val navEvent: SingleLiveEvent<Int> = SingleLiveEvent(),
    val openDrawerRequested: SingleLiveEvent<Boolean> = SingleLiveEvent(),
    val selectedToolbarButton: SingleLiveEvent<Int> = SingleLiveEvent()
) : BaseState, Parcelable
