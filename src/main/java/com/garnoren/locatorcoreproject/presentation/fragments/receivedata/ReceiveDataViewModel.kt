/*
 * Turns map-screen actions into a single stream of screen states, and keeps the job, its metadata
 * and its GPS choices at hand for the fragment. Each action type is mapped to a change by its own
 * stream, some after a job lookup or a database update on the io scheduler. The streams are
 * merged, folded into a state by the reducer in scan, and posted to the observable state. Job
 * creation and metadata loading run outside that stream and report through jobData, jobMetadata
 * and a callback. bindActions must run in init, before any action arrives, since it is the only
 * subscriber that turns actions into state.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.locatorcoreproject.core.mvi.BaseViewModel
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent
import com.garnoren.locatorcoreproject.core.utils.AttributeHelper
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.usecase.job.DeletePointUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.GetJobByIdUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.GetJobByReferenceUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.GetRecordsLiveDataByReference
import com.garnoren.locatorcoreproject.domain.usecase.job.SaveJobUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.UpdateRecordCorrectionUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.UpdateReferencePointCorrectionUseCase
import com.garnoren.locatorcoreproject.domain.usecase.metadata.GetMetadataUseCase
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * View model for the receive-data map screen; its state comes from the action pipeline built in
 * bindActions.
 */
@SuppressLint("CheckResult")
class ReceiveDataViewModel(
    app: Application
) : BaseViewModel<ReceiveDataAction, ReceiveDataState>(app) {

    /**
     * Seed value that scan folds every change into; the first posted state is built from it.
     */
    override val initialState = ReceiveDataState()



    /**
     * Jobs loaded after a new job is saved; the reference-correction stream later writes into its
     * first element in place.
     */
    val jobData = MutableLiveData<ArrayList<JobModel>>()
    val jobMetadata = MutableLiveData<String>()

    /**
     * Preference strings compared by resolveGpsCoordinates; the last three also pick the JSON keys
     * in parseGpsCoordinates.
     */
    val GPS_AUTOMATIC = "gps_automatic"
    val GPS_LOCATOR = "gps_locator"
    val GPS_PHONE = "gps_phone"
    val GPS_EXTERNAL = "gps_external"


    init {
        bindActions()
        // Starts the list empty rather than null, so firstOrNull on it returns null instead of
        // failing when no job has loaded yet.
        jobData.value = arrayListOf()
    }

    /**
     * Picks a coordinate by preference; automatic tries external, then locator, then phone, and
     * takes the first non-zero pair. Example: with automatic, external (0,0) and locator (51.1,
     * 17.0), the locator pair is returned. An unknown preference, or no usable pair, gives (0.00,
     * 0.00).
     */
    fun resolveGpsCoordinates(
        gpsPreference: String,
        data: JsonObject
    ): LatLng {

        if (gpsPreference == GPS_AUTOMATIC) {
            parseGpsCoordinates(GPS_EXTERNAL, data)?.let { return it }
            parseGpsCoordinates(GPS_LOCATOR, data)?.let { return it }
            parseGpsCoordinates(GPS_PHONE, data)?.let { return it }
        }


        if (gpsPreference == GPS_LOCATOR) {
            parseGpsCoordinates(GPS_LOCATOR, data)?.let { return it }
        }

        if (gpsPreference == GPS_PHONE) {
            parseGpsCoordinates(GPS_PHONE, data)?.let { return it }
        }

        if (gpsPreference == GPS_EXTERNAL) {
            parseGpsCoordinates(GPS_EXTERNAL, data)?.let { return it }
        }

        return LatLng(0.00, 0.00)
    }

    /**
     * Reads the lat/lon pair for one source and returns null when both are exactly 0.00, which the
     * caller treats as "no fix". A source string other than the three constants gives (0,0), not
     * null, so resolveGpsCoordinates would return it at once.
     */
    private fun parseGpsCoordinates(gpsSource: String, data: JsonObject): LatLng? {
        return when {
            gpsSource == GPS_LOCATOR -> {
                // Locator, phone and external data each use their own pair of keys in the same
                // JSON object.
                val lat = data.get("lat").asDouble
                val lon = data.get("lon").asDouble

                // Only an exact (0,0) pair is rejected; a point with just one zero axis is still
                // returned.
                if (lat == 0.00 && lon == 0.00) return null

                LatLng(lat, lon)
            }

            gpsSource == GPS_PHONE -> {
                val lat = data.get("phone_lat").asDouble
                val lon = data.get("phone_lon").asDouble

                if (lat == 0.00 && lon == 0.00) return null

                LatLng(lat, lon)
            }

            gpsSource == GPS_EXTERNAL -> {

                val lat = data.get("external_lat").asDouble
                val lon = data.get("external_lon").asDouble

                if (lat == 0.00 && lon == 0.00) return null

                LatLng(lat, lon)
            }

            else -> LatLng(0.00, 0.00)
        }
    }


    /**
     * Zeroes the shared phone coordinates kept in AttributeHelper.
     */
    fun invalidatePhoneGpsData() {
        AttributeHelper.phoneLat = 0.00
        AttributeHelper.phoneLon = 0.00
    }

    /**
     * Loads metadata once and publishes it to jobMetadata; on error it only logs, so jobMetadata
     * keeps its previous value.
     */
    fun getJobMetadata() {
        GetMetadataUseCase().build().subscribe(
            object : SingleObserver<String> {

                override fun onSubscribe(d: Disposable) {
                    // The subscription is kept in disposables with the view model's other
                    // subscriptions.
                    disposables += d
                }

                override fun onError(e: Throwable) {
                    Timber.d("Error during retrieving job metadata")
                }

                override fun onSuccess(t: String) {
                    jobMetadata.value = t
                }
            }
        )
    }


    /**
     * Makes sure a job exists for the job_reference in the metadata JSON. The caller's onNext runs
     * on both paths, but in the new-job path it runs before jobData is loaded.
     */
    fun createJob(
        metadata: String,
        onNext: (() -> Unit)
    ) {

        Timber.d("CREATION  - Job creation init ")
        val gson = Gson()
        // The metadata must be a JSON object with a string job_reference; the same value is read
        // again for the new JobModel.
        val jobReference = gson.fromJson(metadata, JsonObject::class.java)
            .get("job_reference").asString

        val getJobByReferenceUseCase = GetJobByReferenceUseCase()
        val getJobByIdUseCase = GetJobByIdUseCase()

        getJobByReferenceUseCase.subscribe(
            GetJobByReferenceUseCase.Params(jobReference),
            onNext = { jobs->
                if(jobs.isEmpty()){
                    // No job for this reference yet, so a new one is saved with zero reference
                    // corrections; the id it returns is then used to load the saved job into
                    // jobData.
                    SaveJobUseCase().subscribe(
                        SaveJobUseCase.Params(
                            JobModel(
                                null,
                                gson.fromJson(metadata, JsonObject::class.java)
                                    .get("job_reference").asString,
                                metadata,
                                0.0,
                                0.0,
                                -1L,
                                false
                            )
                        ),
                        onNext = { id->
                            onNext()
                            getJobByReferenceUseCase.clear()
                            getJobByIdUseCase.subscribe(
                                GetJobByIdUseCase.Params(id),
                                onNext = { jobEntities->
                                    jobData.value = ArrayList(jobEntities)
                                }
                            )
                        }
                    )
                }else{
                    // The job already exists; jobData is not reloaded and the lookup subscription
                    // is cleared.
                    onNext()
                    getJobByReferenceUseCase.clear()
                }
            }
        )
    }

    /**
     * Builds a new records LiveData for the reference on each call, so callers should observe one
     * result rather than call it repeatedly.
     */
    fun getJobLiveData(jobReference: String): LiveData<List<RecordEntity>>{
        return GetRecordsLiveDataByReference(jobReference).build()
    }


    /**
     * Wires every action type to a change and folds the changes into states; called once from
     * init.
     */
    private fun bindActions() {


            // On Init, reads the stored reference correction of the current job. switchMap drops a
            // lookup still in flight when a newer Init arrives.
            val initialCorrectionChanges = actions
                .ofType<ReceiveDataAction.Init>()
                .switchMap {

                    // A new use case per Init; its params are set in the next step before build,
                    // and it is cleared once its first result is taken.
                    val getJobByReferenceUseCase = GetJobByReferenceUseCase()
                    GetMetadataUseCase().build()
                        .toObservable()
                        .map {
                            // Metadata without a job reference looks up "", as the map's job
                            // lookup does, rather than ending the state stream.
                            Gson().fromJson(it, JsonObject::class.java)
                                .get("job_reference")
                                ?.asString ?: ""
                        }
                        .flatMap {
                            Timber.d("test1 = %s", it)
                            getJobByReferenceUseCase.params = GetJobByReferenceUseCase.Params(it)
                            // take(1) keeps only the first job list, so the chain emits one change
                            // and completes.
                            getJobByReferenceUseCase.build().take(1)
                        }
                        .flatMap {
                            getJobByReferenceUseCase.clear()
                            // Only the first job matching the reference is used; with none, both
                            // corrections fall back to 0.0.
                            val model = if (it.isNotEmpty()) {
                                it.firstOrNull()
                            } else {
                                null
                            }
                            val lat: Double
                            val lon: Double
                            if (model != null) {
                                lat = model.referenceLatCorrection
                                lon = model.referenceLonCorrection
                            } else {
                                lat = 0.0
                                lon = 0.0
                            }
                            Observable.just(
                                ReceiveDataChange.InitPerformed(
                                    lat,
                                    lon
                                )
                            )
                        }
                        .subscribeOn(Schedulers.io())
                }
                .map {
                    // Init results are re-wrapped as ReferencePointCorrection, not InitPerformed,
                    // so on start the reducer also hides the bottom sheet, clears the original,
                    // corrected and selected points, and fires redrawDataRequested.
                    ReceiveDataChange.ReferencePointCorrection(
                        it.initLatCorrection,
                        it.initLonCorrection
                    )
                }



        // Opening point selection needs no data; the change object is emitted as is.
        val originalPointSelection = actions
            .ofType<ReceiveDataAction.OpenOriginalPointSelection>()
            .switchMap {
                Observable.just(ReceiveDataChange.OriginalPointSelectionOpened)
                    .subscribeOn(Schedulers.io())
            }
            .map { ReceiveDataChange.OriginalPointSelectionOpened }


        // Picking the original point moves the bottom sheet on to corrected-point selection in the
        // reducer.
        val originalPointSelectionResult = actions
            .ofType<ReceiveDataAction.SelectOriginalPoint>()
            .map { ReceiveDataChange.OriginalPointSelected(it.point) }
            .subscribeOn(Schedulers.io())


        // Picking the corrected point leads the reducer to the confirm step with both points in
        // the state.
        val correctedPointSelectionResult = actions
            .ofType<ReceiveDataAction.SelectCorrectedPoint>()
            .map { ReceiveDataChange.CorrectedPointSelected(it.point) }
            .subscribeOn(Schedulers.io())


        val pointSelectionResult = actions
            .ofType<ReceiveDataAction.SelectPoint>()
            .map { ReceiveDataChange.PointSelected(it.point) }
            .subscribeOn(Schedulers.io())


        val markerOptionsRequest = actions
            .ofType<ReceiveDataAction.OpenMarkerOptions>()
            .map { ReceiveDataChange.MarkerOptionsOpened(it.point) }
            .subscribeOn(Schedulers.io())




        // Applies a reference-point correction. It looks up the current job in the same way as
        // Init, adds the original-to-corrected offset to the stored correction, stores it, and
        // emits the new totals. switchMap drops the lookup of an earlier action still in flight.
        val referencePointCorrection = actions
            .ofType<ReceiveDataAction.ApplyReferencePointCorrection>()
            .switchMap { action ->

                val getJobByReferenceUseCase = GetJobByReferenceUseCase()
                GetMetadataUseCase().build()
                    .toObservable()
                    .map {
                        Gson().fromJson(it, JsonObject::class.java)
                            .get("job_reference")
                            ?.asString ?: ""
                    }.flatMap {
                        Timber.d("test1 = %s", it)
                        getJobByReferenceUseCase.params = GetJobByReferenceUseCase.Params(it)
                        getJobByReferenceUseCase.build().take(1)
                    }
                    .flatMap {
                        getJobByReferenceUseCase.clear()
                         val model = if (it.isNotEmpty()) {
                             Timber.d("test1 = not empty list")
                             it.firstOrNull()
                         } else {
                             null
                         }
                        val lat: Double
                        val lon: Double
                        if (model != null) {
                            val latCorrection = model.referenceLatCorrection
                            val lonCorrection = model.referenceLonCorrection
                            val updateReferencePointCorrectionUseCase =
                                UpdateReferencePointCorrectionUseCase()
                            // Shift the stored correction by the offset between the original and the corrected point
                            lat = latCorrection + (action.originalPoint.latitude - action.correctedPoint.latitude)
                            lon = lonCorrection + (action.originalPoint.longitude - action.correctedPoint.longitude)
                            // The update runs on its own and is not awaited; the state change is
                            // emitted whatever the outcome, and a failure is only logged.
                            updateReferencePointCorrectionUseCase.execute(
                            object : DisposableCompletableObserver() {
                                override fun onComplete() {
                                    Timber.d("Reference point succesfully updated")
                                }

                                override fun onError(e: Throwable) {
                                    Timber.d("Updating reference point failed")
                                }
                            }, UpdateReferencePointCorrectionUseCase.Params(
                                jobReference = model.reference,
                                latitudeCorrection = lat,
                                longitudeCorrection = lon,
                                referencePointId = action.originalPointId,
                                referencePointPartOfJob = action.isPartOfJob
                            )
                            )
                        } else {
                            // No job for the reference: corrections reset to 0.0 and nothing is
                            // stored.
                            lat = 0.0
                            lon = 0.0
                        }
                        // Mutates the first loaded job in place without setting a new value, so
                        // jobData observers are not notified of this change.
                        this.jobData.value?.firstOrNull()?.referencePointId = action.originalPointId
                        this.jobData.value?.firstOrNull()?.referencePointPartOfJob = action.isPartOfJob
                        Observable.just(ReceiveDataChange.ReferencePointCorrection(lat, lon))
                    }
                    .subscribeOn(Schedulers.io())
            }
            .map { ReceiveDataChange.ReferencePointCorrection(it.latCorrection, it.lonCorrection) }




        // Stores the moved point's corrections and emits a change at once, without waiting for the
        // update to finish; errors are only logged.
        val singlePointCorrectionApplied = actions
            .ofType<ReceiveDataAction.ApplySinglePointCorrection>()
            .switchMap { action ->
                UpdateRecordCorrectionUseCase().execute(
                    object : DisposableCompletableObserver() {
                        override fun onComplete() {
                            Timber.d("Point moved")
                        }

                        override fun onError(e: Throwable) {
                            Timber.d("Error during moving point action - %s", e)
                        }
                    },
                    UpdateRecordCorrectionUseCase.Params(
                        pointId = action.point.id,
                        latitudeCorrection = action.point.latCorrection,
                        longitudeCorrection = action.point.lonCorrection
                    )
                )
                // The change carries only the point id; the reducer just hides the sheet and
                // re-enables selection.
                Observable.just(ReceiveDataChange.SinglePointCorrection(action.point.id))
                    .subscribeOn(Schedulers.io())
            }
            .map { ReceiveDataChange.SinglePointCorrection(it.pointId) }




        // Unlike most streams here, this one and the next emit the change from switchMap with no
        // trailing map.
        val markerEditReferencePoint = actions
            .ofType<ReceiveDataAction.OpenEditReferencePointSelection>()
            .switchMap {
                Observable.just(ReceiveDataChange.EditReferencePointSelectionOpened)
                    .subscribeOn(Schedulers.io())
            }

        val bottomSheetCloseRequest = actions
            .ofType<ReceiveDataAction.CloseBottomSheet>()
            .switchMap {
                Observable.just(ReceiveDataChange.BottomSheetClosed)
                    .subscribeOn(Schedulers.io())
            }

        // The actual deletion happens in the reducer when this change is folded, not here.
        val pointDeletionRequest = actions
            .ofType<ReceiveDataAction.DeletePoint>()
            .map { ReceiveDataChange.PointDeleted(it.point) }
            .subscribeOn(Schedulers.io())


        val measurementDistanceRequest = actions
            .ofType<ReceiveDataAction.OpenDistanceMeasurement>()
            .map { ReceiveDataChange.DistanceMeasurementOpened(it.point) }
            .subscribeOn(Schedulers.io())


        val measurementRadiusIntent = actions
            .ofType<ReceiveDataAction.OpenRadiusMeasurement>()
            .map { ReceiveDataChange.RadiusMeasurementOpened(it.point) }
            .subscribeOn(Schedulers.io())


        val movePointMenuOpenIntent = actions
            .ofType<ReceiveDataAction.OpenMovePointMenu>()
            .map {ReceiveDataChange.MovePointMenuOpened(it.point)}
            .subscribeOn(Schedulers.io())

        // No scheduler switch here; the change is made on the thread that sent the action.
        val centerUserIntent = actions
            .ofType<ReceiveDataAction.CenterUserRequested>()
            .map { ReceiveDataChange.UserCentered }

        val mapTypeIntent = actions
            .ofType<ReceiveDataAction.ChangeMapType>()
            .map { ReceiveDataChange.MapTypeChanged(it.mapType) }
            .subscribeOn(Schedulers.io())


        // Merges all sixteen change streams; a concurrency limit of 100 lets every source stay
        // subscribed at once, with a prefetch of 100 per source.
        disposables += Observable.merge(
            listOf(
                 initialCorrectionChanges,
                 originalPointSelection,
                 markerEditReferencePoint,
                 bottomSheetCloseRequest,
                 originalPointSelectionResult,
                 correctedPointSelectionResult,
                 pointSelectionResult,
                 referencePointCorrection,
                 markerOptionsRequest,
                 pointDeletionRequest,
                 measurementDistanceRequest,
                 measurementRadiusIntent,
                 centerUserIntent,
                 mapTypeIntent,
                 movePointMenuOpenIntent,
                 singlePointCorrectionApplied
            ),
            100,
            100
        )
            .scan(initialState) { state: ReceiveDataState, change: ReceiveDataChange ->
                when (change) {

                    is ReceiveDataChange.InitPerformed -> {
                        // Sets only the two corrections and leaves the bottom sheet and points as
                        // they were.
                        state.copy(
                            referenceLatCorrection = change.initLatCorrection,
                            referenceLonCorrection = change.initLonCorrection
                        )
                    }

                    is ReceiveDataChange.PointSelected -> {
                        state.copy(selectedPoint = change.selectedPoint)
                    }

                    is ReceiveDataChange.OriginalPointSelectionOpened -> {
                        // Enters the first step of reference correction and turns map point
                        // selection on.
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.SELECT_ORIGINAL_POINT,
                            isPointSelectionActive = true
                        )
                    }

                    is ReceiveDataChange.EditReferencePointSelectionOpened -> {
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.EDIT_REFERENCE_POINT
                        )
                    }

                    is ReceiveDataChange.OriginalPointSelected -> {
                        // Stores the original point and turns selection off until the sheet moves
                        // on.
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.SELECT_CORRECTED_POINT,
                            originalPoint = change.originalPoint,
                            isPointSelectionActive = false
                        )
                    }

                    ReceiveDataChange.CorrectedPointSelectionOpened -> {
                        // Changes only the selection flag; the mode and points stay as they are.
                        state.copy(isPointSelectionActive = false)
                    }

                    ReceiveDataChange.ConfirmReferencePointSelectionOpened -> {
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.CONFIRM_REFERENCE_POINT,
                            isPointSelectionActive = true
                        )
                    }

                    is ReceiveDataChange.CorrectedPointSelected -> {
                        // Both points are now known, so the sheet asks for confirmation and
                        // selection is on again.
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.CONFIRM_REFERENCE_POINT,
                            correctedPoint = change.correctedPoint,
                            isPointSelectionActive = true
                        )
                    }

                    is ReceiveDataChange.BottomSheetClosed -> {
                        // Closing resets every picked point and the mode, so a new correction
                        // starts from the first step.
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.HIDDEN,
                            originalPoint = null,
                            correctedPoint = null,
                            selectedPoint = null,
                            isPointSelectionActive = true
                        )
                    }

                    is ReceiveDataChange.ReferencePointCorrection -> {
                        // A new event object, already posted with true, is put in the state so the
                        // view can redraw the data with the new corrections.
                        val redrawEvent = SingleLiveEvent<Boolean>().apply {
                            postValue(true)
                        }
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.HIDDEN,
                            originalPoint = null,
                            correctedPoint = null,
                            selectedPoint = null,
                            referenceLatCorrection = change.latCorrection,
                            referenceLonCorrection = change.lonCorrection,
                            redrawDataRequested = redrawEvent
                        )
                    }


                    is ReceiveDataChange.SinglePointCorrection -> {
                        // Hides the sheet after a move; the point's new position itself is not
                        // kept in the state.
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.HIDDEN,
                            isPointSelectionActive = true
                        )
                    }

                    is ReceiveDataChange.MarkerOptionsOpened -> {
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.MARKER_OPTIONS,
                            selectedPoint = change.point
                        )
                    }

                    is ReceiveDataChange.PointDeleted -> {

                        // The delete is started from inside the reducer, once per PointDeleted
                        // change folded; a null point skips the delete but still hides the sheet.
                        change.point?.let {
                            DeletePointUseCase().execute(
                                DeletePointObserver(),
                                DeletePointUseCase.Params(pointId = it.id)
                            )
                        }
                        // The deleted point is not kept; both selectedPoint and deletedPoint are
                        // cleared.
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.HIDDEN,
                            selectedPoint = null,
                            deletedPoint = null
                        )
                    }

                    is ReceiveDataChange.DistanceMeasurementOpened -> {
                        // Distance measuring keeps its start in distanceStartPoint, while radius
                        // measuring below reuses selectedPoint.
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.MEASURE_DISTANCE,
                            distanceStartPoint = change.point
                        )
                    }

                    is ReceiveDataChange.RadiusMeasurementOpened -> {
                        state.copy(
                            bottomSheetMode = ReceiveDataFragment.BottomSheetMode.MEASURE_RADIUS,
                            selectedPoint = change.point
                        )
                    }

                    is ReceiveDataChange.MovePointMenuOpened -> {
                        // Keeps the point being moved and turns selection off while the move menu
                        // is open.
                        state.copy(bottomSheetMode = ReceiveDataFragment.BottomSheetMode.MOVE_POINT,
                        movedPoint = change.point,
                        isPointSelectionActive = false)
                    }

                    ReceiveDataChange.UserCentered -> {
                        // A new event object, already posted with true, asks the view to center on
                        // the user.
                        val centerEvent = SingleLiveEvent<Boolean>().apply {
                            postValue(true)
                        }
                        state.copy(
                            centerUserRequested = centerEvent
                        )
                    }

                    is ReceiveDataChange.MapTypeChanged -> {
                        state.copy(
                            mapType = change.type
                        )
                    }
                }
            }
            .distinctUntilChanged()
            .subscribe(
                state::postValue,
                { Timber.e(it, "Survey map state failed") }
            )
    }

    /**
     * Observer for one point deletion; a new instance is made for each delete and it only logs the
     * result.
     */
    inner class DeletePointObserver : DisposableCompletableObserver() {
        override fun onComplete() {
            Timber.d("Point deleted")
        }

        override fun onError(e: Throwable) {
            Timber.d("Error during deletion of point")
        }
    }

}
