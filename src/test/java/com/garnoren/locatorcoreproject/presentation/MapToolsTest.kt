/*
 * Tests the survey map's tools through the steps a user takes. open() starts at home and opens
 * survey M-1 with two nearby records. tap() clicks a marker and waits for the bottom sheet mode it
 * should set, and click() presses a sheet button and can wait for the next mode. Most tests start
 * with options(), which puts the first point into MARKER_OPTIONS, and the mode is read from the
 * fragment view model's observable state. Results are checked on the map's markers, polylines and
 * circles and, for edits, in the records table.
 */
package com.garnoren.locatorcoreproject.presentation

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.count
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.TestSupport.recordContent
import com.garnoren.locatorcoreproject.presentation.activity.MainActivity
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataFragment
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataFragment.BottomSheetMode
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Each map tool used the way a user reaches it: a tap on a marker, then the bottom sheet's buttons.
 */
@RunWith(RobolectricTestRunner::class)
class MapToolsTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    private lateinit var activity: MainActivity
    private lateinit var fragment: ReceiveDataFragment
    /**
     * Throws if the fragment has no map yet.
     */
    private val map: GoogleMap get() = fragment.googleMap!!

    private val first = LatLng(51.5, -0.1)
    private val second = LatLng(51.5003, -0.1004)

    private fun open(previewModeOnly: Boolean = true) {
        activity = TestSupport.startAtHome()
        fragment = TestSupport.openSurvey(activity, "M-1", listOf(
            Triple(recordContent(first.latitude, first.longitude), 0.0, 0.0),
            Triple(recordContent(second.latitude, second.longitude), 0.0, 0.0)
        ), previewModeOnly)
    }

    /**
     * Null until the view model has published a state.
     */
    private val mode get() = fragment.viewModel.observableState.value?.bottomSheetMode

    /**
     * Record points are the markers without a title; the highlight and the user marker both have
     * titles.
     */
    private fun points(): List<Marker> = map.markers.filter { it.title == null }

    /**
     * last picks the most recently added marker at that position, which is the highlight once one
     * has been drawn over a point.
     */
    private fun marker(at: LatLng) = map.markers.last { it.position == at }

    private fun tap(at: LatLng, expected: BottomSheetMode) {
        map.clickMarker(marker(at))
        // The mode change comes through the view model, so the test polls for it.
        idleUntil("$expected") { mode == expected }
    }

    private fun click(id: Int, expected: BottomSheetMode? = null) {
        fragment.requireView().findViewById<View>(id).performClick()
        // With no expected mode, the wait succeeds at once.
        idleUntil("$expected") { expected == null || mode == expected }
    }

    private fun text(id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    private fun options() = tap(first, BottomSheetMode.MARKER_OPTIONS)

    @Test
    fun tappedMarkerShowsItsOptionsAndCloseRemovesTheOverlays() {
        open()
        options()

        // The title shows the point with six decimals.
        assertEquals("Point : 51.500000, -0.100000", text(R.id.tvMarkerOptionsTitle))
        val highlight = map.markers.single { it.title == "Selected point" }
        assertEquals(first, highlight.position)
        // The highlight stands in for the tapped point, whose own marker is hidden.
        assertFalse(points().single { it.position == first }.isVisible)

        // Closing the sheet removes the highlight and makes every point visible again.
        click(R.id.ivCloseBottomSheet, BottomSheetMode.HIDDEN)
        assertTrue(map.markers.none { it.title == "Selected point" })
        assertTrue(points().all { it.isVisible })
    }

    @Test
    fun secondTappedPointGivesTheRedLineAndTheDistance() {
        open()
        options()
        click(R.id.bDistance, BottomSheetMode.MEASURE_DISTANCE)
        // In distance mode, a second tap picks the other end instead of opening options for that
        // point.
        map.clickMarker(marker(second))
        idleUntil("the second point") { fragment.viewModel.observableState.value?.selectedPoint == second }

        // The measuring line is the one drawn 15 px wide.
        val line = map.polylines.single { it.width == 15f }
        assertEquals(listOf(first, second), line.points)
        assertEquals(activity.getColor(R.color.red), line.color)
        // The expected distance comes from the same Android call, formatted with two decimals.
        val metres = FloatArray(1).also { Location.distanceBetween(first.latitude, first.longitude, second.latitude, second.longitude, it) }[0]
        assertEquals(String.format("Distance between points : %.2f meters", metres), text(R.id.tvDistance))
    }

    @Test
    fun seekBarDrawsTheRadiusCircle() {
        open()
        options()
        click(R.id.bCircle, BottomSheetMode.MEASURE_RADIUS)

        // Setting progress calls the seek bar's listener at once, so no wait is needed.
        fragment.requireView().findViewById<SeekBar>(R.id.sbRadius).progress = 25

        val circle = map.circles.single()
        assertEquals(first, circle.center)
        // Progress 25 gives a radius of 2.5 m, so one step is a tenth of a metre.
        assertEquals(2.5, circle.radius, 0.0)
        assertEquals(String.format("Radius : %.2f meters", 2.5), text(R.id.tvRadius))
    }

    @Test
    fun movedPointKeepsItsOwnCorrectionAndIsRedrawnWhereItWasMoved() {
        open()
        options()
        click(R.id.bMovePoint, BottomSheetMode.MOVE_POINT)
        // Each arrow press moves the point 1e-6 degrees: two up and one right give +2e-6 latitude
        // and +1e-6 longitude, as moved below shows.
        click(R.id.ivTop)
        click(R.id.ivTop)
        click(R.id.ivRight)
        click(R.id.bConfirmMovingPoint, BottomSheetMode.HIDDEN)

        val moved = LatLng(first.latitude + 2e-6, first.longitude + 1e-6)
        idleUntil("the redrawn point") {
            // The tolerance lets the floating-point sums match the redrawn position.
            points().any { Math.abs(it.position.latitude - moved.latitude) < 1e-9 && Math.abs(it.position.longitude - moved.longitude) < 1e-9 }
        }
        TestSupport.database.openHelper.readableDatabase.query(
            "SELECT latitude_correction, longitude_correction FROM records WHERE record_id = ?", arrayOf(TestSupport.recordIds[0])
        ).use {
            it.moveToFirst()
            // The stored corrections are the negated moves, since positions are drawn with their
            // corrections subtracted.
            assertEquals(-2e-6, it.getDouble(0), 1e-12)
            assertEquals(-1e-6, it.getDouble(1), 1e-12)
        }
    }

    @Test
    fun confirmedDeleteRemovesTheRecordAndItsMarker() {
        open()
        options()
        // Delete asks for confirmation before it removes anything.
        click(R.id.bDeletePoint)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        idleUntil("the deleted point") { points().size == 1 }
        assertEquals(second, points().single().position)
        // recordIds[0] is the first point's record, now gone from the table.
        assertEquals(0, count("SELECT COUNT(*) FROM records WHERE record_id = ?", TestSupport.recordIds[0]))
    }

    @Test
    fun mapTypeDialogSetsTheMapType() {
        open()
        click(R.id.bMapLayerType)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the map type list is terrain.
        dialog.listView.setItemChecked(1, true)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        idleUntil("the terrain map") { map.mapType == GoogleMap.MAP_TYPE_TERRAIN }
        // The state keeps the list index, not the GoogleMap constant.
        assertEquals(1, fragment.viewModel.observableState.value?.mapType)
    }

    @Test
    fun centreOnPhoneAndTheDrawerMapItems() {
        // Live mode turns on location tracking, which the user marker and the centre button rely
        // on.
        open(previewModeOnly = false)
        val phone = Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.49; longitude = -0.11; accuracy = 3f; time = System.currentTimeMillis() }
        // The shadow LocationManager delivers the fix to the app's location listeners.
        shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(phone)
        idleUntil("the user marker") { map.markers.any { it.title == "You are here" } }
        // Moving the camera away first makes the recentring observable.
        map.moveCamera(CameraUpdateFactory.newLatLng(first))

        click(R.id.bCenterUserLocation)
        idleUntil("the camera on the phone") { map.cameraPosition.target == LatLng(51.49, -0.11) }

        val drawer = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Drawer items are fired directly; locking disables scroll gestures and swaps the lock
        // item for the unlock item.
        drawer.performIdentifierAction(R.id.nav_lock_map, 0)
        idleUntil("the locked map") { !map.uiSettings.isScrollGesturesEnabled }
        assertTrue(drawer.findItem(R.id.nav_unlock_map).isVisible)
        assertFalse(drawer.findItem(R.id.nav_lock_map).isVisible)

        drawer.performIdentifierAction(R.id.nav_stop_tracking, 0)
        // Stopping tracking removes the user marker, hides the centre button and offers start
        // tracking.
        idleUntil("tracking off") { map.markers.none { it.title == "You are here" } }
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.bCenterUserLocation).visibility)
        assertTrue(drawer.findItem(R.id.nav_start_tracking).isVisible)

        drawer.performIdentifierAction(R.id.nav_unlock_map, 0)
        idleUntil("the unlocked map") { map.uiSettings.isScrollGesturesEnabled }
    }
}
