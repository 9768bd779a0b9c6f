/*
 * Lists the state transitions the activity layer can report, as a sealed class with no supertype.
 * Most entries are payload-free singleton objects paired as opposite outcomes, such as
 * opened/closed, showed/hidden or started/stopped.
 */
package com.garnoren.locatorcoreproject.presentation.activity

/**
 * Because the class is sealed, a when over ActivityChange can be exhaustive, and a new entry must
 * be handled wherever such a when exists.
 */
sealed class ActivityChange {
    object AboutDialogOpened: ActivityChange()
    object AboutDialogClosed: ActivityChange()

    object StopSurveyDialogOpened: ActivityChange()
    object StopSurveyDialogClosed : ActivityChange()

    object SettingsOpened: ActivityChange()
    object SettingsClosed: ActivityChange()

    object SelectDeviceDialogOpened: ActivityChange()
    object SelectDeviceDialogClosed: ActivityChange()
    object SettingsSaved: ActivityChange()

    object NavigateUpStarted: ActivityChange()
    object NavigateUpEnded: ActivityChange()

    object UserConfirmationDialogOpened: ActivityChange()
    object UserConfirmationDialogClosed: ActivityChange()

    object ExitDialogOpened: ActivityChange()
    object ExitDialogClosed: ActivityChange()

    object WaitingForAnimationStarted: ActivityChange()
    object WaitingForAnimationEnded: ActivityChange()

    object MapControlsShowed: ActivityChange()
    object MapControlsHidden: ActivityChange()

    object TrackingStopped: ActivityChange()
    object TrackingStarted: ActivityChange()

    object NavDrawerOpened: ActivityChange()

    object MapLocked: ActivityChange()
    object MapUnlocked: ActivityChange()

    object EulaFragmentOpened: ActivityChange()

    object RecordSelectionToolbarShowed: ActivityChange()
    object RecordSelectionToolbarHidden: ActivityChange()

    /**
     * Carries the viewId of the chosen button. Data-class equality compares only that Int, so two
     * selections of the same id are equal values.
     */
    data class ToolbarButtonSelected(val viewId: Int): ActivityChange()

    object HomeFragmentOpened : ActivityChange()
    object ReferencePointSelectionOpened : ActivityChange()

    /**
     * Unlike most entries here, this one has no opposite counterpart.
     */
    object AppTerminated: ActivityChange()
}
