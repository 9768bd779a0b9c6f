/*
 * Persists a settings object captured at construction: build converts it to its storage entity and
 * passes that to the injected cache repository's save call.
 */
package com.garnoren.locatorcoreproject.domain.usecase.settings

import com.garnoren.locatorcoreproject.data.repository.cache.CacheRepository
import com.garnoren.locatorcoreproject.domain.models.Settings
import io.reactivex.Completable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

internal class SaveSettingsUseCase(val settings: Settings) : KoinComponent {
    val repository : CacheRepository by inject()
    fun build() : Completable {
        return repository.saveSettings(Settings.toEntity(settings))
    }
}
