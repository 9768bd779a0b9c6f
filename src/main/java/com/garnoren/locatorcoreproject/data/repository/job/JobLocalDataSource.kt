/*
 * Contract for local storage of jobs, their records and their points. Saves are synchronous and
 * return the new row id. Deletions and point updates are Completables, and job lookups are
 * Flowables of lists. LiveData and a paging DataSource.Factory feed observing screens and paged
 * lists.
 */
package com.garnoren.locatorcoreproject.data.repository.job

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.garnoren.locatorcoreproject.data.models.entity.JobEntity
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity

import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Interface for local data source for jobs data
 */
interface JobLocalDataSource {

    /**
     * Takes a job id; JobRepository resolves a job reference to this id before calling.
     */
    fun getRecordsLiveDataByReference(jobId: Long): LiveData<List<RecordEntity>>

    fun saveRecord(record: RecordEntity): Long

    fun getJobLiveDataByReference(jobReference: String): LiveData<List<JobEntity>>

    fun clearJobsData(): Completable

    fun saveJob(job: JobEntity): Long

    fun getJobById(job: Long): Flowable<List<JobEntity>>

    fun getJobByReference(jobReference: String): Flowable<List<JobEntity>>

    fun getPagedJobs(): DataSource.Factory<Int, JobEntity>

    fun deleteJob(jobReference: String): Completable

    fun deletePoint(pointId: Long): Completable

    fun updatePointCorrection(pointId: Long, latitudeCorrection: Double, longitudeCorrection: Double): Completable

    fun updatePointJobId(pointId: Long, jobId: Long): Completable

    fun updateReferencePointCorrection(
        jobReference: String,
        latitudeCorrection: Double,
        longitudeCorrection: Double,
        referencePointId: Long,
        referencePointPartOfJob: Boolean
    ): Completable

}
