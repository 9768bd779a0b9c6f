/*
 * Drives ReceiveDataViewModel directly, without a screen. Each test dispatches an action and polls
 * the view model's observable state until a predicate holds, then checks the correction values and
 * the stored job row. Metadata saved with SaveMetadataUseCase picks the job that Init loads. Event
 * fields are compared by identity to show that each request emits a new event object.
 */
package com.garnoren.locatorcoreproject.presentation

import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.data.models.entity.JobEntity
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.usecase.metadata.SaveMetadataUseCase
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataAction
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataState
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataViewModel
import com.google.android.gms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * The reducer of the survey map: the job's reference correction and the centre events.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiveDataViewModelTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own view
     * model.
     */
    private val viewModel = ReceiveDataViewModel(TestSupport.app)
    private val p = LatLng(51.5, -0.1)
    private val q = LatLng(51.6, -0.2)

    /**
     * Dispatches the action, then polls until the predicate holds, and returns the latest state.
     */
    private fun after(action: ReceiveDataAction, until: (ReceiveDataState) -> Boolean): ReceiveDataState {
        viewModel.dispatch(action)
        idleUntil("$action") { viewModel.observableState.value?.let(until) == true }
        return viewModel.observableState.value!!
    }

    private fun job(reference: String, latCorrection: Double, lonCorrection: Double) {
        val repository: JobRepository = GlobalContext.get().koin.get()
        // The job is stored with empty metadata "{}", the given corrections, -1 as its reference
        // point id and false for part of the job.
        repository.saveJob(JobEntity(reference, "{}", latCorrection, lonCorrection, -1L, false)).blockingFirst()
    }

    /**
     * Init sets this event after loading the correction, so a true value marks a finished load.
     */
    private fun redrawn(state: ReceiveDataState) = state.redrawDataRequested.value == true

    @Test
    fun referenceCorrectionIsLoadedAndGrowsByOriginalMinusCorrected() {
        job("C-2", 0.001, 0.002)
        // Makes C-2 the current job that Init loads.
        SaveMetadataUseCase("""{"job_reference":"C-2"}""").build().subscribe()

        val loaded = after(ReceiveDataAction.Init) { redrawn(it) }
        assertEquals(0.001, loaded.referenceLatCorrection, 0.0)
        assertEquals(0.002, loaded.referenceLonCorrection, 0.0)

        // The correction grows by original minus corrected. With p = (51.5, -0.1) and q = (51.6,
        // -0.2), latitude becomes 0.001 - 0.1 = -0.099 and longitude becomes 0.002 + 0.1 = 0.102.
        val corrected = after(ReceiveDataAction.ApplyReferencePointCorrection(arrayListOf(7L), p, q, false, 7L)) {
            it.referenceLatCorrection != 0.001 }
        assertEquals(0.001 + (p.latitude - q.latitude), corrected.referenceLatCorrection, 1e-12)
        assertEquals(0.002 + (p.longitude - q.longitude), corrected.referenceLonCorrection, 1e-12)
        val repository: JobRepository = GlobalContext.get().koin.get()
        // The row is written after the state changes, so the test waits for reference point 7 to
        // be stored.
        idleUntil("the stored correction") { repository.getJobByReference("C-2").blockingFirst().single().referencePointId == 7L }
        assertEquals(corrected.referenceLatCorrection, repository.getJobByReference("C-2").blockingFirst().single().referenceLatCorrection, 1e-12)
    }

    @Test
    fun aJobWithoutARowHasNoCorrection() {
        SaveMetadataUseCase("""{"job_reference":"none"}""").build().subscribe()

        val loaded = after(ReceiveDataAction.Init) { redrawn(it) }
        // With no job row, both corrections load as zero.
        assertEquals(0.0 to 0.0, loaded.referenceLatCorrection to loaded.referenceLonCorrection)
        val first = loaded.redrawDataRequested
        // The test waits for a different event object, because the earlier one already reads true.
        val applied = after(ReceiveDataAction.ApplyReferencePointCorrection(arrayListOf(1L), p, q, true, 1L)) { it.redrawDataRequested !== first && redrawn(it) }
        assertEquals(0.0 to 0.0, applied.referenceLatCorrection to applied.referenceLonCorrection)
        // Applying a correction to a job without a row creates no row.
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM jobs"))
    }

    @Test
    fun eachCentreRequestIsANewEvent() {
        // A repeated request must emit a new event object, which the identity check on the next
        // line proves.
        val first = after(ReceiveDataAction.CenterUserRequested) { it.centerUserRequested.value == true }.centerUserRequested
        val second = after(ReceiveDataAction.CenterUserRequested) { it.centerUserRequested !== first }.centerUserRequested
        assertEquals(true, second.value)
    }
}
