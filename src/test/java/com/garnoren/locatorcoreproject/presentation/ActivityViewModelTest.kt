package com.garnoren.locatorcoreproject.presentation

import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.presentation.activity.ActivityAction
import com.garnoren.locatorcoreproject.presentation.activity.ActivityState
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The activity's reducer: each action pair sets and clears its flag, and the one-shot actions post
 * their events.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityViewModelTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    private val viewModel = ActivityViewModel(TestSupport.app, null)

    private fun after(action: ActivityAction, until: (ActivityState) -> Boolean): ActivityState {
        viewModel.dispatch(action)
        idleUntil("$action") { viewModel.observableState.value?.let(until) == true }
        return viewModel.observableState.value!!
    }

    @Test
    fun eachActionPairSetsAndClearsItsFlag() {
        val pairs: List<Triple<ActivityAction, ActivityAction, (ActivityState) -> Boolean>> = listOf(
            Triple(ActivityAction.OpenSettings, ActivityAction.CloseSettings, { s: ActivityState -> s.isSettingsScreenShown }),
            Triple(ActivityAction.OpenDeviceSelection, ActivityAction.CloseDeviceSelection, { s: ActivityState -> s.isSelectDeviceDialogShown }),
            Triple(ActivityAction.OpenAbout, ActivityAction.CloseAbout, { s: ActivityState -> s.isAboutDialogShown }),
            Triple(ActivityAction.OpenExitDialog, ActivityAction.CloseExitDialog, { s: ActivityState -> s.isExitDialogShown }),
            Triple(ActivityAction.DrawerAnimationStart, ActivityAction.DrawerAnimationStop, { s: ActivityState -> s.isDrawerAnimationRunning }),
            Triple(ActivityAction.NavigateUpStart, ActivityAction.NavigateUpEnd, { s: ActivityState -> s.navigateUpTriggered }),
            Triple(ActivityAction.OpenUserConfirmationDialog, ActivityAction.CloseUserConfirmationDialog, { s: ActivityState -> s.isUserConfirmationDialogShown }),
            Triple(ActivityAction.ShowMapControls, ActivityAction.HideMapControls, { s: ActivityState -> s.areMapControlsVisible }),
            Triple(ActivityAction.ShowRecordSelectionToolbar, ActivityAction.HideRecordSelectionToolbar, { s: ActivityState -> s.isRecordSelectionToolbarVisible }),
            Triple(ActivityAction.StartTracking, ActivityAction.StopTracking, { s: ActivityState -> s.isTrackingEnabled }),
            Triple(ActivityAction.LockMap, ActivityAction.UnlockMap, { s: ActivityState -> s.isMapLocked }),
            Triple(ActivityAction.OpenStopSurveyDialog, ActivityAction.CloseStopSurveyDialog, { s: ActivityState -> s.isStopSurveyDialogShown })
        )
        pairs.forEach { (open, close, flag) ->
            after(open) { flag(it) }
            after(close) { !flag(it) }
        }
        assertEquals(true, after(ActivityAction.ExitApp) { it.isAppTerminated }.isAppTerminated)
    }

    @Test
    fun oneShotActionsPostTheirEvents() {
        assertEquals(R.id.eulaFragment, after(ActivityAction.OpenEulaFragment) { it.navEvent.value != null }.navEvent.value)
        after(ActivityAction.OpenStopSurveyDialog) { it.isStopSurveyDialogShown }
        val home = after(ActivityAction.OpenHomeFragment) { it.navEvent.value == R.id.homescreenFragment }
        assertEquals(false, home.isStopSurveyDialogShown)
        assertEquals(true, after(ActivityAction.OpenNavDrawer) { it.openDrawerRequested.value != null }.openDrawerRequested.value)
        assertEquals(true, after(ActivityAction.OpenReferencePointSelection) { it.isReferencePointSelectionShown.value != null }
            .isReferencePointSelectionShown.value)
        assertEquals(R.id.action_delete, after(ActivityAction.SelectToolbarButton(R.id.action_delete)) { it.selectedToolbarButton.value != null }
            .selectedToolbarButton.value)
    }
}
