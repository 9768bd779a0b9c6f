/*
 * Exercises the job history screen with one saved job. open() starts at home, saves job H-1 and
 * two records through the Koin JobRepository, then opens the list and lays it out so that row()
 * can reach the first row's views. share() and choose() drive the format dialog, and share()
 * follows the chooser intent to the file provider URI to read the written file. startedWithin()
 * serves the negative checks, for shares that must start nothing.
 */
package com.garnoren.locatorcoreproject.presentation

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.count
import com.garnoren.locatorcoreproject.TestSupport.destination
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.TestSupport.recordContent
import com.garnoren.locatorcoreproject.data.models.entity.JobEntity
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.presentation.activity.MainActivity
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class JobHistoryTest {

    /**
     * The default locale is JVM-wide; it is captured here and restored in tearDown because the CSV
     * test changes it.
     */
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TestSupport.resetApp()
    }

    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView

    /** Job H-1 (Water) with two records and a reference correction, then home -> Job history. */
    private fun open(metadata: String = """{"job_reference":"H-1","utility_type":"4","asset_tag":"TAG7","notes":""}""") {
        activity = TestSupport.startAtHome()
        val repository: JobRepository = GlobalContext.get().koin.get()
        // blockingFirst waits for the insert and yields the new job's id. The job carries a
        // latitude correction of 0.001 and a longitude correction of 0.002, and the first record
        // adds 0.0001 to latitude; the exported positions subtract both.
        val jobId = repository.saveJob(JobEntity("H-1", metadata, 0.001, 0.002, -1L, false)).blockingFirst()
        repository.saveRecord(RecordEntity(jobId, recordContent(51.5, -0.1), 0.0001, 0.0)).blockingFirst()
        repository.saveRecord(RecordEntity(jobId, recordContent(51.6, -0.2), 0.0, 0.0)).blockingFirst()
        activity.findViewById<View>(R.id.bTicketHistory).performClick()
        idleUntil("job history") { destination(activity) == R.id.jobHistoryFragment }
        list = activity.findViewById(R.id.rvJobHistory)
        // One job is expected; its records are not rows of this list.
        idleUntil("the job list") { list.adapter?.itemCount == 1 }
        // RecyclerView creates view holders only during layout; without it,
        // findViewHolderForAdapterPosition returns null.
        TestSupport.layOut(list)
    }

    /**
     * !! fails the test if row 0 has not been laid out.
     */
    private fun row(id: Int): View = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(id)

    private fun share(position: Int): String {
        choose(position)
        // The chooser starts after the file is written, which can take more than one looper pass.
        idleUntil("the e-mail chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the intent, so later peeks see only intents started after
        // this one.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The attachment is the content URI in EXTRA_STREAM of the wrapped e-mail intent.
        val uri = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.garnoren.fileprovider", uri.authority)
        // Reads the file through the content resolver, as a receiving app would.
        return activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
    }

    private fun choose(position: Int) {
        row(R.id.bShare).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The format list is single-choice; in these tests position 0 is KML and 1 is CSV.
        dialog.listView.setItemChecked(position, true)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** Runs the main looper for a while and returns what the app started meanwhile, if anything. */
    private fun startedWithin(ms: Long): Intent? {
        // Uses the wall clock and real sleeps so that work on other threads can finish between
        // idles; it returns early once any activity start appears, and null means nothing started
        // within ms.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return shadowOf(activity).peekNextStartedActivity()
    }

    @Test
    fun listShowsReferenceAndMetadata() {
        open()

        // The trailing space is part of the expected text.
        assertEquals("Job reference : H-1 ", (row(R.id.tvTicketReference) as TextView).text.toString())
        val metadata = (row(R.id.tvMetadata) as TextView).text.toString().lines().filter { it.isNotEmpty() }
        // Compared as a set, so line order does not matter; the blank notes value gives no line,
        // and utility type 4 is shown as Water.
        assertEquals(setOf("Job reference : H-1", "Utility type : Water", "Asset tag : TAG7"), metadata.toSet())
    }

    @Test
    fun openMapMakesTheJobCurrentAndShowsItsPoints() {
        open()
        row(R.id.bOpenMap).performClick()

        idleUntil("the map") { destination(activity) == R.id.receiveDataFragment }
        // Opening the map makes H-1's metadata the current metadata.
        assertEquals("H-1", TestSupport.currentMetadata().getString("job_reference"))
        val fragment = TestSupport.screen<ReceiveDataFragment>(activity)
        // One marker per record.
        idleUntil("the job's points") { fragment.googleMap?.markers?.size == 2 }
    }

    @Test
    fun shareAsKmlSendsTheWrittenFile() {
        open()
        val kml = share(0)

        assertTrue(kml.contains("<name>JOB_H-1</name>"))
        assertTrue(kml.contains("<color>FFFF0000</color>"))
        // KML writes longitude, latitude, altitude; for the first record that is -0.1 - 0.002 -
        // 0.0 and 51.5 - 0.001 - 0.0001.
        assertTrue(kml.contains("${-0.1 - 0.002 - 0.0},${51.5 - 0.001 - 0.0001},0"))

        // A later change of the records table sends nothing more.
        val repository: JobRepository = GlobalContext.get().koin.get()
        // The new record belongs to a new job, H-2, so only a subscription still live after the
        // share could react; share() consumed the first chooser, so any start seen now would be a
        // second one.
        repository.saveRecord(RecordEntity(repository.saveJob(JobEntity("H-2", "{}", 0.0, 0.0, -1L, false)).blockingFirst(),
            recordContent(51.7, -0.3), 0.0, 0.0)).blockingFirst()
        assertEquals(null, startedWithin(3000))
    }

    @Test
    fun shareOfAJobWhoseMetadataHasNoReferenceSendsNothing() {
        open("""{"utility_type":"4"}""")
        choose(0)

        // Without job_reference, choosing KML starts no chooser.
        assertEquals(null, startedWithin(1000))
    }

    @Test
    fun shareAsCsvSendsTheWrittenFile() {
        // A decimal comma would split each corrected coordinate into two columns.
        Locale.setDefault(Locale.GERMANY)
        open()
        val csv = share(1).lines()

        // The header lists the job's metadata first, then the record's fields, then the positions
        // and source.
        assertTrue(csv[0].startsWith("Date,Time,job reference,utility type,asset tag,notes,Date,Time,GPS date,Latitude,Longitude,"))
        assertTrue(csv[0].endsWith(",lat_phone,lon_phone,lat_external,lon_external,lat_corrected,lon_corrected,gps_source,is_reference_point,"))
        // The header plus one line per record.
        assertEquals(3, csv.count { it.isNotEmpty() })
        // The job's metadata (a blank value is not kept), the record's fields, then its position less
        // both corrections and the source it came from.
        assertTrue(csv[1], csv[1].contains(",H-1,4,TAG7,null,17/05/2024,14:30:15,\"2024-5-17\",51.5,-0.1,1.25,0.5,"))
        // 51.5 - 0.001 - 0.0001 = 51.4989 and -0.1 - 0.002 - 0.0 = -0.102, written with six
        // decimals and a point despite the German locale.
        assertTrue(csv[1], csv[1].endsWith(",51.498900,-0.102000,gps_locator,false,"))
    }

    @Test
    fun confirmedDeleteRemovesTheJobAndItsRecords() {
        open()
        row(R.id.bDeleteJob).performClick()
        // Idles so that the confirmation dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        idleUntil("the empty list") { activity.findViewById<View>(R.id.noDataFound).visibility == View.VISIBLE }
        // Both tables are empty, so deleting the job also deleted its records.
        assertEquals(0, count("SELECT COUNT(*) FROM jobs"))
        assertEquals(0, count("SELECT COUNT(*) FROM records"))
    }
}
