/*
 * A row of the records table, holding a content string and latitude and longitude corrections for
 * one job. Its job_id is a foreign key to the jobs table.
 */
package com.garnoren.locatorcoreproject.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

import com.garnoren.locatorcoreproject.data.db.DatabaseConstants
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_JOB_ID
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_LAT_CORRECTION
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_LON_CORRECTION
import com.garnoren.locatorcoreproject.data.db.DatabaseConstants.COLUMN_RECORD_ID

/**
 * With CASCADE, deleting a job row also deletes the record rows whose job_id points to it.
 */
@Entity(
    tableName = DatabaseConstants.RECORDS_TABLE_NAME,
    foreignKeys = [ForeignKey(
        entity = JobEntity::class,
        parentColumns = [COLUMN_JOB_ID],
        childColumns = [COLUMN_JOB_ID],
        onDelete = ForeignKey.CASCADE
    )]
)
class RecordEntity(
    @ColumnInfo(name = COLUMN_JOB_ID)
    var job_id: Long,

    @ColumnInfo(name = "content")
    var content: String,

    @ColumnInfo(name = COLUMN_LAT_CORRECTION)
    var latitudeCorrection: Double,

    @ColumnInfo(name = COLUMN_LON_CORRECTION)
    var longitudeCorrection: Double,

    ) {
    /**
     * Left at 0 in the class body, so Room assigns the record_id when the record is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_RECORD_ID)
    var id: Long = 0
}
