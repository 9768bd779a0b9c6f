/*
 * Stores the settings JSON and the metadata string in the app's default SharedPreferences under
 * two fixed keys. Writes use apply, so they are queued and the methods return before the disk
 * write finishes. Invalidation writes an empty string instead of removing the key, so later reads
 * still see the key as present.
 */
package com.garnoren.locatorcoreproject.data.repository.cache

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import arrow.core.None
import arrow.core.Option
import arrow.core.some

import com.garnoren.locatorcoreproject.data.models.entity.SettingsEntity

/**
 * Implementation of SharedPreferences data source for application's cache system
 */
class CacheSharedPrefsDataSource (applicationContext: Context) : CacheLocalDataSource {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

    private val settings = "settings"
    private val metadata = "metadata"

    override fun saveMetadata(data: String) {
        val edit = prefs.edit()
        edit.putString(metadata, data)
        edit.apply()
    }

    override fun getMetadata(): Option<String> {
        // contains alone decides Some or None, so after invalidateMetadata this returns Some
        // holding an empty string.
        return if (prefs.contains(metadata)) prefs.getString(metadata, "").some() else None
    }

    override fun invalidateMetadata() {
        val edit = prefs.edit()
        edit.putString(metadata, "")
        edit.apply()
    }

    override fun getSettings(): Option<SettingsEntity> {
        return if (prefs.contains(settings)) {
            // The elvis operator covers the nullable platform return, so the entity always gets a
            // non-null string.
            val string = prefs.getString(settings, "") ?: ""
            SettingsEntity(string).some()
        } else None
    }

    override fun invalidateSettings() {
        val edit = prefs.edit()
        edit.putString(settings, "")
        edit.apply()
    }

    override fun saveSettings(data: SettingsEntity) {
        val edit = prefs.edit()
        edit.putString(settings, data.settingsJson)
        edit.apply()
    }

}
