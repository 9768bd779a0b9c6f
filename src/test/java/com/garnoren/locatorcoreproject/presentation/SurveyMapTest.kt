/*
 * Covers two survey-map scenarios. The first creates job S-1 through the form, simulates a phone
 * GPS fix and two locator frames, then checks the markers, hues, polyline, stored phone
 * coordinates and vibration length. The second opens the map for metadata without a job_reference,
 * switches the map type through its dialog, and checks that each shared event has exactly one
 * observer.
 */
package com.garnoren.locatorcoreproject.presentation

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Vibrator
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.garnoren.locatorcoreproject.NavGraphDirections
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.connectLocator
import com.garnoren.locatorcoreproject.TestSupport.destination
import com.garnoren.locatorcoreproject.TestSupport.frame
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.TestSupport.send
import com.garnoren.locatorcoreproject.core.utils.AttributeHelper
import com.garnoren.locatorcoreproject.domain.usecase.metadata.SaveMetadataUseCase
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SurveyMapTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    @Test
    fun locatorPointsAppearOnTheMapOfTheOpenJob() {
        val activity = TestSupport.startAtHome()
        // commit writes synchronously, so vibration is already on when the records arrive.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("vibration", true).commit()
        TestSupport.createJob(activity, mapOf("job_reference" to "S-1", "utility_type" to "4"))
        idleUntil("the survey map") { destination(activity) == R.id.receiveDataFragment }
        val fragment = TestSupport.screen<ReceiveDataFragment>(activity)
        // The map creates the job of the metadata; the locator is switched on after that.
        idleUntil("the map and its job") { fragment.googleMap != null && TestSupport.count("SELECT COUNT(*) FROM jobs") == 1 }

        // Tracking is on for a new job: the phone's position reaches the records.
        val phone = Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.49; longitude = -0.11; accuracy = 3f; time = System.currentTimeMillis() }
        // The shadow LocationManager delivers this fix, and waiting for AttributeHelper to hold
        // its latitude makes sure later records can carry it.
        shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(phone)
        idleUntil("the phone position") { AttributeHelper.phoneLat == 51.49 }

        val locator = connectLocator(startService = false)
        send(locator, frame(51.5, -0.12))
        val map = fragment.googleMap!!
        // Filtering out titled markers leaves only the record points.
        val points = { map.markers.filter { it.title == null } }
        idleUntil("the first marker") { points().size == 1 }
        send(locator, frame(51.5002, -0.1203))
        idleUntil("the second marker") { points().size == 2 }

        // The new job has no correction, so the positions are exactly the frame coordinates.
        assertEquals(listOf(LatLng(51.5, -0.12), LatLng(51.5002, -0.1203)), points().map { it.position })
        // Water is #0000FF in job_metadata_definition.json: a blue marker.
        assertEquals(listOf(240f, 240f), points().map { it.icon.hue })
        // The polyline joins both points in the order they arrived.
        assertEquals(listOf(LatLng(51.5, -0.12), LatLng(51.5002, -0.1203)), map.polylines.single().points)
        // The stored record is JSON, and it carries the latitude of the simulated phone fix.
        assertEquals(51.49, JSONObject(TestSupport.records("S-1")[0]).getDouble("phone_lat"), 0.0)
        // The shadow vibrator reports a last vibration of 500 ms.
        assertEquals(500L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun aJobWhoseMetadataHasNoReferenceOpensAndTheMapResponds() {
        val activity = TestSupport.startAtHome()
        // Metadata without a job_reference, which the map must still open for.
        SaveMetadataUseCase("""{"utility_type":"4"}""").build().subscribe()
        Navigation.findNavController(activity, R.id.nav_host_parent)
            .navigate(NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(true))
        idleUntil("the map") { destination(activity) == R.id.receiveDataFragment && TestSupport.screen<ReceiveDataFragment>(activity).googleMap != null }
        val fragment = TestSupport.screen<ReceiveDataFragment>(activity)

        fragment.requireView().findViewById<View>(R.id.bMapLayerType).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Index 1 in the map-layer dialog is expected to select the terrain type.
        dialog.listView.setItemChecked(1, true)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the terrain map") { fragment.googleMap!!.mapType == GoogleMap.MAP_TYPE_TERRAIN }

        // Each state observes the events that it shares with the states before it once.
        val state = fragment.viewModel.observableState.value!!
        // Exactly one observer on each event shows that successive states do not pile up
        // subscriptions.
        assertEquals(1, TestSupport.observers(state.redrawDataRequested))
        assertEquals(1, TestSupport.observers(state.centerUserRequested))
        val activityState = ViewModelProviders.of(activity).get(ActivityViewModel::class.java).observableState.value!!
        assertEquals(1, TestSupport.observers(activityState.isReferencePointSelectionShown))
    }
}
