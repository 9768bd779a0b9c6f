/*
 * Clears the saved settings by returning the cache repository's invalidateSettings Completable,
 * with the repository resolved through Koin on first use.
 */
package com.garnoren.locatorcoreproject.domain.usecase.settings

import com.garnoren.locatorcoreproject.data.repository.cache.CacheRepository
import io.reactivex.Completable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

internal class InvalidateLocatorAddressUseCase :KoinComponent {
    val preferences : CacheRepository by inject()
    fun build() : Completable {
        return preferences.invalidateSettings()
    }
}
