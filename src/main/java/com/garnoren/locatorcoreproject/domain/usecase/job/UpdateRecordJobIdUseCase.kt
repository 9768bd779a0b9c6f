/*
 * Moves one record to another job by handing its id and the new job id to the repository, as a
 * Completable use case.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class UpdateRecordJobIdUseCase() : CompletableUseCase<UpdateRecordJobIdUseCase.Params, Unit>(), KoinComponent {
    open class Params(val pointId: Long, val jobId: Long) : CompletableUseCase.Params()

    private val jobRepository: JobRepository by inject()

    override fun build(): Completable {
        /**
         * Both ids pass through unchecked. A missing point or job is left for the repository to
         * report as an error on the Completable.
         */
        return jobRepository.updatePointJobId(
                params.pointId,
                params.jobId
        )
    }
}
