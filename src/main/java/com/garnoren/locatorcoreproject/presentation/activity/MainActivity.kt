/*
 * Hosts the app's navigation graph, side drawer, toolbar and dialogs, and draws them from a single
 * ActivityState that ActivityViewModel publishes. User input (drawer items, toolbar actions, back
 * presses, dialog buttons) is turned into ActivityAction dispatches rather than handled directly,
 * and each new state emission is passed to renderState, which shows or hides menu items and
 * dialogs to match its flags. The state is saved into the instance bundle and handed back to the
 * view model factory on re-creation. A destination-changed listener adjusts the action bar, drawer
 * lock and back/hamburger icon for each screen.
 */
package com.garnoren.locatorcoreproject.presentation.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.navigation.NavController
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import com.garnoren.locatorcoreproject.BuildConfig
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.BluetoothUtils
import com.garnoren.locatorcoreproject.core.utils.ServiceUtils
import com.garnoren.locatorcoreproject.core.utils.buildAlertDialog
import com.garnoren.locatorcoreproject.core.utils.openAppLauncher
import com.garnoren.locatorcoreproject.core.utils.showMultichoiceDialog
import com.garnoren.locatorcoreproject.domain.models.PairedDeviceModel
import com.garnoren.locatorcoreproject.domain.models.Settings
import com.garnoren.locatorcoreproject.infrastructure.bluetoothchat.BluetoothChatService
import com.garnoren.locatorcoreproject.infrastructure.externalgps.ExternalGPSIntentService
import com.garnoren.locatorcoreproject.presentation.fragments.eula.EulaFragmentArgs
import com.garnoren.locatorcoreproject.presentation.fragments.eula.EulaFragmentDirections
import timber.log.Timber

/**
 * Each dialog is kept in a field so that a later render can dismiss it before building a
 * replacement, because renderState runs on every state emission while a flag may stay true.
 */
class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {
    /**
     * Matches ListView's invalid position, so an unchecked single-choice list reports this value
     * from checkedItemPosition.
     */
    private val NO_DEVICE_SELECTED = -1
    private val BUNDLE_KEY_STATE = "BUNDLE_KEY_STATE"
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navController: NavController
    private lateinit var viewModel: ActivityViewModel
    private lateinit var toggle: ActionBarDrawerToggle
    /**
     * Null until onCreateOptionsMenu runs, so the record-selection show/hide calls do nothing
     * before the menu exists.
     */
    private var toolbarMenu: Menu? = null

    private var aboutDialog: AlertDialog? = null
    private var selectDeviceDialog: AlertDialog? = null
    private var confimationDialog: AlertDialog? = null
    private var exitDialog: AlertDialog? = null
    private var stopSurveyDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the state written in onSaveInstanceState; null on a fresh start, in which case
        // the factory decides the initial state.
        val state = savedInstanceState?.getParcelable<ActivityState>(BUNDLE_KEY_STATE)

        viewModel = ViewModelProviders.of(
            this, ActivityViewModelFactory(application, state)
        ).get(ActivityViewModel::class.java)

        // LiveData delivers only once the activity is at least started, so renderState never runs
        // before setContentView below has created the views it looks up.
        viewModel.observableState.observe(this, Observer { it?.let(::renderState) })

        // Starts the Bluetooth service only if it is not already running, so re-creating the
        // activity does not start it twice.
        if (!ServiceUtils.isThisServiceRunning(applicationContext, BluetoothChatService::class.java)) {
            ContextCompat.startForegroundService(this, Intent(this, BluetoothChatService::class.java))
        }

        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)

        toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
        // Replaces the toggle's default click: on the two top-level screens the icon opens the
        // drawer, elsewhere it acts as back and goes through the onBackPressed override.
        // navController is assigned a few lines later, which is fine because clicks can only
        // arrive after onCreate.
        toolbar.setNavigationOnClickListener {
            val id = navController.currentDestination?.id
            if (id == R.id.homescreenFragment || id == R.id.receiveDataFragment)
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            else
                onBackPressed()
        }

        navController = Navigation.findNavController(this, R.id.nav_host_parent)
        // Runs on every navigation, including the start destination, and keeps the icon, action
        // bar visibility and drawer lock in step with the current screen.
        navController.addOnDestinationChangedListener { _, destination, arguments ->
            when (destination.id) {
                R.id.homescreenFragment, R.id.receiveDataFragment -> showHamburgerIcon()
                else -> showBackIcon()

            }
            when (destination.id) {
                // The data screen hides the action bar but leaves the drawer swipeable, and asks
                // the view model to show the map controls entry.
                R.id.receiveDataFragment -> {
                    viewModel.dispatch(ActivityAction.ShowMapControls)
                    supportActionBar?.hide()
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                }
                R.id.eulaFragment -> {
                    // The EULA screen decides its chrome from its alreadyAccepted argument: a
                    // first-time EULA hides the action bar and locks the drawer closed so it
                    // cannot be bypassed, while reopening it from the drawer
                    // (renderOpenEulaFragment passes true) keeps normal navigation.
                    arguments?.let {
                        val eulaWasAlreadyAccepted =
                            EulaFragmentArgs.fromBundle(it).alreadyAccepted
                        if (!eulaWasAlreadyAccepted) {
                            supportActionBar?.hide()
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        } else {
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                            supportActionBar?.show()
                        }
                    }
                }
                else -> {
                    viewModel.dispatch(ActivityAction.HideMapControls)
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    supportActionBar?.show()
                }
            }
        }


        val navigationViewLeft = findViewById<NavigationView>(R.id.nav_view)
        navigationViewLeft.setNavigationItemSelectedListener(this)
        startExternalGpsService(applicationContext)

        viewModel.initializeMapControls(applicationContext)

    }

    /**
     * Starts the external GPS service with two fixed extras; it is started with the given
     * context's component but through this activity's startService.
     */
    fun startExternalGpsService(ctx: Context) {
        val intent = Intent(ctx, ExternalGPSIntentService::class.java)
        intent.putExtra("startService", "")
        intent.putExtra("deviceLoc", 0)
        startService(intent)
    }

    private fun showRecordSelectionToolbar() {
        toolbarMenu?.setGroupVisible(R.id.record_selection_group, true)
    }

    private fun hideRecordSelectionToolbar() {
        toolbarMenu?.setGroupVisible(R.id.record_selection_group, false)
    }

    /**
     * Applies one state snapshot to the UI: each visibility flag is checked in both directions so
     * that a flag turning false closes whatever an earlier render opened.
     */
    private fun renderState(state: ActivityState) {
        // Navigation events and drawer requests come as LiveData inside the state and are observed
        // here with this activity as owner.
        state.navEvent.observe(this, Observer {
            when (it) {
                R.id.eulaFragment -> renderOpenEulaFragment()
                R.id.homescreenFragment -> {
                    Navigation.findNavController(this, R.id.nav_host_parent)
                        .navigate(R.id.homescreenFragment)
                }
            }
        })

        state.openDrawerRequested.observe(this, Observer {
            if (it == true)
                renderOpenNavDrawer()
        })

        if (state.isRecordSelectionToolbarVisible) showRecordSelectionToolbar()
        else hideRecordSelectionToolbar()

        if (state.isSelectDeviceDialogShown) renderOpenSelectDeviceDialog()
        if (!state.isSelectDeviceDialogShown) renderCloseSelectDeviceDialog()

        if (state.areMapControlsVisible) renderShowMapControls()
        if (!state.areMapControlsVisible) renderHideMapControls()

        if (state.isUserConfirmationDialogShown) renderShowMapControls()
        if (!state.areMapControlsVisible) renderHideMapControls()

        if (state.isTrackingEnabled) renderEnableTracking()
        if (!state.isTrackingEnabled) renderDisableTracking()

        if (state.isMapLocked) renderLockMap()
        if (!state.isMapLocked) renderUnlockMap()

        // Pops the back stack; renderNavigateUpStart dispatches NavigateUpEnd immediately so the
        // next render does not pop again.
        if (state.navigateUpTriggered) renderNavigateUpStart()
        if (state.isAboutDialogShown) renderOpenAboutDialog()
        if (!state.isAboutDialogShown) renderCloseAboutDialog()


        if (state.isUserConfirmationDialogShown) renderOpenConfirmationDialog()
        if (!state.isUserConfirmationDialogShown) renderCloseConfirmationDialog()

        if (state.isStopSurveyDialogShown) renderOpenStopSurveyDialog()
        if (!state.isStopSurveyDialogShown) renderCloseStopSurveyDialog()

        if (state.isExitDialogShown) renderOpenExitDialog()
        if (!state.isExitDialogShown) renderCloseExitDialog()

        // Settings navigation is guarded in renderOpenSettings because this flag can stay true
        // across many renders.
        if (state.isSettingsScreenShown) renderOpenSettings()

        if (state.isAppTerminated) renderExitApp()
    }

    /**
     * Saves the latest state snapshot; ActivityState must be Parcelable for this to work, and
     * onCreate reads it back under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(BUNDLE_KEY_STATE, viewModel.observableState.value)
    }

    private fun renderOpenEulaFragment() {
        // Passes true as the argument, so the destination listener treats this as an already
        // accepted EULA and keeps the action bar and drawer usable.
        val eulaFragmentTransition = EulaFragmentDirections.actionHomescreenToEulaFragment(true)
        Navigation.findNavController(this, R.id.nav_host_parent)
            .navigate(eulaFragmentTransition)

    }

    /**
     * Start and stop tracking share a slot: exactly one of the two drawer items is visible, chosen
     * by isTrackingEnabled.
     */
    private fun renderDisableTracking() {
        val stopTrackingMenuItem = findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_stop_tracking)
        stopTrackingMenuItem.isVisible = false
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_start_tracking).isVisible = true
    }

    private fun renderEnableTracking() {
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_stop_tracking).isVisible = true
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_start_tracking).isVisible = false

    }

    /**
     * Lock and unlock map work the same way, with the visible item always offering the opposite of
     * the current lock state.
     */
    private fun renderLockMap() {
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_lock_map).isVisible = false
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_unlock_map).isVisible = true
    }

    private fun renderUnlockMap() {
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_lock_map).isVisible = true
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_unlock_map).isVisible = false
    }

    private fun renderShowMapControls() {
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.map_controls).isVisible = true
    }

    private fun renderHideMapControls() {
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.map_controls).isVisible = false
    }

    /**
     * Calls the superclass directly to skip this class's onBackPressed, which for most screens
     * would dispatch NavigateUpStart again and loop; NavigateUpEnd then clears the trigger.
     */
    private fun renderNavigateUpStart() {
        super.onBackPressed()
        viewModel.dispatch(ActivityAction.NavigateUpEnd)
        Timber.d("renderTestNavigateUp")
    }

    /**
     * Any dialog from an earlier render is dismissed first so repeated renders with the flag still
     * set do not stack copies on screen.
     */
    private fun renderOpenAboutDialog() {
        aboutDialog?.dismiss()
        aboutDialog = null
        aboutDialog = buildAlertDialog(
            context = this,
            title = resources.getString(R.string.app_name),
            positiveButtonTitle = resources.getString(R.string.button_ok),
            negativeButtonTitle = null,
            message = "\n" +
                    "Locator Core Project\n" +
                    "\n" +
                    "Version name - 1.1.0 \n" +
                    "\n" +
                    "Version code - 15 \n" +
                    "\n" +
                    "Build variant - RD Map \n" +
                    "\n" +
                    "Acme Instruments Ltd.\n" +
                    "\n" +
                    "Copyright © 2019",
            onPositiveButtonClicked = {
                viewModel.dispatch(ActivityAction.CloseAbout)
            },
            onNegativeButtonClicked = {

            }
        )
        aboutDialog?.show()

    }

    private fun renderCloseAboutDialog() {
        aboutDialog?.dismiss()
    }

    /**
     * Navigates only when not already on the preferences screen, since the flag stays set until
     * CloseSettings and every render would otherwise push another copy.
     */
    private fun renderOpenSettings() {
        val id = navController.currentDestination?.id
        if (id == R.id.preferenceFragment)return
        else
            Navigation.findNavController(this, R.id.nav_host_parent)
            .navigate(R.id.preferenceFragment)
    }

    /**
     * Brings up the launcher before finishing so the user lands on the home screen rather than a
     * previous task.
     */
    private fun renderExitApp() {
        openAppLauncher(this)
        finish()
    }

    private fun renderOpenStopSurveyDialog() {
        stopSurveyDialog?.dismiss()
        // OK ends the survey by dispatching OpenHomeFragment, which the view model turns into a
        // navigation event handled in renderState; Cancel only clears the flag.
        stopSurveyDialog = buildAlertDialog(
            context = this,
            message = "",
            title = "Are you sure you want to stop survey?",
            positiveButtonTitle = resources.getString(R.string.button_ok),
            negativeButtonTitle = resources.getString(R.string.button_cancel),
            onPositiveButtonClicked = {
                viewModel.dispatch(ActivityAction.OpenHomeFragment)
            },
            onNegativeButtonClicked = {
                viewModel.dispatch(ActivityAction.CloseStopSurveyDialog)
            }
        )
        stopSurveyDialog?.show()
    }

    private fun renderCloseStopSurveyDialog() {
        stopSurveyDialog?.dismiss()
    }

    private fun renderOpenConfirmationDialog() {
        confimationDialog?.dismiss()
        // Shown when backing out of the data screen; OK closes the dialog and then starts a
        // navigate-up, in that order, so the dialog flag is already clear when the pop happens.
        confimationDialog = buildAlertDialog(
            context = this,
            message = "",
            title = "Are you sure you want to stop survey?",
            positiveButtonTitle = resources.getString(R.string.button_ok),
            negativeButtonTitle = resources.getString(R.string.button_cancel),
            onPositiveButtonClicked = {
                viewModel.dispatch(ActivityAction.CloseUserConfirmationDialog)
                viewModel.dispatch(ActivityAction.NavigateUpStart)
            },
            onNegativeButtonClicked = {
                viewModel.dispatch(ActivityAction.CloseUserConfirmationDialog)
            }
        )
        confimationDialog?.show()
    }

    private fun renderCloseConfirmationDialog() {
        confimationDialog?.dismiss()
    }


    /**
     * Toggles rather than only opens: a request while the drawer is open closes it.
     */
    private fun renderOpenNavDrawer() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (!drawer.isDrawerOpen(Gravity.START))
            drawer.openDrawer(Gravity.START)
        else
            drawer.closeDrawer(Gravity.START)
    }

    private fun renderOpenExitDialog() {
        exitDialog?.dismiss()
        exitDialog = buildAlertDialog(
            context = this,
            message = "",
            title = "Do you want to exit the app?",
            positiveButtonTitle = resources.getString(R.string.button_ok),
            negativeButtonTitle = resources.getString(R.string.button_cancel),
            onPositiveButtonClicked = {
                viewModel.dispatch(ActivityAction.ExitApp)
            },
            onNegativeButtonClicked = {
                viewModel.dispatch(ActivityAction.CloseExitDialog)
            }
        )
        exitDialog?.show()
    }

    /**
     * Unlike the other close methods this also drops the reference, so the next open starts from
     * null.
     */
    private fun renderCloseExitDialog() {
        exitDialog?.dismiss()
        exitDialog = null
    }

    /**
     * Lists paired devices by name; the list order from getPairedDevices is used both for display
     * and to map the checked position back to a device.
     */
    private fun renderOpenSelectDeviceDialog() {
        val devices = BluetoothUtils.getPairedDevices()

        selectDeviceDialog?.dismiss()
        selectDeviceDialog = showMultichoiceDialog(
            context = this,
            title = resources.getString(R.string.select_paired_device),
            message = "",
            items = devices.map { PairedDeviceModel.fromDto(it).name }.toTypedArray(),
            positiveActionText = "OK",
            negativeActionText = resources.getString(R.string.button_cancel),
            neutralActionText = "Pair device",
            onPositiveActionClicked = {
                if (selectDeviceDialog == null ||
                    selectDeviceDialog?.listView == null ||
                    selectDeviceDialog?.listView?.checkedItemPosition != NO_DEVICE_SELECTED
                ) {

                    val selectedDevice = devices.map {
                        PairedDeviceModel.fromDto(it)
                    }.get(selectDeviceDialog?.listView?.checkedItemPosition ?: 0)

                    // Settings are set on the view model before SaveSettings is dispatched, so the
                    // action handler reads the new device.
                    viewModel.settings.value =
                        Settings(selectedDevice.name, selectedDevice.address)
                    viewModel.dispatch(ActivityAction.SaveSettings)

                    PreferenceManager.getDefaultSharedPreferences(this).edit {
                        putString(resources.getString(R.string.select_device_preference), selectedDevice.name)
                    }
                }
                viewModel.dispatch(ActivityAction.CloseDeviceSelection)
            },
            onNegativeActionClicked = {
                viewModel.dispatch(ActivityAction.CloseDeviceSelection)
            },
            onNeutralActionClicked = {
                BluetoothUtils.openBluetoothSettings(this)
            } ,
            checkedItemCount = viewModel.currentlyUsedLocator?.address?.let { locatorAddressValue ->
                BluetoothUtils.getPairedDevices()
                    .map { it.address }
                    .indexOf(locatorAddressValue)
            } ?: NO_DEVICE_SELECTED
        )

        selectDeviceDialog?.show()

        // The neutral button can only be restyled after show(), because AlertDialog creates its
        // buttons then.
        val nButton = selectDeviceDialog?.getButton(DialogInterface.BUTTON_NEUTRAL)
        nButton?.setTextColor(ContextCompat.getColor(this,R.color.material_grey_600))
    }

    private fun renderCloseSelectDeviceDialog() {
        selectDeviceDialog?.dismiss()
        selectDeviceDialog = null
    }

    /**
     * An open drawer consumes the back press first. Otherwise the current screen picks an action:
     * plain up-navigation, the exit dialog on the home screen, a confirmation on the data screen,
     * or closing settings then navigating up. Any other destination ignores back.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START)
        else {
            val id = navController.currentDestination?.id
            when (id) {
                R.id.locatorDataFragment, R.id.eulaFragment, R.id.jobHistoryFragment,
                R.id.newJobFragment, R.id.sendAllFragment -> viewModel.dispatch(ActivityAction.NavigateUpStart)
                R.id.homescreenFragment -> viewModel.dispatch(ActivityAction.OpenExitDialog)
                R.id.receiveDataFragment -> {
                    viewModel.dispatch(ActivityAction.OpenUserConfirmationDialog)
                }
                R.id.preferenceFragment -> {
                    viewModel.dispatch(ActivityAction.CloseSettings)
                    viewModel.dispatch(ActivityAction.NavigateUpStart)
                }
            }

        }
    }

    /**
     * Keeps the menu so renderState can toggle the record-selection group, and shows the reference
     * point drawer item only when the build flag enables it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        toolbarMenu = menu
        findViewById<NavigationView>(R.id.nav_view)
            .menu.findItem(R.id.nav_select_reference_point).isVisible = BuildConfig.REFERENCE_POINT_ENABLED

        return true
    }

    /**
     * Toolbar actions are forwarded to the view model by item id and then still passed to the
     * superclass, so fragments with their own option handling also receive them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
            R.id.action_cancel -> {
                Timber.w("selected  + %s", item.itemId)
                viewModel.dispatch(ActivityAction.SelectToolbarButton(item.itemId))
            }
            R.id.action_select_all -> {
                Timber.w("selected  + %s", item.itemId)
                viewModel.dispatch(ActivityAction.SelectToolbarButton(item.itemId))
            }
            R.id.action_delete -> viewModel.dispatch(ActivityAction.SelectToolbarButton(item.itemId))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Asks the view model to clear the device-selection flag whenever the activity stops, so the
     * dialog is not shown again on return.
     */
    override fun onStop() {
        super.onStop()
        viewModel.dispatch(ActivityAction.CloseDeviceSelection)
    }

    /**
     * Each selection marks the drawer animation as started and adds a one-shot listener that
     * reports the stop when the drawer finishes closing and then removes itself, so listeners do
     * not pile up across selections.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        viewModel.dispatch(ActivityAction.DrawerAnimationStart)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {
                viewModel.dispatch(ActivityAction.DrawerAnimationStop)
                drawerLayout.removeDrawerListener(this)
            }

            override fun onDrawerStateChanged(newState: Int) {

            }
        })
        when (item.itemId) {
            R.id.nav_settings -> {
                viewModel.dispatch(ActivityAction.OpenSettings)
            }
            R.id.nav_lock_map -> {
                viewModel.dispatch(ActivityAction.LockMap)
            }
            R.id.nav_unlock_map -> viewModel.dispatch(ActivityAction.UnlockMap)
            R.id.nav_start_tracking -> viewModel.dispatch(ActivityAction.StartTracking)
            R.id.nav_stop_tracking -> viewModel.dispatch(ActivityAction.StopTracking)
            R.id.nav_stop_survey -> viewModel.dispatch(ActivityAction.OpenStopSurveyDialog)
            R.id.nav_select_reference_point -> {
                viewModel.dispatch(ActivityAction.OpenReferencePointSelection)
            }
            R.id.nav_terms_and_conditions -> {
                viewModel.dispatch(ActivityAction.OpenEulaFragment)
            }
            R.id.nav_about -> {
                viewModel.dispatch(ActivityAction.OpenAbout)

            }
        }
        // Closing the drawer here is what eventually fires onDrawerClosed and the
        // DrawerAnimationStop dispatch.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        return true
    }

    /**
     * syncState is needed after changing the indicator flag, or the toolbar keeps showing the old
     * icon.
     */
    private fun showHamburgerIcon() {
        toggle.isDrawerIndicatorEnabled = true
        toggle.syncState()
    }

    /**
     * The custom back drawable is set before disabling the drawer indicator so the toolbar shows
     * it instead of the default up arrow.
     */
    private fun showBackIcon() {
        toggle.setHomeAsUpIndicator(R.drawable.ic_back)
        toggle.isDrawerIndicatorEnabled = false
        toggle.syncState()
    }
}
