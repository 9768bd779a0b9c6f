/*
 * Looks up jobs by numeric id through JobRepository and turns each data-layer entity into a
 * JobModel. The result is emitted as a list through the streaming base class.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.usecase.UseCase
import io.reactivex.Observable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class GetJobByIdUseCase: UseCase<GetJobByIdUseCase.Params, List<JobModel>>(), KoinComponent {

    val jobRepository by inject<JobRepository>()

    /**
     * Each emitted list is mapped one element at a time, so an empty result becomes an empty list
     * rather than an error.
     */
    public override fun build(): Observable<List<JobModel>> =
            jobRepository.getJobById(params.jobId)
                    .toObservable()
                    .map { it.map { jobInfoEntity -> JobModel.fromDataLayerEntity(jobInfoEntity) } }


    class Params(val jobId: Long) : UseCase.Params()

}
