/*
 * Covers the receive-data-only screen. open stores a locator in the settings cache, starts at
 * home, taps the receive button and waits for the send-all screen plus the Unassigned data job.
 * Tests then feed frames through a simulated locator socket and watch the records count and the
 * Cancel label. The label shows a countdown until a record arrives, and with nothing received the
 * screen goes home by itself.
 */
package com.garnoren.locatorcoreproject.presentation

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.connectLocator
import com.garnoren.locatorcoreproject.TestSupport.destination
import com.garnoren.locatorcoreproject.TestSupport.frame
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.TestSupport.send
import com.garnoren.locatorcoreproject.data.repository.cache.CacheRepository
import com.garnoren.locatorcoreproject.domain.models.Settings
import com.garnoren.locatorcoreproject.presentation.activity.MainActivity
import com.garnoren.locatorcoreproject.presentation.fragments.sendalldata.SendAllFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiveDataOnlyTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    /**
     * The settings are saved before startAtHome, so the screen finds the stored locator whose name
     * appears in its caption.
     */
    private fun open(): MainActivity {
        val cache: CacheRepository = GlobalContext.get().koin.get()
        cache.saveSettings(Settings.toEntity(Settings("RD8100", "00:11:22:33:44:55"))).blockingAwait()
        val activity = TestSupport.startAtHome()
        activity.findViewById<View>(R.id.bReceiveDataOnly).performClick()
        idleUntil("receive data only") {
            destination(activity) == R.id.sendAllFragment && TestSupport.count("SELECT COUNT(*) FROM jobs WHERE job_reference = 'Unassigned data'") == 1
        }
        return activity
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun countShowsTheRecordsReceivedIntoUnassignedData() {
        val activity = open()
        assertEquals("Locator - RD8100", text(activity, R.id.tvSendAllDataCaption))
        assertEquals("Unassigned data", TestSupport.currentMetadata().getString("job_reference"))
        // A label starting with "Cancel (8" shows that the countdown has started.
        idleUntil("the countdown") { text(activity, R.id.bCancel).startsWith("Cancel (8") }

        // Each frame sent over this socket becomes one record of the Unassigned data job.
        val locator = connectLocator(startService = false)
        send(locator, frame(51.5, -0.12))
        idleUntil("one record") { text(activity, R.id.tvRecordsCount) == "1" }
        send(locator, frame(51.6, -0.13))
        idleUntil("two records") { text(activity, R.id.tvRecordsCount) == "2" }
        // A record stops the countdown.
        assertEquals("Cancel", text(activity, R.id.bCancel))
        // Sleeping past a second and then draining the loopers shows that the label does not
        // resume counting once it has stopped.
        Thread.sleep(1500)
        idleUntil("the label") { true }
        assertEquals("Cancel", text(activity, R.id.bCancel))

        // Cancel leaves the screen for home.
        activity.findViewById<Button>(R.id.bCancel).performClick()
        idleUntil("home") { destination(activity) == R.id.homescreenFragment }
    }

    @Test
    fun countdownGoesOnWhenTheScreenIsSwitchedOffAndOn() {
        val activity = open()
        idleUntil("the countdown") { text(activity, R.id.bCancel).startsWith("Cancel (8") }

        // Pausing and resuming the activity makes the screen observe its data again.
        TestSupport.controller.pause().resume()
        // The records list that the resumed screen gets holds no new record: the seconds go on.
        Thread.sleep(1500)
        idleUntil("the list after the resume") { true }
        val shown = text(activity, R.id.bCancel)
        // The label must change while still starting with "Cancel (8", so the countdown kept
        // ticking across the pause.
        idleUntil("the next second") { text(activity, R.id.bCancel) != shown }
        assertTrue(text(activity, R.id.bCancel), text(activity, R.id.bCancel).startsWith("Cancel (8"))
        // Exactly one observer after the resume, so resuming does not add a second subscription.
        assertEquals(1, TestSupport.observers(TestSupport.screen<SendAllFragment>(activity).viewModel.unassignedJobCreated))
    }

    @Test
    fun countdownGoesHomeWhenNothingArrives() {
        val activity = open()

        // The long timeout covers the whole countdown with no frame sent.
        idleUntil("the end of the countdown", timeoutMs = 120000) { destination(activity) == R.id.homescreenFragment }
    }
}
