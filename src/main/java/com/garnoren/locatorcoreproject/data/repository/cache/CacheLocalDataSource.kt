/*
 * Contract for a cache that keeps one settings entry and one metadata string, where getters return
 * Option so callers can tell a missing value from a stored one.
 */
package com.garnoren.locatorcoreproject.data.repository.cache

import arrow.core.Option

import com.garnoren.locatorcoreproject.data.models.entity.SettingsEntity

/**
 * Interface for application's cache system data source
 */
interface CacheLocalDataSource {

    fun saveSettings(settings: SettingsEntity)

    fun getSettings(): Option<SettingsEntity>

    fun invalidateSettings()

    fun saveMetadata(metadata: String)

    fun getMetadata(): Option<String>

    fun invalidateMetadata()

}
