/*
 * Starts MainActivity on a fresh install, where the EULA screen is the first destination.
 * Accepting stores eula_accepted and goes home, and a second start then skips the EULA. Declining
 * finishes the activity and stores nothing.
 */
package com.garnoren.locatorcoreproject.presentation

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.presentation.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start from a fresh install: the EULA comes first, and only its acceptance leads home.
 */
@RunWith(RobolectricTestRunner::class)
class EulaGateTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    private fun start(): MainActivity {
        // setup() takes the activity through create, start and resume; the idle lets the nav
        // graph's first navigation settle.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun destination(activity: MainActivity) =
        Navigation.findNavController(activity, R.id.nav_host_parent).currentDestination?.id

    @Test
    fun acceptingTheEulaLeadsHomeAndTheNextStartGoesStraightThere() {
        val activity = start()
        assertEquals(R.id.eulaFragment, destination(activity))

        activity.findViewById<Button>(R.id.bAccept).performClick()
        // The navigation after the click is posted, so the test polls for it.
        idleUntil("the home screen") { destination(activity) == R.id.homescreenFragment }

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("eula_accepted", false))
        val buttons = listOf(R.id.bNewTicket, R.id.bTicketHistory, R.id.bReceiveDataOnly, R.id.bUnassignedData)
            .map { activity.findViewById<Button>(it) }
        assertEquals(listOf("New job", "Job history", "Receive data only", "Unassigned data"), buttons.map { it.text.toString() })
        // isShown is true only when a button and all its ancestors are visible and attached.
        assertTrue(buttons.all { it.isShown })

        // A new activity reads the stored acceptance and opens straight at home.
        assertEquals(R.id.homescreenFragment, destination(start()))
    }

    @Test
    fun decliningTheEulaFinishesTheActivity() {
        val activity = start()

        activity.findViewById<Button>(R.id.bDecline).performClick()
        idleUntil("the activity to finish") { activity.isFinishing }

        // contains() is false: declining writes no value at all, not even false, so the next start
        // shows the EULA again.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(activity).contains("eula_accepted"))
        // The screen is left as it was while the activity finishes.
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.bDecline).visibility)
    }
}
