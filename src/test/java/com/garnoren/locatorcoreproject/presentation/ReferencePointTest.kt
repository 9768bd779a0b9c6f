/*
 * Walks the reference-point flow on the survey map of job C-1, which has two records. The user
 * starts it from the drawer, picks the original marker, nudges it to a corrected position with the
 * arrow buttons and confirms with the original point included. The test then checks the
 * correction, reference id and flag stored in the job row, and that every drawn point moved by the
 * same offset.
 */
package com.garnoren.locatorcoreproject.presentation

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.TestSupport.recordContent
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataFragment.BottomSheetMode
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReferencePointTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    @Test
    fun correctedReferencePointShiftsTheWholeJob() {
        val activity = TestSupport.startAtHome()
        val original = LatLng(51.5, -0.1)
        val other = LatLng(51.5003, -0.1004)
        // openSurvey stores job C-1 with the two records, without per-record corrections, and
        // returns the map fragment.
        val fragment = TestSupport.openSurvey(activity, "C-1", listOf(
            Triple(recordContent(original.latitude, original.longitude), 0.0, 0.0),
            Triple(recordContent(other.latitude, other.longitude), 0.0, 0.0)))
        val map = fragment.googleMap!!
        // The bottom sheet mode tracks which step of the flow is showing.
        val mode = { fragment.viewModel.observableState.value?.bottomSheetMode }
        val click = { id: Int -> fragment.requireView().findViewById<View>(id).performClick() }

        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_select_reference_point, 0)
        idleUntil("step 1") { mode() == BottomSheetMode.SELECT_ORIGINAL_POINT }
        // Clicks the marker placed exactly at the original position.
        map.clickMarker(map.markers.first { it.position == original })
        idleUntil("the picked point") { fragment.viewModel.observableState.value?.selectedPoint == original }
        click(R.id.bSelect)
        idleUntil("step 2") { mode() == BottomSheetMode.SELECT_CORRECTED_POINT }
        // Two taps up and one left. The expected corrected point is 2e-6 north and 1e-6 west of
        // the original, so each tap moves 1e-6 degrees.
        click(R.id.ivTop)
        click(R.id.ivTop)
        click(R.id.ivLeft)
        click(R.id.bSelect)
        idleUntil("the confirmation") { mode() == BottomSheetMode.CONFIRM_REFERENCE_POINT }
        // (51.500002, -0.100001), which is the position the confirmation text must show.
        val corrected = LatLng(original.latitude + 2e-6, original.longitude - 1e-6)
        assertEquals(String.format("Original point - %f , %f", original.latitude, original.longitude),
            fragment.requireView().findViewById<TextView>(R.id.tvOriginalPointDescription).text.toString())
        assertEquals(String.format("Corrected point - %f , %f", corrected.latitude, corrected.longitude),
            fragment.requireView().findViewById<TextView>(R.id.tvCorrectedPointDescription).text.toString())
        // Ticking this box is expected to store referencePointPartOfJob as true.
        fragment.requireView().findViewById<CheckBox>(R.id.cbIncludeOriginalPointInSurvey).isChecked = true
        click(R.id.bConfirm)

        val repository: JobRepository = GlobalContext.get().koin.get()
        // A reference point id other than -1 shows that the confirmation has been stored.
        idleUntil("the stored correction") { repository.getJobByReference("C-1").blockingFirst().single().referencePointId != -1L }
        val job = repository.getJobByReference("C-1").blockingFirst().single()
        // The stored correction is original minus corrected: 51.5 - 51.500002 = -2e-6 and -0.1 -
        // (-0.100001) = 1e-6.
        assertEquals(-2e-6, job.referenceLatCorrection, 1e-12)
        assertEquals(1e-6, job.referenceLonCorrection, 1e-12)
        // recordIds[0] is the first record saved by openSurvey, which is the marker that was
        // clicked.
        assertEquals(TestSupport.recordIds[0], job.referencePointId)
        assertEquals(true, job.referencePointPartOfJob)

        // Every record shifts by (+2e-6, -1e-6), so the other point is drawn at (51.500302,
        // -0.100401).
        val shifted = listOf(corrected, LatLng(other.latitude + 2e-6, other.longitude - 1e-6))
        idleUntil("the shifted points") {
            // The untitled markers are the record points, compared within 1e-9 because of
            // floating-point arithmetic.
            val drawn = map.markers.filter { it.title == null }.map { it.position }
            drawn.size == 2 && drawn.zip(shifted).all { (a, b) -> Math.abs(a.latitude - b.latitude) < 1e-9 && Math.abs(a.longitude - b.longitude) < 1e-9 }
        }
        // Confirming closes the bottom sheet.
        assertEquals(BottomSheetMode.HIDDEN, mode())
    }
}
