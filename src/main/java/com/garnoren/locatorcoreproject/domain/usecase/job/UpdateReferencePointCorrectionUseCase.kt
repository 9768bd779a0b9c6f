/*
 * Updates a job's reference-point correction by passing a job reference, latitude and longitude
 * corrections, a reference point id and a part-of-job flag to the Koin-injected JobRepository,
 * whose Completable it returns.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class UpdateReferencePointCorrectionUseCase :
    CompletableUseCase<UpdateReferencePointCorrectionUseCase.Params, Unit>(), KoinComponent {

    private val jobRepository: JobRepository by inject()

    override fun build(): Completable {
        // All five values come from the params property inherited from CompletableUseCase and are
        // forwarded unchanged, in this order.
        return jobRepository.updateReferencePointCorrection(params.jobReference, params.latitudeCorrection,
            params.longitudeCorrection, params.referencePointId, params.referencePointPartOfJob)
    }

    /**
     * Only the id and the part-of-job flag are var, so they can be reassigned after construction.
     */
    open class Params(
        val jobReference: String,
        val latitudeCorrection: Double,
        val longitudeCorrection: Double,
        var referencePointId: Long,
        var referencePointPartOfJob: Boolean
    ) :
        CompletableUseCase.Params()
}
