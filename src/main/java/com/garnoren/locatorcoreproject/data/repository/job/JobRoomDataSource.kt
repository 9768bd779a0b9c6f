/*
 * Implements the job data source with the Room database's cachedJobsDao. Inserts, lookups,
 * LiveData and paging factories come straight from the DAO, so they run or are set up on the
 * calling thread when invoked. Updates and deletions are wrapped in Completable.defer, so the DAO
 * call runs only when the Completable is subscribed, on whatever scheduler the subscriber picks.
 * The Completable completes once the call returns, and any exception from the DAO is delivered as
 * onError.
 */
package com.garnoren.locatorcoreproject.data.repository.job

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.garnoren.locatorcoreproject.data.db.JobsDatabase
import com.garnoren.locatorcoreproject.data.models.entity.JobEntity
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity

import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Jobs data Room implementation of data source
 */
class JobRoomDataSource (private val projectsDatabase: JobsDatabase) : JobLocalDataSource {

    override fun updatePointJobId(
        pointId: Long,
        jobId: Long
    ): Completable {
        // Because the DAO call sits inside defer, each subscription repeats it, and subscribing
        // twice runs the update twice.
        return Completable.defer {
            projectsDatabase.cachedJobsDao().updatePointJobId(pointId, jobId)
            Completable.complete()
        }
    }

    override fun updateReferencePointCorrection(
        jobReference: String,
        latitudeCorrection: Double,
        longitudeCorrection: Double,
        referencePointId: Long,
        referencePointPartOfJob: Boolean
    ): Completable {
        return Completable.defer {
            projectsDatabase
                .cachedJobsDao()
                .updateReferencePointCorrection(
                    jobReference,
                    latitudeCorrection,
                    longitudeCorrection,
                    referencePointId,
                    referencePointPartOfJob
                )
            Completable.complete()
        }
    }

    override fun updatePointCorrection(pointId: Long, latitudeCorrection: Double, longitudeCorrection: Double): Completable {
        return Completable.defer {
            projectsDatabase.cachedJobsDao().updatePointCorrection(pointId, latitudeCorrection, longitudeCorrection)
            Completable.complete()
        }
    }

    override fun deletePoint(pointId: Long): Completable {
        return Completable.defer {
            projectsDatabase.cachedJobsDao().deletePoint(pointId)
            Completable.complete()
        }
    }

    /**
     * A synchronous Room insert that returns the new rowId; Room rejects it on the main thread
     * unless the database allows main-thread queries.
     */
    override fun saveRecord(record: RecordEntity): Long {
        return projectsDatabase.cachedJobsDao().insertRecord(record)
    }

    /**
     * Room LiveData runs its query in the background and emits again whenever the queried tables
     * change.
     */
    override fun getRecordsLiveDataByReference(jobId: Long): LiveData<List<RecordEntity>> {
        return projectsDatabase.cachedJobsDao().getRecordsLiveDataByJobId(jobId)
    }

    override fun getJobLiveDataByReference(jobReference: String): LiveData<List<JobEntity>> {
        return projectsDatabase.cachedJobsDao().getJobLiveDataByReference(jobReference)
    }

    override fun clearJobsData(): Completable {
        return Completable.defer {
            projectsDatabase.cachedJobsDao().deleteJobs()
            Completable.complete()
        }
    }

    override fun deleteJob(jobReference: String): Completable {
        return Completable.defer {
            projectsDatabase.cachedJobsDao().deleteJob(jobReference)
            Completable.complete()
        }
    }

    override fun saveJob(job: JobEntity): Long {
        return projectsDatabase.cachedJobsDao().insertJob(job)
    }

    override fun getPagedJobs(): DataSource.Factory<Int, JobEntity> {
        return projectsDatabase.cachedJobsDao().getPagedJobs()
    }

    /**
     * A Room Flowable emits the current list and again on every table change, and it never
     * completes, so an empty list means no match rather than an error.
     */
    override fun getJobById(jobId: Long): Flowable<List<JobEntity>> {
        return projectsDatabase.cachedJobsDao().getJobById(jobId)
    }

    override fun getJobByReference(jobReference: String): Flowable<List<JobEntity>> {
        return projectsDatabase.cachedJobsDao().getJobByReference(jobReference)
    }

}
