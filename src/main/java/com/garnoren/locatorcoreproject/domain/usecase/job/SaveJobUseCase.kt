/*
 * Saves one JobModel through the injected repository as an RxJava use case, with the job supplied
 * through Params.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.usecase.UseCase
import io.reactivex.Observable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class SaveJobUseCase() : UseCase<SaveJobUseCase.Params, Long>(), KoinComponent {

    open class Params(val job: JobModel) : UseCase.Params()

    private val jobRepository: JobRepository by inject()

    override fun build(): Observable<Long> {
        /**
         * The domain JobModel is converted to its data-layer entity here, so the repository only
         * receives the data-layer type. The Observable emits whatever Long the repository returns.
         */
        return jobRepository.saveJob(JobModel.toDataLayerEntity(params.job))
    }
}
