package com.garnoren.locatorcoreproject.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.garnoren.locatorcoreproject.data.db.ConfigConstants

/**
 * With autoGenerate, an id of 0 counts as unset, so inserting id 0 adds a new row.
 */
@Entity(tableName = ConfigConstants.TABLE_NAME)
data class ConfigEntity(

    @PrimaryKey(autoGenerate = true)
    var id: Int, var lastCacheTime: Long

)
