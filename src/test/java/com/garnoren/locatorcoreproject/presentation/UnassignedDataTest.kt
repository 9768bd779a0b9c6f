/*
 * Exercises the Unassigned data screen fed by a locator. open navigates there, connects a
 * simulated locator socket, sends two frames and lays out the list, filling the lateinit fields
 * that the helpers read, so every test calls it first. The tests check the row text, selection by
 * tap and by toolbar actions, the Create job button's enabled state, the ids handed to the new job
 * form, that an incoming record clears a selection, and deletion after a confirmation dialog.
 */
package com.garnoren.locatorcoreproject.presentation

import android.bluetooth.BluetoothSocket
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.connectLocator
import com.garnoren.locatorcoreproject.TestSupport.count
import com.garnoren.locatorcoreproject.TestSupport.destination
import com.garnoren.locatorcoreproject.TestSupport.frame
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.TestSupport.send
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel
import com.garnoren.locatorcoreproject.presentation.activity.MainActivity
import com.garnoren.locatorcoreproject.presentation.fragments.newjob.NewJobFragment
import com.garnoren.locatorcoreproject.presentation.fragments.newjob.NewJobFragmentArgs
import com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata.LocatorDataFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UnassignedDataTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    /**
     * Assigned by open and read by row, selected, toolbar and createJob.
     */
    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView
    private lateinit var locator: BluetoothSocket

    /** Home -> Unassigned data, then the locator sends two points, which land in that job. */
    private fun open() {
        activity = TestSupport.startAtHome()
        activity.findViewById<View>(R.id.bUnassignedData).performClick()
        idleUntil("unassigned data") {
            destination(activity) == R.id.locatorDataFragment && count("SELECT COUNT(*) FROM jobs WHERE job_reference = 'Unassigned data'") == 1
        }
        locator = connectLocator(startService = false)
        send(locator, frame(51.5, -0.12))
        // The first row is stored before the second frame is sent, which keeps the 51.5 point at
        // row 0.
        idleUntil("the first record") { count("SELECT COUNT(*) FROM records") == 1 }
        send(locator, frame(51.6, -0.13))
        list = activity.findViewById(R.id.rvRecords)
        idleUntil("the records list") { list.adapter?.itemCount == 2 }
        // layOut gives the list a size so that view holders exist for row().
        TestSupport.layOut(list)
    }

    /**
     * The !! throws for a position with no bound holder, so call this only after layOut.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Reads the selection indicator of both rows, where visible means selected.
     */
    private fun selected() = (0 until 2).map { row(it).findViewById<View>(R.id.ivSelected).visibility == View.VISIBLE }

    /**
     * Triggers a toolbar menu item and drains the main looper so its effects apply.
     */
    private fun toolbar(id: Int) {
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A getter, so the button is looked up again on every use.
     */
    private val createJob get() = activity.findViewById<View>(R.id.bCreateJob)

    @Test
    fun recordsAreListedSelectedAndHandedToANewJob() {
        open()
        // The row's date and time come from the frame that TestSupport builds, and the coordinates
        // are formatted with six decimals.
        assertEquals("Date: 17/05/2024", row(0).findViewById<TextView>(R.id.tvRecordDate).text.toString())
        assertEquals("Time: 14:30:15", row(0).findViewById<TextView>(R.id.tvRecordTime).text.toString())
        assertEquals("GPS coordinates: 51.500000 / -0.120000", row(0).findViewById<TextView>(R.id.tvGpsData).text.toString())
        // With nothing selected, Create job is disabled.
        assertFalse(createJob.isEnabled)

        row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), selected())
        assertTrue(createJob.isEnabled)
        // The select-all item appears once a selection exists.
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_select_all).isVisible)

        toolbar(R.id.action_select_all)
        // Laying out again rebinds the rows so they show the new selection.
        TestSupport.layOut(list)
        assertEquals(listOf(true, true), selected())
        toolbar(R.id.action_cancel)
        // Cancel clears the selection, which disables Create job.
        idleUntil("the cleared selection") { !createJob.isEnabled }
        TestSupport.layOut(list)
        assertEquals(listOf(false, false), selected())

        // Only the second row is selected before creating the job.
        row(1).performClick()
        createJob.performClick()
        idleUntil("the new job form") { destination(activity) == R.id.newJobFragment }
        // Record ids come back in insertion order, so ids[1] is the record at row 1.
        val ids = TestSupport.database.openHelper.readableDatabase.query("SELECT record_id FROM records ORDER BY record_id").use {
            generateSequence { if (it.moveToNext()) it.getLong(0) else null }.toList()
        }
        val form = TestSupport.screen<NewJobFragment>(activity)
        // The form's selectedPoints argument carries just that one id.
        assertArrayEquals(longArrayOf(ids[1]), NewJobFragmentArgs.fromBundle(form.requireArguments()).selectedPoints)
    }

    @Test
    fun aRecordArrivingDuringASelectionEndsIt() {
        open()
        row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(createJob.isEnabled)

        // A third record arrives while a selection is active.
        send(locator, frame(51.7, -0.14))
        idleUntil("the emptied selection") { list.adapter?.itemCount == 3 && !createJob.isEnabled }
        // Once the selection ends, select-all is hidden again.
        assertFalse(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_select_all).isVisible)

        // Switched off and on, the screen still observes its state and the toolbar's once.
        TestSupport.controller.pause().resume()
        // Runs a toolbar action after the resume so the toolbar observer is used.
        toolbar(R.id.action_select_all)
        // Exactly one observer after pause and resume.
        assertEquals(1, TestSupport.observers(TestSupport.screen<LocatorDataFragment>(activity).viewModel.observableState))
        val activityState = ViewModelProviders.of(activity).get(ActivityViewModel::class.java).observableState.value!!
        assertEquals(1, TestSupport.observers(activityState.selectedToolbarButton))
    }

    @Test
    fun selectedRecordsAreDeletedAfterConfirmation() {
        open()
        row(0).performClick()
        toolbar(R.id.action_select_all)
        toolbar(R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The noRecordsFound view becomes visible once the list is empty.
        idleUntil("the empty list") { activity.findViewById<View>(R.id.noRecordsFound).visibility == View.VISIBLE }
        // Select-all covered both rows, so no record remains.
        assertEquals(0, count("SELECT COUNT(*) FROM records"))
    }
}
