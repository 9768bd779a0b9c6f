/*
 * Looks up jobs by a string reference through JobRepository and turns each data-layer entity into
 * a JobModel. The result is emitted as a list through the streaming base class.
 */
package com.garnoren.locatorcoreproject.domain.usecase.job

import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.usecase.UseCase
import io.reactivex.Observable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class GetJobByReferenceUseCase: UseCase<GetJobByReferenceUseCase.Params, List<JobModel>>(), KoinComponent {

    val jobRepository by inject<JobRepository>()

    /**
     * Each emitted list is mapped one element at a time, so a reference that matches nothing gives
     * an empty list.
     */
    public override fun build(): Observable<List<JobModel>> =
            jobRepository.getJobByReference(params.jobReference)
                    .toObservable()
                    .map { it.map { jobInfoEntity -> JobModel.fromDataLayerEntity(jobInfoEntity) } }

    class Params(val jobReference: String) : UseCase.Params()
}
