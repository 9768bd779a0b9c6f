/*
 * Exposes the stored settings as a single-value stream by returning the cache repository's Single,
 * with the repository supplied by Koin on first access.
 */
package com.garnoren.locatorcoreproject.domain.usecase.settings

import com.garnoren.locatorcoreproject.data.repository.cache.CacheRepository
import com.garnoren.locatorcoreproject.domain.models.Settings
import io.reactivex.Single
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

internal class GetSettingsUseCase: KoinComponent {
    private val preferences : CacheRepository by inject()

    fun build() : Single<Settings> {
        return preferences.getSettings()
    }
}
