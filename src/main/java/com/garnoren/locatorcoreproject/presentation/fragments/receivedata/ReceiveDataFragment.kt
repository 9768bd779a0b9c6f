/*
 * Shows received survey points on a Google map and runs a bottom sheet through point selection,
 * reference-point correction, moving a point, and distance and radius measurement. Record lists
 * arrive through incomingData, which turns them into LocatorPoint values in locatorPoints and
 * calls drawMapData to rebuild the markers and a connecting line, shifted by the stored
 * corrections. ReceiveDataViewModel state is drawn by renderFragmentState and
 * renderBottomSheetMode, while ActivityViewModel state switches phone tracking and map locking.
 * Marker taps go through onMarkerSelected, which turns them into actions according to the current
 * bottom sheet mode, so the map and the view model feed each other in a loop. The MapView and
 * location updates are started and stopped from the fragment's lifecycle callbacks.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.locatorcoreproject.BuildConfig
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.AttributeHelper
import com.garnoren.locatorcoreproject.core.utils.DistanceUtils
import com.garnoren.locatorcoreproject.core.utils.GpsSourceUtil
import com.garnoren.locatorcoreproject.core.utils.bitmapDescriptorFromVector
import com.garnoren.locatorcoreproject.core.utils.showMultichoiceDialog
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.LocatorPoint
import com.garnoren.locatorcoreproject.presentation.activity.ActivityAction
import com.garnoren.locatorcoreproject.presentation.activity.ActivityState
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

import timber.log.Timber

@RuntimePermissions
class ReceiveDataFragment : Fragment(), OnMapReadyCallback {

    /**
     * The inflated layout. getView returns it rather than the FrameLayout wrapper built in
     * onCreateView, so every requireView lookup searches this layout. It must be assigned in
     * onCreateView before any view lookup runs.
     */
    lateinit var rootView: View

    lateinit var viewModel: ReceiveDataViewModel
    /**
     * Obtained from requireActivity, so tracking, map lock and reference-point selection state are
     * shared between the host activity and this fragment.
     */
    lateinit private var activityViewModel: ActivityViewModel

    lateinit private var fusedLocationClient: FusedLocationProviderClient
    /**
     * Holds the callback currently registered with fusedLocationClient. The same instance is
     * passed to removeLocationUpdates, which is how requestLocationUpdates and onPause unregister
     * it.
     */
    var locationCallback: LocationCallback? = null

    private var bottomSheet: BottomSheetBehavior<FrameLayout>? = null

    /**
     * These are indices into the map type dialog, whose rows are Hybrid, Terrain, Satellite and
     * Roads in that order. renderSelectMapType maps them to GoogleMap types, and index 3 falls
     * into the else branch, which gives MAP_TYPE_NORMAL.
     */
    private val MAP_TERRAIN = 1
    private val MAP_SATELLITE = 2
    private var MAP_HYBRID = 0
    private val MAP_ROADS = 3

    private var userLocationMarker: Marker? = null
    /**
     * Pairs each record id with its drawn marker; drawMapData rebuilds the list on each redraw.
     * Marker positions are the corrected positions, and most lookups find a marker by exact
     * equality with a LatLng from state, so state points must carry the same corrected coordinates
     * to match.
     */
    private val points = arrayListOf<Pair<Long, Marker?>>()
    /**
     * Polylines drawn by drawMapData. They are removed and cleared together with points on each
     * redraw.
     */
    private val lines = arrayListOf<Polyline>()

    /**
     * Color for markers, lines and overlays, in a form Color.parseColor accepts. The exact value
     * #FFFFFF selects the vector default marker in drawMapData; any other value selects a
     * hue-tinted default marker.
     */
    var utilityColor = "#FFFFFF"

    /**
     * Record id plus the X-shaped marker that stands for the chosen original point. The point's
     * own marker is hidden while this one is shown.
     */
    private var originalPointMarker: Pair<Long, Marker?>? = null
    private var distanceLine: Polyline? = null

    /**
     * Points from the last record list, with their uncorrected positions and per-point
     * corrections. drawMapData derives the drawn positions from these on every redraw.
     */
    val locatorPoints = arrayListOf<LocatorPoint>()

    /**
     * Crosshair that follows the camera target while the corrected point is being chosen.
     */
    var correctedPointMarker: Marker? = null

    /**
     * Step in degrees for one arrow press in moveCamera. For example, latitude 45.0 nudged TOP
     * becomes 45.000001.
     */
    val pointCorrectionOffset = 1e-6
    /**
     * Last zoom seen by the camera move listener set in onMapReady. It stays at 18 until the
     * camera first moves.
     */
    var cameraZoom = 18f
    val defaultZoom = 18f
    /**
     * zoomToLocation zooms in to defaultZoom only when the current zoom is below this value. At or
     * above it, the current zoom is kept.
     */
    val zoomThreshold = 14f
    /**
     * Only one radius circle is kept; drawRadiusCircle removes the previous one before drawing a
     * new one.
     */
    private var radiusCircle: Circle? = null
    private lateinit var mapView: MapView
    var googleMap: GoogleMap? = null
    /**
     * Star marker drawn over the selected point while the point's own marker is hidden; see
     * showAsHighlightedPoint.
     */
    private var highlightedPointMarker: Marker? = null
    /**
     * Crosshair used in MOVE_POINT mode. It follows the camera target as the map is dragged.
     */
    var movedPointMarker: Marker? = null
    var sharedPrefs: SharedPreferences? = null

    /**
     * Returning rootView instead of the wrapper makes requireView and view yield the inflated
     * layout. Before onCreateView has run, rootView is uninitialized and this call throws.
     */
    override fun getView(): View? = rootView

    /**
     * Arrow direction for moveCamera: TOP and BOTTOM change latitude, while LEFT and RIGHT change
     * longitude.
     */
    enum class Direction {
        TOP, BOTTOM, LEFT, RIGHT
    }

    /**
     * Restarts the MapView and the location updates that onPause stops, and recenters on the user
     * marker when tracking is enabled.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // The wrapper calls requestLocationUpdates directly when ACCESS_FINE_LOCATION is already
        // granted; otherwise it asks for the permission.
        this@ReceiveDataFragment.requestLocationUpdatesWithPermissionCheck()
        if (activityViewModel.observableState.value?.isTrackingEnabled == true) {
            // Does nothing until a user marker has been drawn by the first location fix.
            renderCenterUser()
        }
    }

    /**
     * Inflates the layout, starts the MapView and map loading, and gets both view models. It then
     * dispatches StopTracking when the navigation argument asks for preview-only mode, and
     * StartTracking otherwise. The returned view is a FrameLayout around rootView whose touch
     * override passes every event on unchanged.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Read by incomingData to choose the GPS source for each record.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        rootView = inflater.inflate(R.layout.fragment_receive_data, container, false)
        mapView = rootView.findViewById<MapView>(R.id.map)
        // The MapView does not follow the fragment lifecycle by itself. onCreate is forwarded here;
        // onResume, onPause and onDestroyView forward the rest so the map renders and is released.
        mapView.onCreate(savedInstanceState)
        // onMapReady runs later, so googleMap stays null until then, and every map call in this
        // class goes through a null check.
        mapView.getMapAsync(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context as Activity)

        // Scoped to this fragment, so its state lives as long as the fragment rather than the
        // activity.
        viewModel = ViewModelProviders.of(this).get(ReceiveDataViewModel::class.java)
        activityViewModel = ViewModelProviders.of(requireActivity()).get(ActivityViewModel::class.java)

        bottomSheet = BottomSheetBehavior.from(rootView.findViewById(R.id.bottom_sheet))

        arguments?.let {
            val args = ReceiveDataFragmentArgs.fromBundle(it)
            if (args.previewModeOnly) {
                activityViewModel.dispatch(ActivityAction.StopTracking)
            } else {
                activityViewModel.dispatch(ActivityAction.StartTracking)
            }
        }

        return object : FrameLayout(requireContext()) {
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                    }
                }
                return super.dispatchTouchEvent(ev)
            }
        }.apply {
            addView(this@ReceiveDataFragment.rootView)
        }
    }

    /**
     * Wires the bottom-sheet buttons, starts job metadata loading and subscribes both render
     * methods. State subscriptions use viewLifecycleOwner and so end with the view. The
     * jobMetadata observers use the fragment as owner and are removed in onPause.
     */
    @SuppressLint("MissingPermission", "ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        googleMap?.clear()
        viewModel.dispatch(ReceiveDataAction.Init)

        requireView().findViewById<ImageView>(R.id.ivCloseBottomSheet).setOnClickListener {
            viewModel.dispatch(ReceiveDataAction.CloseBottomSheet)
        }
        // Builds the correction from the ids of all current points, the X and crosshair marker
        // positions, and the checkbox. A missing marker gives LatLng(0.0, 0.0), and an original
        // marker whose id is not in locatorPoints gives originalPointId -1. The toast is shown
        // right after the dispatch, regardless of what the view model then does.
        requireView().findViewById<MaterialButton>(R.id.bConfirm).setOnClickListener {
            viewModel.observableState.value?.also {
                Timber.d("output 1 : %s 2 : %s", requireView().findViewById<CheckBox>(R.id.cbIncludeOriginalPointInSurvey)?.isChecked
                        ?: false, requireView().findViewById<CheckBox>(R.id.cbIncludeOriginalPointInSurvey)?.isChecked)
                viewModel.dispatch(ReceiveDataAction.ApplyReferencePointCorrection(
                        points = ArrayList(locatorPoints.map { it.id }),
                        originalPoint = originalPointMarker?.second?.position ?: LatLng(0.0, 0.0),
                        correctedPoint = correctedPointMarker?.position ?: LatLng(0.0, 0.0),
                        isPartOfJob = requireView().findViewById<CheckBox>(R.id.cbIncludeOriginalPointInSurvey)?.isChecked ?: false,
                        originalPointId = locatorPoints.firstOrNull { it.id == originalPointMarker?.first }?.id
                                ?: -1
                ))
                Toast.makeText(requireActivity().application, "Correction applied.", Toast.LENGTH_LONG).show()
            }
        }

        requireView().findViewById<ImageView>(R.id.bHamburger)?.setOnClickListener {
            activityViewModel.dispatch(ActivityAction.OpenNavDrawer)
        }
        requireView().findViewById<ImageView>(R.id.bCenterUserLocation).setOnClickListener {
            viewModel.dispatch(ReceiveDataAction.CenterUserRequested)
        }
        requireView().findViewById<ImageView>(R.id.bMapLayerType).setOnClickListener {
            renderOpenSelectMapTypeDialog()
        }

        // jobMetadata gets two observers: this one only logs, and the second is a
        // JobMetadataObserver given this fragment.
        viewModel.jobMetadata.observe(this, Observer {
            Timber.d("jobMetadata : %s", it)
        })

        viewModel.jobMetadata.observe(this, JobMetadataObserver(this))
        viewModel.getJobMetadata()

        // Both render methods run again on every emission of their state, not only when a field
        // changes, so the work they do is repeated each time.
        activityViewModel.observableState.observe(viewLifecycleOwner, Observer(::renderActivityState))
        viewModel.observableState.observe(viewLifecycleOwner, Observer(::renderFragmentState))
    }

    /**
     * removeObservers drops every jobData observer that has this fragment as lifecycle owner.
     */
    override fun onStop() {
        super.onStop()
        viewModel.jobData.removeObservers(this)
    }

    /**
     * Forwards destruction to the MapView before the fragment view goes away, which ends the
     * lifecycle begun by onCreate in onCreateView.
     */
    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    /**
     * Example: choosing Satellite in the dialog gives index 2, which dispatches ChangeMapType(2),
     * and the next state then sets MAP_TYPE_SATELLITE. The assignment is skipped when the type
     * already matches, because this runs on every state emission.
     */
    private fun renderSelectMapType(type: Int) {
        val mapType = when (type) {
            MAP_TERRAIN -> GoogleMap.MAP_TYPE_TERRAIN
            MAP_SATELLITE -> GoogleMap.MAP_TYPE_SATELLITE
            MAP_HYBRID -> GoogleMap.MAP_TYPE_HYBRID
            else -> {
                GoogleMap.MAP_TYPE_NORMAL
            }
        }
        if (googleMap?.mapType != mapType) {
            googleMap?.mapType = mapType
        }
    }

    /**
     * dialog is declared before the call so the lambdas can read its list selection once it
     * exists. A checkedItemPosition of -1 means no row is checked, and then nothing is dispatched;
     * if dialog is null, index 0 is dispatched. The last argument passes the current map type
     * index, or 0 when there is no state.
     */
    private fun renderOpenSelectMapTypeDialog() {
        var dialog: AlertDialog? = null
        dialog = showMultichoiceDialog(requireActivity(),
                "Select map type",
                "",
                arrayListOf("Hybrid", "Terrain", "Satellite", "Roads").toTypedArray(),
                "OK",
                resources.getString(R.string.button_cancel),
                null,
                {
                }, {
                    if (dialog == null || dialog?.listView?.checkedItemPosition != -1) {
                        viewModel.dispatch(ReceiveDataAction.ChangeMapType(dialog?.listView?.checkedItemPosition
                                ?: 0))
                    }
                }, {
                    dialog?.dismiss()
                }, {
                }, viewModel.observableState.value?.mapType ?: 0)
        dialog?.show()
    }

    /**
     * Draws one ReceiveDataState: redraw requests, the sheet layout, the map type and marker
     * visibility, then per-mode work for the selected point. The mode block runs only when
     * selectedPoint is not null. It sets listeners on the shared bSelect button, so the last
     * rendered mode decides what that button does.
     */
    private fun renderFragmentState(state: ReceiveDataState) {
        state.redrawDataRequested.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                renderMapRedraw()
            }
        })
        // renderBottomSheetMode runs before the mode block, so layouts and overlays are in place
        // before the selected point is highlighted.
        renderBottomSheetMode(state.bottomSheetMode)
        renderSelectMapType(state.mapType)
        renderMarkersVisibility(state.areMarkersVisible)
        state.selectedPoint?.also {
            when (state.bottomSheetMode) {
                BottomSheetMode.SELECT_ORIGINAL_POINT -> {
                    requireView().findViewById<MaterialButton>(R.id.bSelect).also {
                        it.visibility = View.VISIBLE
                    }
                    points.forEach {

                        Timber.d("map point - %f %f , selected point - %f %f", it.second?.position?.latitude, it.second?.position?.longitude, state.selectedPoint!!.latitude, state.selectedPoint!!.longitude)
                    }
                    highlightedPointMarker?.isVisible = false
                    // The match is exact LatLng equality with the drawn, corrected marker
                    // position. incomingData dispatches SelectPoint with corrected coordinates so
                    // that a new point matches here. With no match, nothing is shown as the
                    // original point.
                    points.firstOrNull { it.second?.position == state.selectedPoint }?.also {
                        it.second?.isVisible = false
                        showAsOriginalPoint(it)
                        Timber.d("filtered point - %f %f ", it.second?.position?.latitude, it.second?.position?.longitude)
                    }

                    requireView().findViewById<MaterialButton>(R.id.bSelect).setOnClickListener(
                        SelectOriginalPointClickListener(state, this, state))
                    requireView().findViewById<MaterialButton>(R.id.bSelect).also {
                        it.isEnabled = true
                    }
                }
                BottomSheetMode.SELECT_CORRECTED_POINT -> {
                    requireView().findViewById<MaterialButton>(R.id.bSelect).also {
                        it.visibility = View.VISIBLE
                    }
                    requireView().findViewById<MaterialButton>(R.id.bSelect).also {
                        it.isEnabled = true
                    }
                    // The corrected point is where the crosshair stands.
                    requireView().findViewById<MaterialButton>(R.id.bSelect)?.setOnClickListener(
                        SelectCorrectedPointClickListener(state, this, state))
                    // Hides the X of the original point; renderBottomSheetMode has already placed
                    // the crosshair on the original point through renderCorrectedPointMarker.
                    originalPointMarker?.second?.isVisible = false
                }
                BottomSheetMode.MARKER_OPTIONS -> {
                    // Centers on the selected point and draws the star over its marker, then binds
                    // the distance and radius buttons to the selected point. The move controls are
                    // visible only when MOVE_POINT_ENABLED is set, but the move listener is
                    // attached either way.
                    zoomToLocation(it)

                    points.filter { point ->
                        point.second?.position == it
                    }.firstOrNull()?.second?.also {
                        showAsHighlightedPoint(it)
                    }
                    requireView().findViewById<MaterialButton>(R.id.bDistance).setOnClickListener {
                        // selectedPoint is not null here because this block runs inside
                        // state.selectedPoint?.also, and the listener reads the state captured at
                        // render time.
                        viewModel.dispatch(ReceiveDataAction.OpenDistanceMeasurement(state.selectedPoint!!))
                    }
                    requireView().findViewById<MaterialButton>(R.id.bCircle).setOnClickListener {
                        viewModel.dispatch(ReceiveDataAction.OpenRadiusMeasurement(state.selectedPoint!!))
                    }

                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    if (BuildConfig.MOVE_POINT_ENABLED) {
                        requireView().findViewById<MaterialButton>(R.id.bMovePoint).also {
                            it.visibility = View.VISIBLE
                        }
                        requireView().findViewById<TextView>(R.id.tvMoveCaption).also {
                            it.visibility = View.VISIBLE
                        }
                    } else {
                        requireView().findViewById<MaterialButton>(R.id.bMovePoint).also {
                            it.visibility = View.GONE

                        }
                        requireView().findViewById<TextView>(R.id.tvMoveCaption).also {
                            it.visibility = View.GONE
                        }
                    }


                    requireView().findViewById<MaterialButton>(R.id.bMovePoint).setOnClickListener(
                        MovePointClickListener(state, this, state))
                    requireView().findViewById<MaterialButton>(R.id.bDeletePoint).setOnClickListener(
                        DeletePointClickListener(state, this, state))

                }
                BottomSheetMode.MEASURE_DISTANCE -> {
                    // Same lookup as in MARKER_OPTIONS: the marker whose position equals the
                    // selected point is replaced by the star.
                    points.filter { point ->
                        point.second?.position == it
                    }.firstOrNull()?.second?.also {
                        showAsHighlightedPoint(it)
                    }
                }
                BottomSheetMode.MEASURE_RADIUS -> {
                    points.filter { point ->
                        point.second?.position == it
                    }.firstOrNull()?.second?.also {
                        showAsHighlightedPoint(it)
                    }

                    requireView().findViewById<TextView>(R.id.tvRadius).also {
                        // The label starts at a radius of zero, which DistanceUtils formats from
                        // metric input.
                        it.text = String.format("Radius : %s", DistanceUtils.calculateDistance(0.0, DistanceUtils.Companion.InputUnitType.Metric, requireContext()))
                    }
                    // Setting progress here draws nothing, because the listener skips progress 0.
                    requireView().findViewById<SeekBar>(R.id.sbRadius).progress = 0

                    requireView().findViewById<SeekBar>(R.id.sbRadius).setOnSeekBarChangeListener(
                        RadiusSeekBarListener(state, this, state))

                }
                BottomSheetMode.MOVE_POINT -> {
                    requireView().findViewById<MaterialButton>(R.id.bConfirmMovingPoint).setOnClickListener(
                        ApplyMovedPointClickListener(state, this, state))
                }
                else -> {
                    // Each remaining mode that has a selected point removes the crosshair and the
                    // X marker. The fields keep their references after removal.
                    correctedPointMarker?.remove()
                    originalPointMarker?.second?.remove()
                }
            }
        }
        // A true value here recenters on the user marker.
        state.centerUserRequested.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                renderCenterUser()
            }
        })
    }

    /**
     * Does nothing while no user marker has been drawn.
     */
    private fun renderCenterUser() {
        userLocationMarker?.also {
            zoomToLocation(it.position)
        }
    }


    private fun renderMapRedraw() {
        drawMapData(locatorPoints)
    }


    /**
     * Removes all point markers and lines, then draws one marker per point at its corrected
     * position and one polyline through the points. The reference point of the first jobData entry
     * gets the X icon, and it is left out of the line unless referencePointPartOfJob is true.
     * Camera placement waits for the map to load.
     */
    private fun drawMapData(originalData: ArrayList<LocatorPoint>) {
        points.map { it.second }.forEach { marker -> marker?.remove() }
        lines.forEach { line -> line.remove() }
        points.clear()
        lines.clear()

        // Without state, both corrections are 0.0 and points are drawn at their raw positions.
        val referenceLatCorrection: Double = viewModel.observableState.value?.referenceLatCorrection ?: 0.0
        val referenceLonCorrection: Double = viewModel.observableState.value?.referenceLonCorrection ?: 0.0

        // Shift each point by the job's reference correction and its own correction
        val list = mutableListOf<LocatorPoint>()
        originalData.forEach {
            // Example: latitude 10.0 with reference correction 0.001 and own correction 0.0005
            // gives 9.9985. The new point's corrections are 0.0 because the shift is already
            // applied.
            val point = LocatorPoint(it.id, it.jobId, LatLng(
                    it.position.latitude - referenceLatCorrection - it.latCorrection,
                    it.position.longitude - referenceLonCorrection - it.lonCorrection
            )
                    , 0.0, 0.0
            )
            list.add(point)
        }
        list.forEach { point ->
            val options = MarkerOptions().position(point.position)

            if (utilityColor == "#FFFFFF") {
                options.icon(requireContext().bitmapDescriptorFromVector(R.drawable.ic_marker_default))
            } else {
                // Integer.toHexString yields the full ARGB value, so #00FF00 becomes #ff00ff00,
                // which parseColor in getMarkerIcon reads back as the same color.
                options.icon(getMarkerIcon("#" + Integer.toHexString(Color.parseColor(utilityColor))))
            }

            // apply runs on the nullable entry. With no job data this is null, and no point gets
            // the X icon.
            viewModel.jobData.value?.firstOrNull().apply {
                if (point.id == this?.referencePointId) {
                    options.icon(requireContext().bitmapDescriptorFromVector(R.drawable.ic_x, Color.parseColor(utilityColor)))
                }
            }

            // A marker is added to points only when googleMap exists, so before onMapReady nothing
            // is drawn and points stays empty.
            drawMarker(options)?.also { marker -> points.add(Pair(point.id, marker)) }
        }
        drawLine(PolylineOptions().also { polylineOptions ->
            polylineOptions.addAll(
                if (viewModel.jobData.value?.firstOrNull()?.referencePointPartOfJob == true)
                    list.map { point -> point.position }
                else
                    list.filter {
                        it.id != viewModel.jobData.value?.firstOrNull()?.referencePointId
                    }.map { point -> point.position }
            ).color(Color.parseColor(utilityColor)).width(5F)
        })?.also { polyline ->
            lines.add(polyline)
        }

        arguments?.also {
            val args = ReceiveDataFragmentArgs.fromBundle(it)
            // Preview mode takes precedence over the tracking check. With an empty list, no camera
            // change is set up.
            if (args.previewModeOnly && list.isNotEmpty()) {
                val builder: LatLngBounds.Builder = LatLngBounds.Builder()
                list.forEach {
                    builder.include(it.position)
                }
                // Fits all points with 60 px padding. It waits for the map to load, because a
                // bounds update needs the map's size.
                val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 60)

                googleMap?.setOnMapLoadedCallback(FitPointsMapLoadedCallback(cu, this, ArrayList(list)))
            } else if (list.isNotEmpty() && activityViewModel.observableState.value?.isTrackingEnabled == false) {
                // Centers on the last point and then zooms out one level from the current zoom,
                // once the map has loaded.
                val cu: CameraUpdate = CameraUpdateFactory.newLatLng(list.last().position)

                googleMap?.setOnMapLoadedCallback {
                    googleMap?.moveCamera(cu)
                    googleMap?.animateCamera(CameraUpdateFactory.zoomBy(-1f))
                }
            }
        }

    }

    /**
     * Only the hue is kept: the color is converted to HSV, and its hue in degrees tints the
     * default marker, so saturation and brightness are dropped. Example: #ff00ff00 gives hue 120,
     * a green marker.
     */
    fun getMarkerIcon(color: String): BitmapDescriptor {
        val hsv = FloatArray(3)
        Color.colorToHSV(Color.parseColor(color), hsv)
        return BitmapDescriptorFactory.defaultMarker(hsv[0])
    }

    /**
     * Returns null when the map is not ready; callers then keep no polyline.
     */
    private fun drawLine(options: PolylineOptions): Polyline? {
        return googleMap?.addPolyline(options)
    }

    /**
     * Unregisters any previous callback before registering a new one, so repeated calls from
     * onResume and renderEnableTracking leave a single callback. Each fix writes the phone
     * coordinates to AttributeHelper and redraws the user marker. Updates ask for high accuracy
     * every 10000 ms, and the fastest interval is also 10000 ms.
     */
    @SuppressLint("MissingPermission")
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun requestLocationUpdates() {
        locationCallback?.also {
            fusedLocationClient.removeLocationUpdates(it)
        }
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A null result is ignored.
                locationResult ?: return
                // Locations in a batch are handled in order, so the marker ends up on the last
                // one.
                for (location in locationResult.locations) {
                    AttributeHelper.phoneLat = location.latitude
                    AttributeHelper.phoneLon = location.longitude
                    Timber.d("Location test + %f, %f, %d", location.latitude, location.longitude, location.time)
                    googleMap?.also { map ->
                        context?.also { ctx ->
                            drawUserMarker(LatLng(location.latitude, location.longitude), map, ctx)
                        }
                    }
                }
            }
        }.also {
            LocationRequest().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                interval = 10000
                fastestInterval = 10000
            }.also { locationRequest ->
                fusedLocationClient.requestLocationUpdates(locationRequest, it, null)
            }
        }
    }

    /**
     * Unregisters the callback but keeps the reference, so a later requestLocationUpdates
     * unregisters it again before replacing it. It also removes the user marker and tells the view
     * model to invalidate phone GPS data.
     */
    private fun removeLocationUpdates() {
        locationCallback?.also {
            fusedLocationClient.removeLocationUpdates(it)
        }
        userLocationMarker?.remove()
        viewModel.invalidatePhoneGpsData()
    }

    /**
     * Radius is in meters, so 0.1 makes a dot-sized circle whose fill and stroke share one color.
     */
    fun createCircle(location: LatLng, color: Int): CircleOptions {
        return CircleOptions().center(location).radius(0.1).strokeColor(color).fillColor(color)
    }

    fun drawCircle(options: CircleOptions): Circle? {
        return googleMap?.addCircle(options)
    }

    fun drawMarker(options: MarkerOptions): Marker? {
        return googleMap?.addMarker(options)
    }

    /**
     * radius is in meters and the stroke takes utilityColor. The previous circle is removed first,
     * so at most one radius circle shows.
     */
    fun drawRadiusCircle(radius: Double, location: LatLng) {
        radiusCircle?.remove()
        radiusCircle = drawCircle(CircleOptions()
                .center(location)
                .radius(radius)
                .fillColor(0x220000FF)
                .strokeColor(Color.parseColor(utilityColor))
        )
    }

    /**
     * Stores the map, clears it, and sets the hybrid type with the raw style resource. It then
     * installs the marker click and camera move listeners. A missing style resource is logged, and
     * the map keeps its default look.
     */
    override fun onMapReady(map: GoogleMap?) {
        map?.also {
            this.googleMap = it
            googleMap?.clear()
            googleMap?.uiSettings?.isCompassEnabled = false
            googleMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
            context?.also {
                try {
                    googleMap?.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(it, R.raw.style_json))
                } catch (e: Resources.NotFoundException) {
                    Timber.d("Can't find style.")
                }
            }
            Timber.d("Map loaded")
            // Returning true consumes the click, so the map's default centering and info window
            // for the tapped marker do not run.
            googleMap?.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                override fun onMarkerClick(marker: Marker): Boolean {
                    onMarkerSelected(marker)
                    return true
                }
            })
            // The map holds one camera move listener. renderCorrectedPointMarker and MOVE_POINT
            // replace this one, after which cameraZoom no longer updates.
            googleMap?.setOnCameraMoveListener(object : GoogleMap.OnCameraMoveListener {
                override fun onCameraMove() {
                    cameraZoom = googleMap?.cameraPosition?.zoom ?: defaultZoom
                }
            })
        }
    }

    /**
     * Turns a tap into an action based on the current mode. In MEASURE_DISTANCE a tap dispatches
     * SelectPoint, and in HIDDEN or MARKER_OPTIONS it opens marker options; other modes and a null
     * state ignore taps. The position is the marker's drawn, corrected position, which later
     * lookups compare by equality.
     */
    private fun onMarkerSelected(marker: Marker) {
        val point = LatLng(marker.position.latitude, marker.position.longitude)
        when (viewModel.observableState.value?.bottomSheetMode) {
            BottomSheetMode.SELECT_ORIGINAL_POINT -> viewModel.dispatch(ReceiveDataAction.SelectPoint(point))
            BottomSheetMode.SELECT_CORRECTED_POINT -> viewModel.dispatch(ReceiveDataAction.SelectCorrectedPoint(point))
            BottomSheetMode.MARKER_OPTIONS -> viewModel.dispatch(ReceiveDataAction.OpenMarkerOptions(point))
            BottomSheetMode.MEASURE_RADIUS -> viewModel.dispatch(ReceiveDataAction.OpenRadiusMeasurement(point))
            BottomSheetMode.MEASURE_DISTANCE -> viewModel.dispatch(ReceiveDataAction.SelectPoint(point))
            BottomSheetMode.HIDDEN -> viewModel.dispatch(ReceiveDataAction.OpenMarkerOptions(point))
            else -> {
            }
        }
    }

    /**
     * Removes the previous X, shows again the point marker that sat under it, hides the new
     * point's marker, and draws the X with an open info window. A pair whose marker is null gets
     * the X at LatLng(0.0, 0.0).
     */
    private fun showAsOriginalPoint(it: Pair<Long, Marker?>) {
        originalPointMarker?.second?.remove()
        points.filter {
            it.second?.position == originalPointMarker?.second?.position
        }.firstOrNull()?.second?.also {
            it.isVisible = true
        }
        it.second?.isVisible = false
        originalPointMarker = Pair(it.first, drawMarker(
                MarkerOptions().position(it.second?.position ?: LatLng(0.0, 0.0)).icon(requireContext().bitmapDescriptorFromVector(R.drawable.ic_x, Color.parseColor(utilityColor))).title("Original point")
        ))
        originalPointMarker?.second?.showInfoWindow()
    }

    /**
     * Shows again the marker under the previous star, removes that star, hides the new marker and
     * draws a star at its position. The lookup runs before the removal, while
     * highlightedPointMarker still holds the previous star.
     */
    private fun showAsHighlightedPoint(it: Marker) {
        points.filter {
            it.second?.position == highlightedPointMarker?.position
        }.firstOrNull()?.second?.also {
            it.isVisible = true
        }
        highlightedPointMarker?.remove()
        it.isVisible = false
        highlightedPointMarker = drawMarker(MarkerOptions().position(it.position).icon(requireContext().bitmapDescriptorFromVector(R.drawable.ic_marker_star3, Color.parseColor(utilityColor))).title("Selected point"))
    }

    /**
     * Applies to point markers, lines and the X only; the star, crosshairs and circle are left
     * alone. It runs before the per-mode block in renderFragmentState, which may hide a point's
     * marker again.
     */
    private fun renderMarkersVisibility(areMarkersVisible: Boolean) {
        points.forEach {
            it.second?.isVisible = areMarkersVisible
        }
        lines.forEach {
            it.isVisible = areMarkersVisible
        }
        originalPointMarker?.also {
            it.second?.isVisible = areMarkersVisible
        }
    }

    /**
     * Sets the sheet state, the visible inner layout, the titles and the arrow pad
     * (ltPointCorrection) for each mode. The arrow pad is shown only for SELECT_CORRECTED_POINT
     * and MOVE_POINT, where the arrows nudge the camera and the crosshair follows.
     */
    private fun renderBottomSheetMode(bottomSheetMode: ReceiveDataFragment.BottomSheetMode) {
        when (bottomSheetMode) {
            // Removes every overlay: the X, star, crosshairs, radius circle and distance line. The
            // lookups below then show again any point markers whose position equals one of those
            // overlays.
            BottomSheetMode.HIDDEN -> {
                requireView().findViewById<TextView>(R.id.tvMarkerOptionsTitle).also {
                    it.text = "Select point"
                }
                bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                originalPointMarker?.second?.remove()
                highlightedPointMarker?.remove()
                correctedPointMarker?.remove()
                movedPointMarker?.remove()
                radiusCircle?.remove()
                distanceLine?.remove()
                requireView().findViewById<ConstraintLayout>(R.id.ltPointCorrection).also {
                    it.visibility = View.GONE
                }

                points.filter {
                    it.second?.position == originalPointMarker?.second?.position
                }.firstOrNull()?.second?.also {
                    it.isVisible = true
                }
                points.filter {
                    it.second?.position == highlightedPointMarker?.position
                }.firstOrNull()?.second?.also {
                    it.isVisible = true
                }
                points.filter {
                    it.second?.position == correctedPointMarker?.position
                }.firstOrNull()?.second?.also {
                    it.isVisible = true
                }


            }
            BottomSheetMode.COLLAPSED -> {
                TODO()
            }
            BottomSheetMode.SELECT_ORIGINAL_POINT -> {
                requireView().findViewById<ConstraintLayout>(R.id.ltPointCorrection).also {
                    it.visibility = View.GONE
                }
                requireView().findViewById<MaterialButton>(R.id.bSelect).also {
                    it.visibility = View.VISIBLE
                    it.isEnabled = false
                }
                bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
                displayBottomSheetLayout(R.id.ltReferencePointSelection)
                requireView().findViewById<TextView>(R.id.tvBottomSheetTitle).also {
                    it.text = "Step 1. - Select or transfer reference point"
                }
            }
            BottomSheetMode.SELECT_CORRECTED_POINT -> {
                requireView().findViewById<ConstraintLayout>(R.id.ltPointCorrection).also {
                    it.visibility = View.VISIBLE
                }
                // Each arrow nudges from the camera target rather than from the marker, and the
                // crosshair is then set to the new target.
                requireView().findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
                    moveCamera(correctedPointMarker, googleMap?.cameraPosition?.target, Direction.LEFT)
                }
                requireView().findViewById<ImageView>(R.id.ivRight).setOnClickListener {
                    moveCamera(correctedPointMarker, googleMap?.cameraPosition?.target, Direction.RIGHT)
                }
                requireView().findViewById<ImageView>(R.id.ivTop).setOnClickListener {
                    moveCamera(correctedPointMarker, googleMap?.cameraPosition?.target, Direction.TOP)
                }
                requireView().findViewById<ImageView>(R.id.ivBottom).setOnClickListener {
                    moveCamera(correctedPointMarker, googleMap?.cameraPosition?.target, Direction.BOTTOM)
                }
                // The crosshair starts on the original point; when state has no original point, no
                // crosshair is drawn.
                viewModel.observableState.value?.originalPoint?.also {
                    renderCorrectedPointMarker(it)
                }
                bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
                displayBottomSheetLayout(R.id.ltReferencePointSelection)
                requireView().findViewById<TextView>(R.id.tvBottomSheetTitle).also {
                    it.text = "Step 02. - Select corrected point"
                }
            }
            BottomSheetMode.CONFIRM_ORIGINAL_POINT -> {
                requireView().findViewById<ConstraintLayout>(R.id.ltPointCorrection).also {
                    it.visibility = View.GONE
                }
                bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                displayBottomSheetLayout(R.id.ltReferencePointSelection)
            }
            BottomSheetMode.CONFIRM_REFERENCE_POINT -> {
                requireView().findViewById<ConstraintLayout>(R.id.ltPointCorrection).also {
                    it.visibility = View.GONE
                }
                requireView().findViewById<MaterialButton>(R.id.bSelect).also {
                    it.visibility = View.GONE
                }
                bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                displayBottomSheetLayout(R.id.ltReferencePointSelection)
                // Both descriptions use %f, which prints six decimal places. A missing point
                // leaves the previous text in place.
                viewModel.observableState.value?.let {
                    it.originalPoint?.let { point ->
                        requireView().findViewById<TextView>(R.id.tvOriginalPointDescription).also { text ->
                            text.text = String.format("Original point - %f , %f", point.latitude, point.longitude)
                        }
                    }
                }
                viewModel.observableState.value?.let {
                    it.correctedPoint?.let { point ->
                        requireView().findViewById<TextView>(R.id.tvCorrectedPointDescription).also { text ->
                            text.text = String.format("Corrected point - %f , %f", point.latitude, point.longitude)
                        }
                    }
                }
                requireView().findViewById<TextView>(R.id.tvBottomSheetTitle).also {
                    it.text = "Confirm reference point"
                }
            }
            BottomSheetMode.EDIT_REFERENCE_POINT -> {
                TODO()
            }
            BottomSheetMode.MARKER_OPTIONS -> {
                requireView().findViewById<ConstraintLayout>(R.id.ltPointCorrection).also {
                    it.visibility = View.GONE
                }
                displayBottomSheetLayout(R.id.ltMarkerSelectedMenu)
                bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                viewModel.observableState.value?.let {
                    it.selectedPoint?.let { point ->
                        requireView().findViewById<TextView>(R.id.tvMarkerOptionsTitle).also { text ->
                            text.text = String.format("Point : %.6f, %.6f", point.latitude, point.longitude)
                        }
                    }
                }
            }
            // With no second point yet, only the prompt is shown, and the return leaves
            // renderBottomSheetMode. With both points, a red line of width 15 joins them, and
            // distanceTo gives the meters, which DistanceUtils formats from metric input.
            BottomSheetMode.MEASURE_DISTANCE -> {
                requireView().findViewById<MaterialButton>(R.id.bSelect).also {
                    it.visibility = View.GONE
                }
                requireView().findViewById<ConstraintLayout>(R.id.ltPointCorrection).also {
                    it.visibility = View.GONE
                }
                bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                displayBottomSheetLayout(R.id.ltMeasureDistance)
                viewModel.observableState.value?.let {
                    if (it.selectedPoint == null) {
                        requireView().findViewById<TextView>(R.id.tvDistance).also { text ->
                            text.text = "Select second point to measure distance"
                        }
                        return
                    }
                    it.distanceStartPoint?.let { point ->
                        distanceLine?.remove()
                        distanceLine = drawLine(PolylineOptions()
                                .add(
                                        point,
                                        it.selectedPoint
                                )
                                .color(ContextCompat.getColor(requireContext(), R.color.red))
                                .width(15f)
                        )
                        val location1 = Location("")
                        location1.latitude = it.selectedPoint!!.latitude
                        location1.longitude = it.selectedPoint!!.longitude

                        val location2 = Location("")
                        location2.latitude = point.latitude
                        location2.longitude = point.longitude

                        requireView().findViewById<TextView>(R.id.tvDistance).also { text ->
                            text.text = String.format("Distance between points : %s", DistanceUtils.calculateDistance(location1.distanceTo(location2).toDouble(), DistanceUtils.Companion.InputUnitType.Metric, requireContext()))
                        }
                    }
                }
            }
            BottomSheetMode.MEASURE_RADIUS -> {
                requireView().findViewById<ConstraintLayout>(R.id.ltPointCorrection).also {
                    it.visibility = View.GONE
                }
                requireView().findViewById<MaterialButton>(R.id.bSelect).also {
                    it.visibility = View.GONE
                }
                bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                displayBottomSheetLayout(R.id.ltMeasureRadius)
            }
            // Places a red crosshair at the star's position, or at movedPoint when there is no
            // star, zooms there, and makes the crosshair follow the camera target. The star is
            // hidden rather than removed, so its position can still be read here.
            BottomSheetMode.MOVE_POINT -> {
                bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
                displayBottomSheetLayout(R.id.ltMovePoint)
                requireView().findViewById<TextView>(R.id.tvBottomSheetTitle).also {
                    it.text = "Move point"
                }
                highlightedPointMarker?.isVisible = false
                viewModel.observableState.value?.also {
                    it.movedPoint?.also { movedPoint ->
                        movedPointMarker?.remove()
                        movedPointMarker = googleMap?.let { map ->
                            map.addMarker(MarkerOptions().apply {
                                position(highlightedPointMarker?.position ?: movedPoint.position)
                                icon(requireContext().bitmapDescriptorFromVector(R.drawable.ic_crosshair, ContextCompat.getColor(requireContext(), R.color.red)))
                                anchor(0.5f, 0.5f)
                            })
                        }

                        LatLngBounds.Builder().include(movedPoint.position)
                        movedPointMarker?.position?.also {
                            zoomToLocation(it)
                        }
                        googleMap?.setOnCameraMoveListener(object : GoogleMap.OnCameraMoveListener {
                            override fun onCameraMove() {
                                movedPointMarker?.position = googleMap?.cameraPosition?.target
                            }
                        })
                    }
                }

                requireView().findViewById<ConstraintLayout>(R.id.ltPointCorrection).also {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
                    moveCamera(movedPointMarker, googleMap?.cameraPosition?.target, Direction.LEFT)
                }
                requireView().findViewById<ImageView>(R.id.ivRight).setOnClickListener {
                    moveCamera(movedPointMarker, googleMap?.cameraPosition?.target, Direction.RIGHT)
                }
                requireView().findViewById<ImageView>(R.id.ivTop).setOnClickListener {
                    moveCamera(movedPointMarker, googleMap?.cameraPosition?.target, Direction.TOP)
                }
                requireView().findViewById<ImageView>(R.id.ivBottom).setOnClickListener {
                    moveCamera(movedPointMarker, googleMap?.cameraPosition?.target, Direction.BOTTOM)
                }
            }
        }
    }

    /**
     * Replaces the crosshair at position, anchored at its center so the middle of the icon marks
     * the point. It then opens the info window, zooms there and makes the crosshair follow the
     * camera target. It also forces the hybrid type, which the next renderSelectMapType may change
     * back to the state's type.
     */
    fun renderCorrectedPointMarker(position: LatLng) {
        correctedPointMarker?.remove()

        correctedPointMarker = googleMap?.addMarker(MarkerOptions().position(position).icon(requireContext().bitmapDescriptorFromVector(R.drawable.ic_crosshair, ContextCompat.getColor(requireContext(), R.color.red))).anchor(0.5F, 0.5F).title("Reference point"))
        correctedPointMarker?.showInfoWindow()

        LatLngBounds.Builder().include(position)
        correctedPointMarker?.position?.also {
            zoomToLocation(it)
        }
        googleMap?.setOnCameraMoveListener(object : GoogleMap.OnCameraMoveListener {
            override fun onCameraMove() {
                correctedPointMarker?.position = googleMap?.cameraPosition?.target
            }
        })
        googleMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
    }

    /**
     * Shifts the current camera target by pointCorrectionOffset in the given direction and moves
     * there without animation, then puts the marker on the camera target. With no camera target,
     * nothing happens. If the zoom is below zoomThreshold, the move also zooms in to defaultZoom.
     */
    private fun moveCamera(marker: Marker?, point: LatLng?, direction: Direction) {
        point?.also {
            val latLng = when (direction) {
                Direction.TOP -> LatLng(it.latitude + pointCorrectionOffset, it.longitude)
                Direction.BOTTOM -> LatLng(it.latitude - pointCorrectionOffset, it.longitude)
                Direction.LEFT -> LatLng(it.latitude, it.longitude - pointCorrectionOffset)
                Direction.RIGHT -> LatLng(it.latitude, it.longitude + pointCorrectionOffset)
            }
            zoomToLocation(latLng, false)
            marker?.position = googleMap?.cameraPosition?.target
        }
    }

    /**
     * Tracking and map lock are each tested as a pair of complementary checks, so exactly one
     * branch of each pair runs on every emission.
     */
    private fun renderActivityState(activityState: ActivityState) {

        if (activityState.isTrackingEnabled) {
            renderEnableTracking()
        }

        if (!activityState.isTrackingEnabled) {
            renderDisableTracking()
        }

        if (activityState.isMapLocked) {
            renderLockMap()
        }

        if (!activityState.isMapLocked) {
            renderUnlockMap()
        }
        activityState.isReferencePointSelectionShown.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                renderOpenReferencePointSelection()
            }
        })

    }

    /**
     * Dispatches OpenOriginalPointSelection only once the fragment's own state exists.
     */
    private fun renderOpenReferencePointSelection() {
        viewModel.observableState.value?.also {
            viewModel.dispatch(ReceiveDataAction.OpenOriginalPointSelection)
        }
    }

    /**
     * Removes the user marker and hides the center-on-user button.
     */
    private fun renderDisableTracking() {
        userLocationMarker?.remove()
        requireView().findViewById<ImageView>(R.id.bCenterUserLocation)?.also {
            it.visibility = View.GONE
        }
    }

    /**
     * Starts location updates through the permission check and shows the center-on-user button.
     */
    private fun renderEnableTracking() {
        this.requestLocationUpdatesWithPermissionCheck()
        requireView().findViewById<ImageView>(R.id.bCenterUserLocation)?.also {
            it.visibility = View.VISIBLE
        }

    }

    /**
     * Only scroll gestures are switched; zoom and other gestures stay as they are.
     */
    private fun renderLockMap() {
        googleMap?.uiSettings?.isScrollGesturesEnabled = false
    }

    private fun renderUnlockMap() {
        googleMap?.uiSettings?.isScrollGesturesEnabled = true
    }

    /**
     * The sheet's modes. renderBottomSheetMode sets up the sheet for each, renderFragmentState
     * adds per-mode work for the selected point, and onMarkerSelected uses the mode to decide what
     * a marker tap dispatches.
     */
    enum class BottomSheetMode {
        HIDDEN,
        COLLAPSED,
        SELECT_ORIGINAL_POINT,
        CONFIRM_ORIGINAL_POINT,
        SELECT_CORRECTED_POINT,
        CONFIRM_REFERENCE_POINT,
        EDIT_REFERENCE_POINT,
        MARKER_OPTIONS,
        MEASURE_DISTANCE,
        MEASURE_RADIUS,
        MOVE_POINT
    }

    /**
     * Hides all five inner layouts, then shows the requested one, so exactly one is visible
     * afterwards when identifier is among them.
     */
    private fun displayBottomSheetLayout(identifier: Int) {
        listOf(
                R.id.ltReferencePointSelection,
                R.id.ltMeasureDistance,
                R.id.ltMeasureRadius,
                R.id.ltMarkerSelectedMenu,
                R.id.ltMovePoint
        ).forEach {
            rootView.findViewById<ConstraintLayout>(it).also { layout ->
                layout.visibility = View.GONE
            }
        }
        rootView.findViewById<ConstraintLayout>(identifier).also { layout ->
            layout.visibility = View.VISIBLE
        }
    }

    /**
     * Stops what onResume starts: the MapView and the location callback. removeLocationUpdates
     * also removes the user marker. jobMetadata observers owned by this fragment are removed here
     * too.
     */
    override fun onPause() {
        super.onPause()
        mapView.onPause()
        locationCallback?.also {
            fusedLocationClient.removeLocationUpdates(it)
        }
        viewModel.jobMetadata.removeObservers(this@ReceiveDataFragment)

        removeLocationUpdates()
    }

    /**
     * Parses each record's JSON content and resolves its coordinates through GpsSourceUtil, using
     * the GPS source from preferences with automatic as the default. A null list is ignored. In
     * SELECT_ORIGINAL_POINT mode the first newly arrived position is selected; then locatorPoints
     * is replaced and everything is redrawn.
     */
    val incomingData = Observer<List<RecordEntity>?> { records ->
        if (records == null) return@Observer
        val gson = Gson()
        val list = arrayListOf<LocatorPoint>()
        records.forEach { record ->
            val event = gson.fromJson(record.content, JsonObject::class.java)
            val position =
                    GpsSourceUtil.resolveGpsCoordinates(
                            sharedPrefs?.getString(
                                    getString(R.string.gps_source),
                                    viewModel.GPS_AUTOMATIC
                            ) ?: viewModel.GPS_AUTOMATIC,
                            event
                    ).first
            // A record is kept only when both coordinates are nonzero; exactly 0.0 in either one
            // drops it.
            if (position.latitude.compareTo(0.0) != 0 &&
                    position.longitude.compareTo(0.0) != 0)

                list.add(LocatorPoint(record.id, record.job_id, position, record.latitudeCorrection, record.longitudeCorrection))
        }
        // This runs before locatorPoints is replaced, because the difference needs the previous
        // positions. Example: old positions A and B with a new list of A, B and C gives C.
        if (viewModel.observableState.value?.bottomSheetMode == BottomSheetMode.SELECT_ORIGINAL_POINT) {
            // Select the first point that was not on the map before
            (list.map { it.position } - locatorPoints.map { it.position }).firstOrNull()?.also { newPosition ->
                viewModel.observableState.value?.also { state ->
                    val point = list.find { it.position == newPosition }
                    // The selection is shifted the same way drawMapData shifts markers, so it
                    // equals C's drawn marker position and renderFragmentState can find that
                    // marker.
                    viewModel.dispatch(ReceiveDataAction.SelectPoint(
                            LatLng(
                                    (newPosition.latitude - state.referenceLatCorrection) -
                                            (point?.latCorrection ?: 0.0),
                                    (newPosition.longitude - state.referenceLonCorrection) -
                                            (point?.lonCorrection ?: 0.0)

                            )
                    ))
                }


            }

        }
        locatorPoints.clear()
        locatorPoints.addAll(list)

        drawMapData(locatorPoints)
    }

    /**
     * Example: at zoom 12, compareTo is negative, so the camera goes to the point at zoom 18; at
     * zoom 16 it only pans. With no map, the comparison defaults to 0 and no camera call runs.
     */
    private fun zoomToLocation(location: LatLng, animate: Boolean = true) {
        val cu = if ((googleMap?.cameraPosition?.zoom?.compareTo(zoomThreshold) ?: 0) < 0) {
            CameraUpdateFactory.newLatLngZoom(location, defaultZoom)
        } else {
            CameraUpdateFactory.newLatLng(location)
        }
        if (animate) {
            googleMap?.animateCamera(cu)
        } else {
            googleMap?.moveCamera(cu)
        }
    }

    /**
     * Replaces the user marker at each fix. The marker is visible only while tracking is enabled,
     * and the camera then follows it; without activity state it stays hidden.
     */
    fun drawUserMarker(position: LatLng, googleMap: GoogleMap, context: Context) {
        userLocationMarker?.remove()
        userLocationMarker = googleMap.addMarker(MarkerOptions().position(position).icon(context.bitmapDescriptorFromVector(R.drawable.ic_circle_dot)).title("You are here"))
        userLocationMarker?.isVisible = activityViewModel.observableState.value?.isTrackingEnabled ?: false
        if (activityViewModel.observableState.value?.isTrackingEnabled ?: false) {
            renderCenterUser()
        }
    }

    @SuppressLint("MissingPermission")
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun centerLastLocation() {
        fusedLocationClient.lastLocation
                .addOnCompleteListener(object : OnCompleteListener<Location> {
                    override fun onComplete(it: Task<Location>) {
                        zoomToLocation(LatLng(it.result!!.latitude, it.result!!.longitude), false)
                    }
                })
    }
}
