/*
 * Deletes a point by its numeric id through the injected JobRepository. The deletion runs on the
 * Completable pipeline that the base class sets up.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class DeletePointUseCase:
    CompletableUseCase<DeletePointUseCase.Params, Unit>(), KoinComponent {

    private val jobRepository by inject<JobRepository>()

    /**
     * This reads params, so it only works once execute() has stored them. The repository is
     * resolved lazily on first use.
     */
    public override fun build(): Completable = jobRepository.deletePoint(params.pointId)

    open class Params(val pointId: Long) : CompletableUseCase.Params()
}
