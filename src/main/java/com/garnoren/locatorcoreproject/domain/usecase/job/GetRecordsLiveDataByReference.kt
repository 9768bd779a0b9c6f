/*
 * Exposes the repository's LiveData list of RecordEntity rows for one job reference, which is
 * fixed when the instance is constructed.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import androidx.lifecycle.LiveData
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class GetRecordsLiveDataByReference(val jobReference: String) : KoinComponent {
    val jobRepository: JobRepository by inject()
    /**
     * Each call asks the repository again, so observers should keep the returned LiveData rather
     * than call build repeatedly.
     */
    fun build(): LiveData<List<RecordEntity>> {
        return jobRepository.getRecordsLiveDataByReference(jobReference)
    }
}
