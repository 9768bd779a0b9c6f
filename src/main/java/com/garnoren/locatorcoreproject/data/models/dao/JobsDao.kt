/*
 * Room data-access methods for the jobs and records tables. Reads come back as Flowable, LiveData
 * or a paging factory that refresh when the table changes. Writes run synchronously on the calling
 * thread, and each returns nothing or a row id. Jobs are looked up either by job_reference or by
 * job_id. Records are attached to jobs through job_id.
 */
package com.garnoren.locatorcoreproject.data.models.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garnoren.locatorcoreproject.data.db.DatabaseConstants
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_JOB_ID
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_JOB_REFERENCE
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.JOBS_TABLE_NAME
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.QUERY_JOBS
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.QUERY_RECORDS_BY_JOB_ID
import com.garnoren.locatorcoreproject.data.models.entity.JobEntity
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity

import io.reactivex.Flowable

import kotlin.jvm.JvmSuppressWildcards

@Dao
abstract class JobsDao {

    /**
     * Returns the row id of the inserted job. A job whose job_id clashes with an existing row
     * replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @JvmSuppressWildcards
    abstract fun insertJob(job: JobEntity): Long

    /**
     * Returns a list because job_reference has no unique index. The list is empty when nothing
     * matches.
     */
    @Query("SELECT * FROM $JOBS_TABLE_NAME WHERE $COLUMN_JOB_REFERENCE = :jobReference")
    @JvmSuppressWildcards
    abstract fun getJobByReference(jobReference: String): Flowable<List<JobEntity>>

    /**
     * The same query as getJobByReference, delivered as LiveData for observers tied to a
     * lifecycle.
     */
    @Query("SELECT * FROM $JOBS_TABLE_NAME WHERE $COLUMN_JOB_REFERENCE = :jobReference")
    @JvmSuppressWildcards
    abstract fun getJobLiveDataByReference(jobReference: String): LiveData<List<JobEntity>>

    /**
     * job_id is unique, so the list holds at most one job.
     */
    @Query("SELECT * FROM $JOBS_TABLE_NAME WHERE $COLUMN_JOB_ID = :jobId")
    @JvmSuppressWildcards
    abstract fun getJobById(jobId: Long): Flowable<List<JobEntity>>

    /**
     * Supplies the paging library with all jobs, using integer positions as keys.
     */
    @Query(QUERY_JOBS)
    abstract fun getPagedJobs(): DataSource.Factory<Int, JobEntity>

    /**
     * Removes every job carrying that reference. Record rows that point at those jobs fall under
     * the CASCADE rule declared on RecordEntity.
     */
    @Query(DatabaseConstants.QUERY_DELETE_JOB_BY_REFERENCE)
    @JvmSuppressWildcards
    abstract fun deleteJob(jobReference: String)

    @Query(DatabaseConstants.DELETE_JOBS)
    abstract fun deleteJobs()

    /**
     * Matches on job_reference, so every job sharing that reference receives the same
     * reference-point values.
     */
    @Query(DatabaseConstants.UPDATE_REFERENCE_POINT_CORRECTION)
    @JvmSuppressWildcards
    abstract fun updateReferencePointCorrection(
        jobReference: String,
        referenceLatCorrection: Double,
        referenceLonCorrection: Double,
        referencePointId: Long,
        referencePointPartOfJob: Boolean
    )

    /**
     * Updates only the record with that id. An unknown id changes no rows.
     */
    @Query(DatabaseConstants.UPDATE_RECORD_CORRECTION)
    @JvmSuppressWildcards
    abstract fun updatePointCorrection(
        record_id: Long,
        latCorrection: Double,
        lonCorrection: Double
    )

    /**
     * Returns the row id of the inserted record. A clashing record_id replaces the existing
     * record.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @JvmSuppressWildcards
    abstract fun insertRecord(record: RecordEntity): Long

    /**
     * Reassigns a single record to the job whose id is given.
     */
    @Query(DatabaseConstants.UPDATE_RECORD_JOB_ID)
    @JvmSuppressWildcards
    abstract fun updatePointJobId(recordId: Long, jobId: Long)

    /**
     * Emits the job's records again after any change to the records table.
     */
    @Query(QUERY_RECORDS_BY_JOB_ID)
    @JvmSuppressWildcards
    abstract fun getRecordsLiveDataByJobId(jobId: Long): LiveData<List<RecordEntity>>

    /**
     * Deletes one record by its id. An unknown id deletes nothing.
     */
    @Query(DatabaseConstants.DELETE_RECORD)
    @JvmSuppressWildcards
    abstract fun deletePoint(record_id: Long)

}
