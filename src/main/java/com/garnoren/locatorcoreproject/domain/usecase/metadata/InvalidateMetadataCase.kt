/*
 * Invalidates stored metadata by returning CacheRepository's Completable; the repository is
 * injected lazily through Koin and is public here.
 */
package com.garnoren.locatorcoreproject.domain.usecase.metadata

import com.garnoren.locatorcoreproject.data.repository.cache.CacheRepository
import io.reactivex.Completable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class InvalidateMetadataCase : KoinComponent {
    val preferences: CacheRepository by inject()

    fun build(): Completable {
        return preferences.invalidateMetadata()
    }
}
