/*
 * Drives the new-job form end to end under Robolectric. Each test starts the app at home through
 * TestSupport, fills or submits the form, and waits with idleUntil for the navigation destination
 * and the database rows. It then checks the stored metadata, the job rows and the activity's
 * tracking flag. The three cases are: a plain new job opens the map with tracking on, a job built
 * from selected unassigned records takes those records and opens in preview with tracking off, and
 * invalid input saves nothing. TestSupport.resetApp runs after every test, so the next one starts
 * from a fresh app and database.
 */
package com.garnoren.locatorcoreproject.presentation

import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.count
import com.garnoren.locatorcoreproject.TestSupport.destination
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.usecase.metadata.GetMetadataUseCase
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewJobTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    /**
     * Counts the job rows with this exact reference through a bound parameter, so a save can be
     * checked for exactly one row or none.
     */
    private fun jobs(reference: String) = count("SELECT COUNT(*) FROM jobs WHERE job_reference = ?", reference)

    @Test
    fun savedFormBecomesTheCurrentMetadataAndOpensTheMapTracking() {
        val activity = TestSupport.startAtHome()
        TestSupport.createJob(activity, mapOf("job_reference" to "N-1", "utility_type" to "2", "asset_tag" to "AB12", "notes" to "near the gate"))

        // Navigation and the insert finish asynchronously and are awaited together, so the
        // metadata below is read only after the job exists.
        idleUntil("the survey map and its job") { destination(activity) == R.id.receiveDataFragment && jobs("N-1") == 1 }
        // Each form value becomes part of the current metadata under the same key it had in the
        // form.
        val metadata = TestSupport.currentMetadata()
        assertEquals("N-1", metadata.getString("job_reference"))
        assertEquals("2", metadata.getString("utility_type"))
        assertEquals("AB12", metadata.getString("asset_tag"))
        assertEquals("near the gate", metadata.getString("notes"))
        // The activity-scoped view model is shared with the fragments, and a job started from a
        // blank form is expected to switch tracking on.
        val state = ViewModelProviders.of(activity).get(ActivityViewModel::class.java).observableState.value!!
        assertEquals(true, state.isTrackingEnabled)
    }

    @Test
    fun aJobMadeFromUnassignedRecordsTakesThemAndOpensInPreview() {
        val activity = TestSupport.startAtHome()
        // Opening Unassigned data creates its job row, and the records below are attached to that
        // row's id.
        activity.findViewById<android.view.View>(R.id.bUnassignedData).performClick()
        idleUntil("the unassigned job") { destination(activity) == R.id.locatorDataFragment && jobs("Unassigned data") == 1 }
        val repository: JobRepository = GlobalContext.get().koin.get()
        // single() fails unless exactly one job carries this reference.
        val unassigned = repository.getJobByReference("Unassigned data").blockingFirst().single().id
        // With it = 1..3, the points are at latitudes 51.1, 51.2, 51.3 and longitudes -0.1, -0.2,
        // -0.3. The value that saveRecord emits is kept as each record's id for the ownership
        // check at the end.
        val records = (1..3).map {
            repository.saveRecord(RecordEntity(unassigned, TestSupport.recordContent(51.0 + it / 10.0, -it / 10.0), 0.0, 0.0)).blockingFirst()
        }
        val list = activity.findViewById<RecyclerView>(R.id.rvRecords)
        // The list refreshes from the database asynchronously, and layOut gives it a size so that
        // view holders exist for the clicks.
        idleUntil("the records list") { list.adapter?.itemCount == 3 }
        TestSupport.layOut(list)
        // Selecting the first and third rows leaves the middle record unselected, so it is
        // expected to stay in the unassigned job.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        activity.findViewById<android.view.View>(R.id.bCreateJob).performClick()
        idleUntil("the new job form") { destination(activity) == R.id.newJobFragment }

        // After this fill the form is expected to save and navigate, which the waits below
        // observe.
        TestSupport.fillJobForm(activity, mapOf("job_reference" to "N-2", "utility_type" to "3"))

        idleUntil("the map in preview") { destination(activity) == R.id.receiveDataFragment }
        // Exactly the two selected records must now belong to N-2.
        idleUntil("the moved records") { count("SELECT COUNT(*) FROM records JOIN jobs USING (job_id) WHERE job_reference = 'N-2'") == 2 }
        val newJob = repository.getJobByReference("N-2").blockingFirst().single().id
        // Querying job_id for each saved record gives its owner, converted to Long to match the
        // repository ids: the first and third moved, the second stayed.
        assertEquals(listOf(newJob, unassigned, newJob), records.map {
            count("SELECT job_id FROM records WHERE record_id = ?", it).toLong()
        })
        assertEquals(1, jobs("N-2"))
        val state = ViewModelProviders.of(activity).get(ActivityViewModel::class.java).observableState.value!!
        // A job made from existing records opens the map in preview, so tracking stays off.
        assertEquals(false, state.isTrackingEnabled)
    }

    @Test
    fun aMissingMandatoryValueOrARegexMismatchSavesNothing() {
        val activity = TestSupport.startAtHome()
        // A lambda, so the current metadata can be read both before and after the invalid
        // attempts.
        val metadata = { GetMetadataUseCase().build().blockingGet() }
        val before = metadata()

        // An empty job_reference is a missing mandatory value, so the field gets an error instead
        // of a save.
        TestSupport.createJob(activity, mapOf("job_reference" to "", "asset_tag" to "OK1"))
        val form = activity.findViewById<android.view.View>(R.id.llMetadataFields)
        assertNotNull(form.findViewWithTag<EditText>("job_reference").error)

        // The second attempt has a reference, but its asset tag does not match the field's
        // pattern.
        TestSupport.fillJobForm(activity, mapOf("job_reference" to "N-3", "asset_tag" to "not a tag!"))
        assertNotNull(form.findViewWithTag<EditText>("asset_tag").error)

        // A condition that is always true just drains pending work, so any save or navigation
        // would have run before the checks.
        idleUntil("the form to settle") { true }
        assertEquals(R.id.newJobFragment, destination(activity))
        // The metadata is unchanged, and no N-3 row exists.
        assertEquals(before, metadata())
        assertEquals(0, jobs("N-3"))
    }
}
