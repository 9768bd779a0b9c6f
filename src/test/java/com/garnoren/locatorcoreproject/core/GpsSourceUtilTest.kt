/*
 * Plain JUnit tests, with no Robolectric, of how resolveGpsCoordinates picks a position from a
 * record's locator, phone and external coordinate pairs for each source setting. record() builds
 * Gson objects holding all three pairs.
 */
package com.garnoren.locatorcoreproject.core

import com.garnoren.locatorcoreproject.core.utils.GpsSourceUtil
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

class GpsSourceUtilTest {

    private fun record(locator: Pair<Double, Double>, phone: Pair<Double, Double>, external: Pair<Double, Double>) =
        JsonObject().apply {
            addProperty("lat", locator.first); addProperty("lon", locator.second)
            addProperty("phone_lat", phone.first); addProperty("phone_lon", phone.second)
            addProperty("external_lat", external.first); addProperty("external_lon", external.second)
        }

    /**
     * Zero on both axes marks a pair that has no position.
     */
    private val none = 0.0 to 0.0

    @Test
    fun automaticTakesExternalThenLocatorThenPhone() {
        // Automatic mode prefers external, then locator, then phone, and skips any pair whose lat
        // and lon are both zero.
        val all = record(1.0 to 2.0, 3.0 to 4.0, 5.0 to 6.0)
        assertEquals(LatLng(5.0, 6.0) to GpsSourceUtil.GPS_EXTERNAL, GpsSourceUtil.resolveGpsCoordinates("gps_automatic", all))
        assertEquals(LatLng(1.0, 2.0) to GpsSourceUtil.GPS_LOCATOR,
            GpsSourceUtil.resolveGpsCoordinates("gps_automatic", record(1.0 to 2.0, 3.0 to 4.0, none)))
        assertEquals(LatLng(3.0, 4.0) to GpsSourceUtil.GPS_PHONE,
            GpsSourceUtil.resolveGpsCoordinates("gps_automatic", record(none, 3.0 to 4.0, none)))
        // One axis at zero is still a position.
        assertEquals(LatLng(0.0, 2.0) to GpsSourceUtil.GPS_LOCATOR,
            GpsSourceUtil.resolveGpsCoordinates("gps_automatic", record(0.0 to 2.0, 3.0 to 4.0, none)))
    }

    @Test
    fun aChosenSourceHasNoFallbackAndNoPositionIsZeroZero() {
        val phoneOnly = record(none, 3.0 to 4.0, none)
        assertEquals(LatLng(3.0, 4.0) to GpsSourceUtil.GPS_PHONE, GpsSourceUtil.resolveGpsCoordinates("gps_phone", phoneOnly))
        // A chosen source has no fallback: locator or external without a position yields (0, 0)
        // labelled GPS_LOCATOR even though phone data exists, and so does automatic when every
        // pair is empty.
        assertEquals(LatLng(0.0, 0.0) to GpsSourceUtil.GPS_LOCATOR, GpsSourceUtil.resolveGpsCoordinates("gps_locator", phoneOnly))
        assertEquals(LatLng(0.0, 0.0) to GpsSourceUtil.GPS_LOCATOR, GpsSourceUtil.resolveGpsCoordinates("gps_external", phoneOnly))
        assertEquals(LatLng(0.0, 0.0) to GpsSourceUtil.GPS_LOCATOR, GpsSourceUtil.resolveGpsCoordinates("gps_automatic", record(none, none, none)))
    }
}
