package com.garnoren.locatorcoreproject.presentation

import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * How the survey map draws a job's records: which position, less which corrections, with which
 * icon, and which points the route line joins.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyMapRulesTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    /**
     * A job "R-1" (Electric, red) with reference correction 0.001/0.002 and four records; the
     * second is its reference point. Returns the map in preview mode.
     */
    private fun openJob(referencePartOfJob: Boolean): GoogleMap {
        val activity = TestSupport.startAtHome()
        val fragment = TestSupport.openSurvey(activity, "R-1", listOf(
            Triple(TestSupport.recordContent(51.5, -0.1), 0.0001, 0.0002),
            Triple(TestSupport.recordContent(51.6, -0.2), 0.0, 0.0),
            Triple(TestSupport.recordContent(0.0, 0.0, 51.7, -0.3), 0.0, 0.0),
            Triple(TestSupport.recordContent(0.0, 0.0), 0.0, 0.0)
        ), drawn = 3) { repository ->
            repository.updateReferencePointCorrection("R-1", 0.001, 0.002, TestSupport.recordIds[1], referencePartOfJob)
                .subscribeOn(Schedulers.io()).blockingAwait()
        }
        val map = fragment.googleMap!!
        // Drawn first without, then again with the job's reference correction once it is loaded.
        idleUntil("the corrected points") { map.markers.firstOrNull()?.position?.latitude?.let { it < 51.4995 } == true }
        return map
    }

    private fun assertNear(expected: LatLng, actual: LatLng) {
        assertEquals(expected.latitude, actual.latitude, 1e-9)
        assertEquals(expected.longitude, actual.longitude, 1e-9)
    }

    @Test
    fun pointsLessBothCorrectionsWithTheReferenceCrossAndALineWithoutIt() {
        val map = openJob(referencePartOfJob = false)

        // 0/0 is no position and is left out; a record without a locator fix falls back to the phone.
        val markers: List<Marker> = map.markers
        assertEquals(3, markers.size)
        assertNear(LatLng(51.5 - 0.001 - 0.0001, -0.1 - 0.002 - 0.0002), markers[0].position)
        assertNear(LatLng(51.6 - 0.001, -0.2 - 0.002), markers[1].position)
        assertNear(LatLng(51.7 - 0.001, -0.3 - 0.002), markers[2].position)
        // Electric is red (hue 0); the reference point gets the X bitmap instead.
        assertEquals(listOf(0f, 0f), listOf(markers[0].icon.hue, markers[2].icon.hue))
        assertNotNull(markers[1].icon.bitmap)

        assertEquals(listOf(markers[0].position, markers[2].position), map.polylines.single().points)
    }

    @Test
    fun aReferencePointThatIsPartOfTheJobJoinsTheLine() {
        val map = openJob(referencePartOfJob = true)

        assertEquals(map.markers.map { it.position }, map.polylines.single().points)
    }
}
