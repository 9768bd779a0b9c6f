/*
 * Gives upper layers access to job data on top of a JobLocalDataSource. Record and job saves wrap
 * the data source's synchronous insert, which returns the row id, in buildObservableSource from
 * the base Repository. Most other calls hand the data source's Completable or Flowable straight
 * through. Paged jobs are mapped from entities to JobModel item by item, and record LiveData is
 * found by first resolving a job reference to its id.
 */
package com.garnoren.locatorcoreproject.data.repository.job

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.garnoren.locatorcoreproject.data.Repository
import com.garnoren.locatorcoreproject.data.models.entity.JobEntity
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.domain.models.JobModel

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable

/**
 * Repository which realizes data layer operations with jobs data
 */
class JobRepository (private val roomDataSource: JobLocalDataSource) : Repository() {

    /**
     * The insert runs inside the lambda given to buildObservableSource, so when it executes
     * depends on that helper rather than on this call.
     */
    fun saveRecord(record: RecordEntity): Observable<Long> {
        return buildObservableSource(source = {
            roomDataSource.saveRecord(record)
        })
    }

    fun saveJob(job: JobEntity): Observable<Long> {
        return buildObservableSource(source = {
            roomDataSource.saveJob(job)
        })
    }

    fun getJobById(jobId: Long): Flowable<List<JobEntity>> {
        return roomDataSource.getJobById(jobId)
    }

    fun getJobByReference(jobReference: String): Flowable<List<JobEntity>> {
        return roomDataSource.getJobByReference(jobReference)
    }

    fun getRecordsLiveDataByReference(jobReference: String): LiveData<List<RecordEntity>> {
        // Blocks the calling thread until the job query emits. When no job has this reference,
        // the id -1 matches no record, so the LiveData holds an empty list.
        return roomDataSource.getRecordsLiveDataByReference(
            roomDataSource.getJobByReference(jobReference).blockingFirst().firstOrNull()?.id ?: -1L
        )
    }

    fun getPagedJobs(): DataSource.Factory<Int, JobModel> {
        // Each JobEntity is converted with JobModel.fromDataLayerEntity as pages are loaded.
        return roomDataSource.getPagedJobs().map { JobModel.fromDataLayerEntity(it) }
    }

    /**
     * jobNumber is passed to the data source as the job reference.
     */
    fun deleteJob(jobNumber: String): Completable {
        return roomDataSource.deleteJob(jobNumber)
    }

    fun deletePoint(pointId: Long): Completable {
        return roomDataSource.deletePoint(pointId)
    }

    fun updatePointCorrection(pointId: Long, latitudeCorrection: Double, longitudeCorrection: Double): Completable {
        return roomDataSource.updatePointCorrection(pointId, latitudeCorrection, longitudeCorrection)
    }

    fun updatePointJobId(pointId: Long, jobId: Long): Completable {
        return roomDataSource.updatePointJobId(pointId, jobId)
    }

    /**
     * Forwards all five arguments in the same order; how referencePointPartOfJob changes the
     * update is decided below this layer.
     */
    fun updateReferencePointCorrection(
        jobReference: String,
        latitudeCorrection: Double,
        longitudeCorrection: Double,
        referencePointId: Long,
        referencePointPartOfJob: Boolean
    ): Completable {
        return roomDataSource.updateReferencePointCorrection(
            jobReference,
            latitudeCorrection,
            longitudeCorrection,
            referencePointId,
            referencePointPartOfJob
        )
    }
}
