/*
 * Reacts to a job-metadata JSON string by picking the utility colour from the metadata definition
 * file and storing it on the fragment. It then looks the job up by its reference, creating the job
 * first when none exists. Finally it observes the job's live data with the fragment's incomingData
 * observer. The colour is set before the lookup starts, so it is already in place when job data
 * arrives.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.app.Application

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.locatorcoreproject.core.utils.FileUtils
import com.garnoren.locatorcoreproject.domain.models.MetadataConfig
import com.garnoren.locatorcoreproject.domain.models.Settings
import com.garnoren.locatorcoreproject.domain.usecase.job.GetJobByReferenceUseCase

class JobMetadataObserver(private val fragment: ReceiveDataFragment) : Observer<String> {
	override fun onChanged(jsonString: String) {
		// Removes every observer this fragment has on jobMetadata, so later values do not start
		// the lookup again.
		fragment.viewModel.jobMetadata.removeObservers(fragment)
		val jsonObject = Settings.gson.fromJson(jsonString, JsonObject::class.java)
		// A missing utility_type falls back to index 0 in the definition's options.
		val utilityType = jsonObject.get("utility_type")?.asInt ?: 0
		val app: Application = fragment.requireActivity().application
		// Uses the first definition field with id utility_type and indexes its options by the
		// numeric type, so type 2 picks the third option's colour.
		val color = MetadataConfig.fromJsonConfig(FileUtils.loadFile("job_metadata_definition.json", app))
			.fields
			.filter { it.id == "utility_type" }
			.first()
			.options[utilityType]
			.color
		fragment.utilityColor = color
		val jobReference = Gson().fromJson(jsonString, JsonObject::class.java).get("job_reference")?.asString ?: ""
		val getJobByReferenceUseCase = GetJobByReferenceUseCase()
		getJobByReferenceUseCase.subscribe(GetJobByReferenceUseCase.Params(jobReference)) { list ->
			getJobByReferenceUseCase.clear()
			fragment.viewModel.jobData.value = ArrayList(list)
			// An empty result means no job has that reference, so the job is created from the JSON
			// and observation starts only in the creation callback.
			if (list.isEmpty()) {
				fragment.viewModel.createJob(jsonString, {
					fragment.viewModel.getJobLiveData(jobReference)
						.observe(fragment, fragment.incomingData)
				})
			} else {
				fragment.viewModel.getJobLiveData(jobReference)
					.observe(fragment, fragment.incomingData)
			}
		}
	}
}
