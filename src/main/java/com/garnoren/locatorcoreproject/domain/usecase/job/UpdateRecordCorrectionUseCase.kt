/*
 * Sends a latitude and longitude correction for one record to the repository as a Completable use
 * case. Params carries the record's id and both correction values. build forwards them as they
 * stand.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class UpdateRecordCorrectionUseCase() : CompletableUseCase<UpdateRecordCorrectionUseCase.Params, Unit>(),
        KoinComponent {
    /**
     * pointId picks the record to change. The two corrections are passed in the same order the
     * repository call declares them.
     */
    open class Params(val pointId: Long,
                      val latitudeCorrection: Double,
                      val longitudeCorrection: Double
    ) : CompletableUseCase.Params()

    private val jobRepository: JobRepository by inject()

    override fun build(): Completable {
        /**
         * The Completable signals only success or error, with no value, so callers learn nothing
         * about the stored result.
         */
        return jobRepository.updatePointCorrection(
                params.pointId,
                params.latitudeCorrection,
                params.longitudeCorrection
        )
    }
}
