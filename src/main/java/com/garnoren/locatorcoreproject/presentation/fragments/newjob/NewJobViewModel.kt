/*
 * Feeds OpenReceiveDataScreen actions through an Rx pipeline set up in init: each action becomes a
 * change, the reducer folds changes into NewJobState starting from initialState, and each
 * resulting state is posted. Separately, saveRecords saves a job built from metadata JSON and
 * moves records to it, and saveJobMetadata serializes a map for storage.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.newjob

import android.app.Application

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.mvi.BaseViewModel
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.usecase.job.SaveJobUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.UpdateRecordJobIdUseCase
import com.garnoren.locatorcoreproject.domain.usecase.metadata.SaveMetadataUseCase

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import timber.log.Timber

class NewJobViewModel(app: Application): BaseViewModel<NewJobAction, NewJobState>(app) {
    override val initialState = NewJobState()

    var barcodeResult : SingleLiveEvent<String> = SingleLiveEvent()

    /**
     * Each change gets a fresh navigation event, and the preview flag falls back to false unless
     * the change carries it.
     */
    private val reducer: (NewJobState, NewJobChange) -> NewJobState = { state, changes ->
        val nav = SingleLiveEvent<Int>()
        var previewModeOnly = false
        when (changes) {
            is NewJobChange.ReceiveDataScreenOpened -> {
                nav.postValue(R.id.receiveDataFragment)
                previewModeOnly = changes.previewModeOnly
            }
        }
        state.copy(navEvent= nav, mapPreviewModeOnly = previewModeOnly)
    }

    init {
        bindActions()
    }

    private fun bindActions() {
        // switchMap drops a still-pending emission when a newer open action arrives; each action
        // yields one change on the io scheduler.
        val receiveDataScreenOpened = actions.ofType(NewJobAction.OpenReceiveDataScreen::class.java).switchMap {action ->
            Observable.just(NewJobChange.ReceiveDataScreenOpened(action.previewModeOnly)).subscribeOn(Schedulers.io())
        }
        // Both the concurrency and buffer limits are 100, and only one stream is merged.
        val allChanges = Observable.merge(listOf(
            receiveDataScreenOpened
        ), 100, 100)
        // scan emits initialState first, then one reduced state per change; distinctUntilChanged
        // skips any state equal to the previous one.
        disposables += allChanges
            .scan(initialState, reducer)
            .distinctUntilChanged()
            .subscribe(state::postValue, {})
    }

    /**
     * Saves a job built from the metadata and assigns the given records to it
     */
    fun saveRecords(metadata : String, points : ArrayList<Long>){
        val gson = Gson()
        // Malformed metadata JSON or a missing job_reference throws here, before anything is
        // saved. Once the save yields jobId, each point is updated separately, so an empty list
        // saves the job alone.
        SaveJobUseCase().subscribe(SaveJobUseCase.Params(JobModel(null, gson.fromJson(metadata, JsonObject::class.java).get("job_reference").asString, metadata, 0.0, 0.0, -1L, false))) { jobId ->
            points.forEach {point->
                UpdateRecordJobIdUseCase().execute(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        Timber.d("Point updated")
                        //successfully updated
                    }

                    // Failures are only logged, and the other points still update.
                    override fun onError(e: Throwable) {
                        Timber.d("Point update failed %s", e.localizedMessage)
                        //tried to updated
                    }
                },UpdateRecordJobIdUseCase.Params(point,jobId))
            }
        }
    }

    /**
     * Save metadata
     */
    fun saveJobMetadata(data: Map<String, String>): Completable {
        Timber.d("JobEntity metadata - %s", JSONObject(data))
        // Nothing here subscribes to the returned Completable.
        val json =  JSONObject(data).toString()
        return SaveMetadataUseCase(json).build()
    }
}
