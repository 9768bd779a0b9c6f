package com.garnoren.locatorcoreproject.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_JOB_ID
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_JOB_REFERENCE
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_REFERENCE_LAT_CORRECTION
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_REFERENCE_LON_CORRECTION
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_REF_PART_OF_JOB
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_REF_POINT_ID
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.JOBS_TABLE_NAME

/**
 * The unique index on job_id duplicates the uniqueness the primary key already gives.
 */
@Entity(
    tableName = JOBS_TABLE_NAME,
    indices = [Index(value = arrayOf(COLUMN_JOB_ID), unique = true)]
)
data class JobEntity(

    @ColumnInfo(name = COLUMN_JOB_REFERENCE)
    var jobReference: String,

    var metadata: String,

    @ColumnInfo(name = COLUMN_REFERENCE_LAT_CORRECTION)
    var referenceLatCorrection: Double,

    @ColumnInfo(name = COLUMN_REFERENCE_LON_CORRECTION)
    var referenceLonCorrection: Double,

    @ColumnInfo(name = COLUMN_REF_POINT_ID)
    var referencePointId: Long,

    @ColumnInfo(name = COLUMN_REF_PART_OF_JOB)
    var referencePointPartOfJob: Boolean,

    ) {
    // Declared in the class body, so it is left out of the data-class equals, hashCode, copy and
    // toString. Left at 0, it tells Room to assign a new id on insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_JOB_ID)
    var id: Long = 0


}
