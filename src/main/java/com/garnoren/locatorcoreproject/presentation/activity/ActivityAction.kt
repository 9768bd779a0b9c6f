/*
 * Defines the closed set of user and UI intents as a sealed hierarchy implementing BaseAction.
 * Most members come in opposite pairs (open/close, start/stop, show/hide, lock/unlock) and carry
 * no data, so each is a singleton object.
 */
package com.garnoren.locatorcoreproject.presentation.activity

import com.garnoren.locatorcoreproject.core.mvi.BaseAction

/**
 * Because the class is sealed, a when over ActivityAction can be exhaustive without an else
 * branch. Adding a member then stops every such when from compiling until it handles the new case.
 */
sealed class ActivityAction : BaseAction {
    object OpenSettings: ActivityAction()
    object CloseSettings: ActivityAction()
    object SaveSettings: ActivityAction()

    object OpenDeviceSelection: ActivityAction()
    object CloseDeviceSelection: ActivityAction()

    object OpenAbout: ActivityAction()
    object CloseAbout: ActivityAction()

    object OpenExitDialog: ActivityAction()
    object CloseExitDialog: ActivityAction()
    object ExitApp: ActivityAction()

    object DrawerAnimationStart: ActivityAction()
    object DrawerAnimationStop : ActivityAction()

    object NavigateUpStart: ActivityAction()
    object NavigateUpEnd: ActivityAction()

    object OpenUserConfirmationDialog: ActivityAction()
    object CloseUserConfirmationDialog: ActivityAction()

    object ShowMapControls : ActivityAction()
    object HideMapControls : ActivityAction()

    object ShowRecordSelectionToolbar : ActivityAction()
    object HideRecordSelectionToolbar : ActivityAction()

    object StartTracking : ActivityAction()
    object StopTracking : ActivityAction()

    object LockMap : ActivityAction()
    object UnlockMap : ActivityAction()

    object OpenStopSurveyDialog : ActivityAction()
    object CloseStopSurveyDialog : ActivityAction()

    object OpenReferencePointSelection : ActivityAction()
    object OpenHomeFragment : ActivityAction()
    object OpenNavDrawer : ActivityAction()
    object OpenEulaFragment : ActivityAction()

    /**
     * This is the only action with a payload. As a data class it compares by viewId, so
     * SelectToolbarButton(5) equals another SelectToolbarButton(5).
     */
    data class SelectToolbarButton(val viewId: Int) : ActivityAction()
}
