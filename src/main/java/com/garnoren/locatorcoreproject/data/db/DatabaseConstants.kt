/*
 * Holds the table and column names shared by the entity classes and the SQL text used in the DAO
 * query annotations. Room binds each :name placeholder to the DAO method parameter with that exact
 * name and checks this when the code is built. Renaming a placeholder or a parameter on only one
 * side therefore breaks the build.
 */
package com.garnoren.locatorcoreproject.data.db

object DatabaseConstants {

    //Column names

    const val COLUMN_JOB_REFERENCE = "job_reference"
    const val COLUMN_REFERENCE_LAT_CORRECTION = "latitude_reference_correction"
    const val COLUMN_REFERENCE_LON_CORRECTION = "longitude_reference_correction"
    const val COLUMN_REF_POINT_ID = "reference_point_id"
    const val COLUMN_REF_PART_OF_JOB = "ref_part_of_job"
    const val COLUMN_JOB_ID = "job_id"
    const val COLUMN_LAT_CORRECTION = "latitude_correction"
    const val COLUMN_LON_CORRECTION = "longitude_correction"
    const val COLUMN_RECORD_ID = "record_id"

    const val JOBS_TABLE_NAME =  "jobs"
    const val RECORDS_TABLE_NAME = "records"
    const val QUERY_JOBS = "SELECT * FROM $JOBS_TABLE_NAME"
    /**
     * Names job_reference literally, which is the same text as COLUMN_JOB_REFERENCE, so the two
     * must be kept in step.
     */
    const val QUERY_GET_JOB_BY_REFERENCE = "SELECT * FROM $JOBS_TABLE_NAME WHERE job_reference = :jobReference"
    const val QUERY_GET_JOB_BY_ID = "SELECT * FROM $JOBS_TABLE_NAME WHERE job_id = :jobId"
    const val QUERY_DELETE_JOB_BY_REFERENCE = "DELETE FROM $JOBS_TABLE_NAME WHERE job_reference = :jobReference"
    const val DELETE_JOBS = "DELETE FROM $JOBS_TABLE_NAME"
    /**
     * Overwrites all four reference-point columns on every job row whose job_reference matches.
     * Each fragment starts or ends with a space or comma, so the joined text stays valid SQL.
     */
    const val UPDATE_REFERENCE_POINT_CORRECTION = "UPDATE $JOBS_TABLE_NAME " +
            " SET $COLUMN_REFERENCE_LAT_CORRECTION = :referenceLatCorrection," +
            "$COLUMN_REFERENCE_LON_CORRECTION = :referenceLonCorrection," +
            "$COLUMN_REF_POINT_ID = :referencePointId," +
            "$COLUMN_REF_PART_OF_JOB = :referencePointPartOfJob " +
            "WHERE $COLUMN_JOB_REFERENCE = :jobReference"
    /**
     * Sets both correction columns of one record. Its :record_id placeholder is why the matching
     * DAO parameter keeps that spelling.
     */
    const val UPDATE_RECORD_CORRECTION = "UPDATE $RECORDS_TABLE_NAME  " +
            "SET $COLUMN_LAT_CORRECTION = :latCorrection," +
            "$COLUMN_LON_CORRECTION = :lonCorrection " +
            "WHERE $COLUMN_RECORD_ID = :record_id"
    /**
     * Moves one record to another job by rewriting its job_id.
     */
    const val UPDATE_RECORD_JOB_ID = "UPDATE $RECORDS_TABLE_NAME  SET $COLUMN_JOB_ID = :jobId WHERE $COLUMN_RECORD_ID = :recordId"
    const val QUERY_RECORDS_BY_JOB_ID = "SELECT * FROM $RECORDS_TABLE_NAME WHERE $COLUMN_JOB_ID = :jobId"
    const val DELETE_RECORD = "DELETE FROM $RECORDS_TABLE_NAME WHERE $COLUMN_RECORD_ID = :record_id"
    /**
     * Selects every record of one job, with the same text as QUERY_RECORDS_BY_JOB_ID.
     */
    const val QUERY_PAGED_RECORDS = "SELECT * FROM $RECORDS_TABLE_NAME WHERE $COLUMN_JOB_ID = :jobId"


    const val UNASSIGNED_DATA = "Unassigned data"

}
