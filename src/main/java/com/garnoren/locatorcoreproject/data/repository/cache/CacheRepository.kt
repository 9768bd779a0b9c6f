/*
 * Wraps the cache data source in RxJava types for settings and metadata. Saves and invalidations
 * are deferred Completables, so the data source is touched only on subscription, and each
 * completes as soon as the call returns. Reads run at once, when the getter is called, and the
 * value is wrapped with Single.just. A missing settings entry yields defaults built from the
 * Context, and missing metadata yields an empty string.
 */
package com.garnoren.locatorcoreproject.data.repository.cache

import android.content.Context

import arrow.core.None
import arrow.core.Some

import com.garnoren.locatorcoreproject.data.Repository
import com.garnoren.locatorcoreproject.data.models.entity.SettingsEntity
import com.garnoren.locatorcoreproject.domain.models.Settings

import io.reactivex.Completable
import io.reactivex.Single

import timber.log.Timber

/**
 * Cache system for containing app's settings
 */
class CacheRepository (private val sharedPrefsDataSource: CacheLocalDataSource, private val ctx: Context) : Repository() {

    fun saveSettings(settings: SettingsEntity): Completable {
        // Inside defer nothing is written until a subscriber arrives; calling saveSettings without
        // subscribing stores nothing.
        return Completable.defer {
            sharedPrefsDataSource.saveSettings(settings)
            Completable.complete()
        }
    }

    /**
     * Stored settings go through Settings.fromEntity, otherwise getDefaultSettings with ctx, so
     * the Single always carries a Settings value.
     */
    fun getSettings(): Single<Settings> {
        return when (val settings = sharedPrefsDataSource.getSettings()) {
            is None -> {
                Single.just(Settings.getDefaultSettings(ctx))
            }
            is Some -> {
                Single.just(Settings.fromEntity(settings.t))
            }
        }
    }

    fun invalidateSettings() : Completable {
        return Completable.defer {
            sharedPrefsDataSource.invalidateSettings()
            Completable.complete()
        }
    }

    fun saveMetadata(metadata: String): Completable {
        return Completable.defer {
            sharedPrefsDataSource.saveMetadata(metadata)
            Timber.d("Metadata saved successfully = %s", metadata)
            Completable.complete()
        }
    }

    /**
     * Both branches can yield an empty string, since invalidation stores "" under the key.
     */
    fun getMetadata(): Single<String> {
        return when (val metadata = sharedPrefsDataSource.getMetadata()) {
            is None -> {
                Single.just("")
            }
            is Some -> {
                Single.just(metadata.t)
            }
        }
    }

    fun invalidateMetadata() : Completable {
        return Completable.defer {
            sharedPrefsDataSource.invalidateMetadata()
            Completable.complete()
        }
    }

}
