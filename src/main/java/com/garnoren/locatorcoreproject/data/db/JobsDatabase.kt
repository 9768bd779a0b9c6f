/*
 * Declares the Room database that holds the jobs, records and config tables, and hands out one
 * shared instance of it per process. Callers reach both DAOs through the object returned by
 * getInstance. The database file is named jobs.db.
 */
package com.garnoren.locatorcoreproject.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.garnoren.locatorcoreproject.data.models.dao.ConfigDao
import com.garnoren.locatorcoreproject.data.models.dao.JobsDao
import com.garnoren.locatorcoreproject.data.models.entity.ConfigEntity
import com.garnoren.locatorcoreproject.data.models.entity.JobEntity
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity

import me.eugeniomarletti.kotlin.metadata.shadow.javax.inject.Inject

/**
 * At version 1 with no migrations registered here, changing any listed entity's columns needs a
 * version bump and a migration, or Room refuses to open the existing file.
 */
@Database(
    entities = [JobEntity::class, RecordEntity::class, ConfigEntity::class],
    version = 1
)

/**
 * Makes the list-to-JSON converters available to every entity and DAO in this database.
 */
@TypeConverters(Converters::class)
abstract class JobsDatabase @Inject constructor() : RoomDatabase() {

    abstract fun cachedJobsDao(): JobsDao

    abstract fun configDao(): ConfigDao


    companion object {

        private val lock = Any()
        /**
         * Volatile so that a thread passing the first null check without the lock still sees a
         * fully built instance.
         */
        @Volatile
        private var INSTANCE: JobsDatabase? = null

        fun getInstance(context: Context): JobsDatabase {
            if (INSTANCE == null) {
                synchronized(lock) {
                    // Checked again under the lock so only one instance is ever built
                    if (INSTANCE == null) {
                        // Keeps the application context rather than the caller's, so the
                        // long-lived singleton does not hold a shorter-lived context.
                        INSTANCE = Room.databaseBuilder(
                            context.applicationContext,
                            JobsDatabase::class.java, "jobs.db"
                        ).build()
                    }
                }
            }

            // Cannot be null here, because the block above assigns it whenever it was null.
            return INSTANCE as JobsDatabase

        }
    }
}
