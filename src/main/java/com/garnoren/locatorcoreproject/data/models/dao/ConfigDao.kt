/*
 * Reads and writes rows of the config table through Room. Inserting replaces any row that has the
 * same primary key.
 */
package com.garnoren.locatorcoreproject.data.models.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garnoren.locatorcoreproject.data.db.ConfigConstants
import com.garnoren.locatorcoreproject.data.models.entity.ConfigEntity

import io.reactivex.Flowable

@Dao
abstract class ConfigDao {

    /**
     * The Flowable emits again each time the config table changes. With more than one row it
     * yields only the first, and with an empty table it emits nothing.
     */
    @Query(ConfigConstants.QUERY_CONFIG)
    abstract fun getConfig(): Flowable<ConfigEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertConfig(config: ConfigEntity)
}
