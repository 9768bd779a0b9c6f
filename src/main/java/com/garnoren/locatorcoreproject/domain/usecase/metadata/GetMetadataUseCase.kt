/*
 * Reads stored metadata as a Single of String from a CacheRepository that Koin injects lazily, on
 * first access.
 */
package com.garnoren.locatorcoreproject.domain.usecase.metadata

import com.garnoren.locatorcoreproject.data.repository.cache.CacheRepository
import io.reactivex.Single
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class GetMetadataUseCase : KoinComponent {
    private val preferences: CacheRepository by inject()

    fun build(): Single<String> {
        return preferences.getMetadata()
    }
}
