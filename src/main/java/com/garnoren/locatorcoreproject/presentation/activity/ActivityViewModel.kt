/*
 * Turns the activity's user actions into one stream of immutable states. dispatch feeds
 * BaseViewModel's action subject, and toChange maps each action to a single change. reducer then
 * folds each change onto the previous state, starting from a restored or default state. States are
 * posted to LiveData only when they differ from the last one, and one-shot requests travel inside
 * the state as event objects.
 */
package com.garnoren.locatorcoreproject.presentation.activity

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.mvi.BaseViewModel
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent
import com.garnoren.locatorcoreproject.domain.models.PairedDeviceModel
import com.garnoren.locatorcoreproject.domain.models.Settings
import com.garnoren.locatorcoreproject.domain.usecase.settings.GetSettingsUseCase
import com.garnoren.locatorcoreproject.domain.usecase.settings.SaveSettingsUseCase
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

/**
 * Holds the activity's UI state; every ActivityAction becomes an ActivityChange that is reduced into
 * ActivityState. The chosen locator lives in settings, which is loaded at start and saved on
 * SaveSettings.
 */
class ActivityViewModel(
    app: Application,
    restoredState: ActivityState?
) : BaseViewModel<ActivityAction, ActivityState>(app) {

    /**
     * A restored state takes precedence over the defaults. It is also the seed of the scan in
     * bindActions, so the stream continues from it.
     */
    override val initialState = restoredState ?: ActivityState()

    /**
     * Filled asynchronously in init. It stays null until GetSettingsUseCase emits, and while it is
     * null SaveSettings writes nothing.
     */
    val settings = MutableLiveData<Settings>()

    /**
     * The locator chosen in the settings, or null before they are loaded.
     */
    val currentlyUsedLocator: PairedDeviceModel?
        get() = settings.value?.let { PairedDeviceModel(it.selectedDeviceName, it.selectedDeviceMacAddress) }

    /**
     * Each branch returns a copy of the previous state. Most branches change a single field;
     * HomeFragmentOpened also closes the stop survey dialog.
     */
    private val reducer: (ActivityState, ActivityChange) -> ActivityState = { state, change ->
        when (change) {
            ActivityChange.AboutDialogOpened -> state.copy(isAboutDialogShown = true)
            ActivityChange.AboutDialogClosed -> state.copy(isAboutDialogShown = false)
            ActivityChange.StopSurveyDialogOpened -> state.copy(isStopSurveyDialogShown = true)
            ActivityChange.StopSurveyDialogClosed -> state.copy(isStopSurveyDialogShown = false)
            ActivityChange.SettingsOpened -> state.copy(isSettingsScreenShown = true)
            ActivityChange.SettingsClosed -> state.copy(isSettingsScreenShown = false)
            ActivityChange.SelectDeviceDialogOpened -> state.copy(isSelectDeviceDialogShown = true)
            ActivityChange.SelectDeviceDialogClosed -> state.copy(isSelectDeviceDialogShown = false)
            // Copies the settings as they are when the change is reduced, which is after toChange
            // has started the save.
            ActivityChange.SettingsSaved -> state.copy(settings = settings.value)
            ActivityChange.NavigateUpStarted -> state.copy(navigateUpTriggered = true)
            ActivityChange.NavigateUpEnded -> state.copy(navigateUpTriggered = false)
            ActivityChange.UserConfirmationDialogOpened -> state.copy(isUserConfirmationDialogShown = true)
            ActivityChange.UserConfirmationDialogClosed -> state.copy(isUserConfirmationDialogShown = false)
            ActivityChange.ExitDialogOpened -> state.copy(isExitDialogShown = true)
            ActivityChange.ExitDialogClosed -> state.copy(isExitDialogShown = false)
            ActivityChange.WaitingForAnimationStarted -> state.copy(isDrawerAnimationRunning = true)
            ActivityChange.WaitingForAnimationEnded -> state.copy(isDrawerAnimationRunning = false)
            ActivityChange.MapControlsShowed -> state.copy(areMapControlsVisible = true)
            ActivityChange.MapControlsHidden -> state.copy(areMapControlsVisible = false)
            ActivityChange.TrackingStarted -> state.copy(isTrackingEnabled = true)
            ActivityChange.TrackingStopped -> state.copy(isTrackingEnabled = false)
            ActivityChange.MapLocked -> state.copy(isMapLocked = true)
            ActivityChange.MapUnlocked -> state.copy(isMapLocked = false)
            ActivityChange.RecordSelectionToolbarShowed -> state.copy(isRecordSelectionToolbarVisible = true)
            ActivityChange.RecordSelectionToolbarHidden -> state.copy(isRecordSelectionToolbarVisible = false)
            ActivityChange.AppTerminated -> state.copy(isAppTerminated = true)
            // The events below get a fresh SingleLiveEvent per change, so each one reaches the
            // observers of the state it arrives with, once.
            ActivityChange.NavDrawerOpened -> state.copy(openDrawerRequested = event(true))
            ActivityChange.ReferencePointSelectionOpened -> state.copy(isReferencePointSelectionShown = event(true))
            ActivityChange.EulaFragmentOpened -> state.copy(navEvent = event(R.id.eulaFragment))
            // The stop survey dialog's OK keeps the dialog open, so going home also closes it.
            ActivityChange.HomeFragmentOpened ->
                state.copy(navEvent = event(R.id.homescreenFragment), isStopSurveyDialogShown = false)
            is ActivityChange.ToolbarButtonSelected -> state.copy(selectedToolbarButton = event(change.viewId))
        }
    }

    init {
        // On error only a debug log is written and settings stays null, so currentlyUsedLocator
        // returns null.
        GetSettingsUseCase().build().subscribe({ settings.value = it }, { Timber.d(it, "Settings not loaded") })
        // Called last, after initialState and reducer have been set by their initializers, because
        // scan reads both when the chain is built.
        bindActions()
    }

    /**
     * Each call builds its own event object with the value already posted, so the state carries
     * the request itself.
     */
    private fun <T> event(value: T): SingleLiveEvent<T> = SingleLiveEvent<T>().apply { postValue(value) }

    private fun bindActions() {
        // scan emits its seed first, so observers get initialState before any action arrives.
        // distinctUntilChanged then drops a state equal to the previous one; for example, a second
        // OpenAbout while isAboutDialogShown is already true posts nothing.
        disposables += actions
            .map { action -> toChange(action) }
            .scan(initialState, reducer)
            .distinctUntilChanged()
            .subscribe(state::postValue) { Timber.d(it, "Activity state failed") }
    }

    /**
     * Every action maps to exactly one change. Only SaveSettings has a side effect, and
     * SelectToolbarButton carries its view id into the change.
     */
    private fun toChange(action: ActivityAction): ActivityChange = when (action) {
        ActivityAction.OpenSettings -> ActivityChange.SettingsOpened
        ActivityAction.CloseSettings -> ActivityChange.SettingsClosed
        ActivityAction.SaveSettings -> {
            // The save runs without waiting for it. If settings has not loaded, nothing is
            // written, but SettingsSaved is still reduced.
            settings.value?.let { SaveSettingsUseCase(it).build().subscribe() }
            ActivityChange.SettingsSaved
        }
        ActivityAction.OpenDeviceSelection -> ActivityChange.SelectDeviceDialogOpened
        ActivityAction.CloseDeviceSelection -> ActivityChange.SelectDeviceDialogClosed
        ActivityAction.OpenAbout -> ActivityChange.AboutDialogOpened
        ActivityAction.CloseAbout -> ActivityChange.AboutDialogClosed
        ActivityAction.OpenExitDialog -> ActivityChange.ExitDialogOpened
        ActivityAction.CloseExitDialog -> ActivityChange.ExitDialogClosed
        ActivityAction.ExitApp -> ActivityChange.AppTerminated
        ActivityAction.DrawerAnimationStart -> ActivityChange.WaitingForAnimationStarted
        ActivityAction.DrawerAnimationStop -> ActivityChange.WaitingForAnimationEnded
        ActivityAction.NavigateUpStart -> ActivityChange.NavigateUpStarted
        ActivityAction.NavigateUpEnd -> ActivityChange.NavigateUpEnded
        ActivityAction.OpenUserConfirmationDialog -> ActivityChange.UserConfirmationDialogOpened
        ActivityAction.CloseUserConfirmationDialog -> ActivityChange.UserConfirmationDialogClosed
        ActivityAction.ShowMapControls -> ActivityChange.MapControlsShowed
        ActivityAction.HideMapControls -> ActivityChange.MapControlsHidden
        ActivityAction.ShowRecordSelectionToolbar -> ActivityChange.RecordSelectionToolbarShowed
        ActivityAction.HideRecordSelectionToolbar -> ActivityChange.RecordSelectionToolbarHidden
        ActivityAction.StartTracking -> ActivityChange.TrackingStarted
        ActivityAction.StopTracking -> ActivityChange.TrackingStopped
        ActivityAction.LockMap -> ActivityChange.MapLocked
        ActivityAction.UnlockMap -> ActivityChange.MapUnlocked
        ActivityAction.OpenStopSurveyDialog -> ActivityChange.StopSurveyDialogOpened
        ActivityAction.CloseStopSurveyDialog -> ActivityChange.StopSurveyDialogClosed
        ActivityAction.OpenReferencePointSelection -> ActivityChange.ReferencePointSelectionOpened
        ActivityAction.OpenHomeFragment -> ActivityChange.HomeFragmentOpened
        ActivityAction.OpenNavDrawer -> ActivityChange.NavDrawerOpened
        ActivityAction.OpenEulaFragment -> ActivityChange.EulaFragmentOpened
        is ActivityAction.SelectToolbarButton -> ActivityChange.ToolbarButtonSelected(action.viewId)
    }

    /**
     * Sets the state at once, so the drawer's map items are rendered before the first frame rather
     * than when the first posted state arrives.
     */
    fun initializeMapControls(ctx: Context) {
        // Seeds the state only when nothing has been set yet, so it never overwrites a state the
        // stream has already delivered.
        if (state.value == null) state.value = initialState
    }
}
