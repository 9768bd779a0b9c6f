/*
 * Checks MainActivity's shell through its views. Drawer items are fired through the NavigationView
 * menu, dialogs are taken as Robolectric's latest dialog, and the screen is read with
 * TestSupport.destination. Each helper idles the main looper after acting, because clicks and menu
 * actions post their work there. The tests then poll with idleUntil for outcomes that take several
 * passes, such as navigation or the drawer's slide. TestSupport.resetApp() runs after each test.
 */
package com.garnoren.locatorcoreproject.presentation

import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.destination
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.TestSupport.recordContent
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel
import com.garnoren.locatorcoreproject.presentation.activity.MainActivity
import com.garnoren.locatorcoreproject.presentation.fragments.home.HomeFragment
import com.garnoren.locatorcoreproject.presentation.fragments.home.HomeViewModel
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The activity around the screens: drawer items, dialogs, back and the toolbar icon.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityShellTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    private fun drawer(activity: MainActivity, id: Int) {
        // performIdentifierAction runs the item as a tap would, without the drawer having to be
        // open.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Whether the drawer is open, once its slide has run (Robolectric draws no frames). */
    private fun drawerOpen(activity: MainActivity): Boolean {
        // Each computeScroll call steps the drawer's settling slide once; repeated polls through
        // idleUntil carry it to the end.
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.computeScroll()
        return drawerLayout.isDrawerOpen(Gravity.START)
    }

    private fun dialog(): AlertDialog {
        // Showing the dialog is posted, so the looper is idled before it is fetched; the cast
        // fails the test if the latest dialog is not an AppCompat AlertDialog.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Reads AppCompat's title view; !! fails the test on a dialog that has no title.
     */
    private fun title(dialog: AlertDialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun ok(dialog: AlertDialog) {
        // The positive button's handler may post navigation or a dismissal, hence the idle.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aboutAndTermsFromTheDrawer() {
        val activity = TestSupport.startAtHome()

        drawer(activity, R.id.nav_about)
        val about = dialog()
        assertEquals("RD Map", title(about))
        ok(about)
        // The dismissal can still be pending after ok(), so the test waits for it.
        idleUntil("the closed about dialog") { !about.isShowing }

        drawer(activity, R.id.nav_terms_and_conditions)
        idleUntil("the terms") { destination(activity) == R.id.eulaFragment }
        // Reached from the drawer, the terms are read-only: both buttons are hidden, unlike the
        // fresh-install EULA, which asks for a choice.
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.bAccept).visibility)
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.bDecline).visibility)
    }

    @Test
    fun homeLeftAndReturnedToObservesItsStateOnce() {
        val activity = TestSupport.startAtHome()
        // The fragment is kept so that its view model can be checked after home has been left and
        // shown again.
        val home = TestSupport.screen<HomeFragment>(activity)
        drawer(activity, R.id.nav_about)
        // The about dialog is dismissed before the home buttons are used.
        ok(dialog())

        activity.findViewById<View>(R.id.bTicketHistory).performClick()
        idleUntil("job history") { destination(activity) == R.id.jobHistoryFragment }
        activity.onBackPressed()
        idleUntil("home") { destination(activity) == R.id.homescreenFragment }

        // Exactly one observer each: if the home screen or the activity added another on every
        // return without removing the old one, these counts would be 2 and each state change would
        // be handled twice.
        assertEquals(1, TestSupport.observers(ViewModelProviders.of(home).get(HomeViewModel::class.java).observableState))
        val activityState = ViewModelProviders.of(activity).get(ActivityViewModel::class.java).observableState.value!!
        assertEquals(1, TestSupport.observers(activityState.navEvent))
    }

    @Test
    fun stopSurveyAsksThenGoesHome() {
        val activity = TestSupport.startAtHome()
        // previewModeOnly = false opens the map as a live survey, where the drawer offers stop
        // survey.
        TestSupport.openSurvey(activity, "A-1", listOf(Triple(recordContent(51.5, -0.1), 0.0, 0.0)), previewModeOnly = false)
        // The map has no action bar; its own button opens the drawer.
        activity.findViewById<View>(R.id.bHamburger).performClick()
        idleUntil("the drawer", advanceMs = 20) { drawerOpen(activity) }

        drawer(activity, R.id.nav_stop_survey)
        val confirm = dialog()
        assertEquals("Are you sure you want to stop survey?", title(confirm))
        ok(confirm)

        // Confirming ends the survey and returns home; the dialog closes separately, so both are
        // awaited.
        idleUntil("home") { destination(activity) == R.id.homescreenFragment }
        idleUntil("the closed dialog") { !confirm.isShowing }
    }

    @Test
    fun backClosesTheDrawerGoesUpConfirmsOnTheMapAndAsksToExitAtHome() {
        val activity = TestSupport.startAtHome()
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
        idleUntil("the drawer", advanceMs = 20) { drawerOpen(activity) }
        // With the drawer open, back only closes it; the destination stays home, as the next
        // assertion checks.
        activity.onBackPressed()
        idleUntil("the closed drawer", advanceMs = 20) { !drawerOpen(activity) }
        assertEquals(R.id.homescreenFragment, destination(activity))

        activity.findViewById<View>(R.id.bTicketHistory).performClick()
        idleUntil("job history") { destination(activity) == R.id.jobHistoryFragment }
        // Away from home, back goes up to home.
        activity.onBackPressed()
        idleUntil("up to home") { destination(activity) == R.id.homescreenFragment }

        TestSupport.openSurvey(activity, "B-1", listOf(Triple(recordContent(51.5, -0.1), 0.0, 0.0)))
        // On the map, back asks first; while the dialog shows, the map is still the destination.
        activity.onBackPressed()
        val confirm = dialog()
        assertEquals(R.id.receiveDataFragment, destination(activity))
        ok(confirm)
        idleUntil("back from the map") { destination(activity) == R.id.homescreenFragment }

        // At home, back asks to exit; confirming finishes the activity and starts the launcher
        // with a CATEGORY_HOME intent.
        activity.onBackPressed()
        val exit = dialog()
        assertEquals("Do you want to exit the app?", title(exit))
        ok(exit)
        idleUntil("the finished activity") { activity.isFinishing }
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun toolbarShowsTheHamburgerAtHomeAndBackElsewhere() {
        val activity = TestSupport.startAtHome()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // At home the navigation icon is the drawer toggle's DrawerArrowDrawable.
        assertTrue(toolbar.navigationIcon is DrawerArrowDrawable)
        // The toolbar's navigation button is its ImageButton child; first throws if there is none,
        // which fails the test.
        toolbar.getChildAt((0 until toolbar.childCount).first { toolbar.getChildAt(it) is android.widget.ImageButton }).performClick()
        idleUntil("the drawer", advanceMs = 20) { drawerOpen(activity) }
        activity.onBackPressed()
        idleUntil("the closed drawer", advanceMs = 20) { !drawerOpen(activity) }

        activity.findViewById<View>(R.id.bTicketHistory).performClick()
        idleUntil("job history") { destination(activity) == R.id.jobHistoryFragment }
        // Away from home the icon is no longer the drawer toggle, and the same button navigates up
        // instead of opening the drawer.
        assertFalse(toolbar.navigationIcon is DrawerArrowDrawable)
        toolbar.getChildAt((0 until toolbar.childCount).first { toolbar.getChildAt(it) is android.widget.ImageButton }).performClick()
        idleUntil("back home") { destination(activity) == R.id.homescreenFragment }
    }
}
