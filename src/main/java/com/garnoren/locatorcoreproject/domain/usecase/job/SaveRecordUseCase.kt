/*
 * Saves one RecordEntity through the injected repository as an RxJava use case, with the record
 * supplied through Params.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.usecase.UseCase
import io.reactivex.Observable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class SaveRecordUseCase() : UseCase<SaveRecordUseCase.Params, Long>(), KoinComponent {

    open class Params(val record: RecordEntity) : UseCase.Params()

    private val jobRepository: JobRepository by inject()

    override fun build(): Observable<Long> {
        /**
         * Unlike SaveJobUseCase, the record is already a data-layer entity and is passed on with
         * no conversion. params must be set before build runs.
         */
        return jobRepository.saveRecord(params.record)
    }
}
