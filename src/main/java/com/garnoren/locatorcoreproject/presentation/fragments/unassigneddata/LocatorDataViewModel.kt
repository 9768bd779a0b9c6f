/*
 * Keeps a screen's navigation state and makes sure a job with the reference "Unassigned data"
 * exists. The CreateNewJob and BackToHomescreen actions from the inherited actions stream become
 * changes, which are merged and folded by the reducer into LocatorDataState and posted to state.
 * Separately, initUnassignedJob looks up that job and, when it is found or created, sets
 * unassignedJobCreated to true.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.mvi.BaseViewModel
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.usecase.job.GetJobByReferenceUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.SaveJobUseCase
import com.garnoren.locatorcoreproject.domain.usecase.metadata.SaveMetadataUseCase

import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class LocatorDataViewModel(app: Application): BaseViewModel<LocatorDataAction, LocatorDataState>(app) {

    override val initialState = LocatorDataState()
    val selectedItems = MutableLiveData<MutableSet<Long>>()
    var jobPagedList = MutableLiveData<LiveData<PagedList<RecordEntity>>>()
    var unassignedJobCreated = MutableLiveData<Boolean>()
    var oldRecordIds = MutableLiveData<ArrayList<Long>>()

    /**
     * A new SingleLiveEvent is built for every change and given the destination id, so each action
     * brings its own navigation event; copy keeps all other state fields as they were.
     */
    private val reducer = { state: LocatorDataState, change: LocatorDataChange ->
        val navEvent = SingleLiveEvent<Int>()
        when (change){
            is LocatorDataChange.NewJobScreenOpened -> {
                navEvent.postValue(R.id.newJobFragment)
            }
            is LocatorDataChange.HomeScreenOpened -> {
                navEvent.postValue(R.id.homescreenFragment)
            }
        }
        state.copy(
            navEvent = navEvent
        )
    }

    /**
     * selectedItems starts as an empty set before anything else runs; the action pipeline is wired
     * before the job lookup starts.
     */
    init {
        selectedItems.value = mutableSetOf()
        bindActions()
        initUnassignedJob()
    }

    fun initUnassignedJob(){
            val getJobByReferenceUseCase = GetJobByReferenceUseCase()
            getJobByReferenceUseCase.subscribe(GetJobByReferenceUseCase.Params("Unassigned data")){
                getJobByReferenceUseCase.clear()
                // An empty result means no job has this reference yet. The metadata is saved
                // first, and the job is saved only inside that save's callback, which keeps the
                // two writes in order.
                if(it.isEmpty()){

                    // save metadata for the unassigned job reference
                    val map = HashMap<String, String>()
                    map["job_reference"] = "Unassigned data"
                    val metadataJson = JSONObject(map).toString()
                    SaveMetadataUseCase(metadataJson).build().subscribe {
                        // save new 'Unassigned Data' empty job
                        val saveJobUseCase= SaveJobUseCase()
                        val saveJobModelMap = HashMap<String, String>()
                        saveJobModelMap["job_reference"] = "Unassigned data"
                        // The job's details JSON holds job_reference and a utility_type of "0".
                        saveJobModelMap["utility_type"] = 0.toString()
                        val saveJobModel = JobModel(
                            null,
                            "Unassigned data",
                            JSONObject(saveJobModelMap).toString(),
                            0.0,
                            0.0,
                            -1L,
                            false)
                        saveJobUseCase.subscribe(SaveJobUseCase.Params(job = saveJobModel)){
                            // The flag is set only after the job save reports back.
                            unassignedJobCreated.value = true
                        }

                    }

                }else{
                    // The flag is set only if the first match has a databaseId. The metadata for
                    // the reference is saved again, with an empty callback.
                    if (it.firstOrNull()?.databaseId != null) {
                        unassignedJobCreated.value = true

                        val map = HashMap<String, String>()
                        map["job_reference"] = "Unassigned data"
                        val metadataJson = JSONObject(map).toString()
                        SaveMetadataUseCase(metadataJson).build().subscribe {

                        }

                    }
                }
            }

    }

    private fun bindActions(){
        // Each action becomes exactly one change, emitted on the io scheduler.
        val newJobFlow = actions.ofType(LocatorDataAction.CreateNewJob::class.java).switchMap {
            Observable.just(LocatorDataChange.NewJobScreenOpened).subscribeOn(Schedulers.io())
        }
        val backToHomescreenFlow = actions.ofType(LocatorDataAction.BackToHomescreen::class.java).switchMap {
            Observable.just(LocatorDataChange.HomeScreenOpened).subscribeOn(Schedulers.io())
        }
        // Only two sources are merged, with maxConcurrency 100 and bufferSize 100.
        val allFlow = Observable.merge(listOf(newJobFlow, backToHomescreenFlow), 100, 100)
        // scan first emits initialState, then one new state per change. distinctUntilChanged drops
        // a state equal to the one before it. Errors reach an empty handler, and the subscription
        // is held in disposables.
        disposables += allFlow
            .scan(initialState, reducer)
            .distinctUntilChanged()
            .subscribe({
                // postValue is used because emissions may arrive on an io thread.
                state.postValue(it)
            }, {

            })
    }
}
