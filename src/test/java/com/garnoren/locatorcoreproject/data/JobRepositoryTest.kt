/*
 * Exercises JobRepository, taken from Koin's container, against the Robolectric database. The test
 * saves a job and a record, updates their corrections, and then checks reads by reference and by
 * id as well as a LiveData of the records. Completables run on the io scheduler and are awaited,
 * while the LiveData delivers on the main looper, which idleUntil drives.
 */
package com.garnoren.locatorcoreproject.data

import androidx.lifecycle.Observer
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.data.models.entity.JobEntity
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * The Room layer as the app's DI graph wires it: JobRepository over JobRoomDataSource and the
 * JobsDatabase implementation.
 */
@RunWith(RobolectricTestRunner::class)
class JobRepositoryTest {

    /**
     * This is a getter, so each read fetches from the current Koin context, which resetApp stops
     * between tests.
     */
    private val repository: JobRepository get() = GlobalContext.get().koin.get()

    @After
    fun tearDown() = TestSupport.resetApp()

    /**
     * subscribeOn(io) runs the write off the test's thread; blockingAwait returns when it
     * completes or rethrows its error.
     */
    private fun Completable.await() = subscribeOn(Schedulers.io()).blockingAwait()

    private fun job(reference: String) = JobEntity(reference, """{"job_reference":"$reference"}""", 0.0, 0.0, -1L, false)

    @Test
    fun jobsAndRecordsRoundTripAndCorrectionsUpdate() {
        val jobId = repository.saveJob(job("A-1")).blockingFirst()
        val recordId = repository.saveRecord(RecordEntity(jobId, """{"lat":1.0}""", 0.0, 0.0)).blockingFirst()

        // The point correction belongs to the record. The reference correction belongs to the job,
        // found by its reference, and it also names the record as the reference point.
        repository.updatePointCorrection(recordId, 0.25, -0.5).await()
        repository.updateReferencePointCorrection("A-1", 0.001, 0.002, recordId, true).await()

        val stored = repository.getJobByReference("A-1").blockingFirst().single()
        assertEquals(jobId, stored.id)
        assertEquals(0.001, stored.referenceLatCorrection, 0.0)
        assertEquals(0.002, stored.referenceLonCorrection, 0.0)
        assertEquals(recordId, stored.referencePointId)
        assertEquals(true, stored.referencePointPartOfJob)
        assertEquals("A-1", repository.getJobById(jobId).blockingFirst().single().jobReference)

        var records: List<RecordEntity>? = null
        repository.getRecordsLiveDataByReference("A-1").observeForever(Observer { records = it })
        // observeForever needs no lifecycle owner, but the first emission is posted to the main
        // looper, hence the polling.
        idleUntil("the records") { records?.size == 1 }
        assertEquals(0.25, records!![0].latitudeCorrection, 0.0)
        assertEquals(-0.5, records!![0].longitudeCorrection, 0.0)

        // The LiveData follows later changes of the records table.
        repository.saveRecord(RecordEntity(jobId, """{"lat":2.0}""", 0.0, 0.0)).blockingFirst()
        idleUntil("the second record") { records?.size == 2 }
    }
}
