/*
 * Hands out the job repository's paged source as a DataSource.Factory keyed by Int, from which a
 * paging list builds pages of JobModel.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import androidx.paging.DataSource
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.usecase.UseCase
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class GetPagedJobsUseCase : KoinComponent {

    class Params : UseCase.Params()

    /**
     * Koin resolves this lazily on first access, so a JobRepository binding must be registered
     * before build is called.
     */
    val jobRepository: JobRepository by inject()

    fun build(): DataSource.Factory<Int, JobModel> {
        return jobRepository.getPagedJobs()
    }
}
