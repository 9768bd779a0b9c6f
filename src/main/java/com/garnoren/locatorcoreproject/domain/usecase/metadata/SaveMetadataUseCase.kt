/*
 * Saves the metadata string fixed at construction through a Koin-injected CacheRepository and
 * returns its Completable, so each instance saves one value.
 */
package com.garnoren.locatorcoreproject.domain.usecase.metadata

import com.garnoren.locatorcoreproject.data.repository.cache.CacheRepository
import io.reactivex.Completable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class SaveMetadataUseCase(val metadata: String) : KoinComponent {
    val repository: CacheRepository by inject()

    fun build(): Completable {
        return repository.saveMetadata(metadata)
    }
}
