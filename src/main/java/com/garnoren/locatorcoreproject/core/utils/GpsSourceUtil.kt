/*
 * Picks a map position from a JSON record that can carry coordinates from three sources, each
 * under its own pair of keys. resolveGpsCoordinates takes the user's source preference and asks
 * parseGpsCoordinates for that source. In automatic mode it tries external, then locator, then
 * phone. A source whose latitude and longitude are both exactly zero counts as absent. When
 * nothing usable is found, the caller gets (0, 0) tagged as the locator source.
 */
package com.garnoren.locatorcoreproject.core.utils

import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject

class GpsSourceUtil {
    companion object {
        val GPS_AUTOMATIC = "gps_automatic"
        val GPS_LOCATOR = "gps_locator"
        val GPS_PHONE = "gps_phone"
        val GPS_EXTERNAL = "gps_external"

        // Returns: Pair<LatLng, GPS_TYPE>
        fun resolveGpsCoordinates(gpsPreference: String, data: JsonObject): Pair<LatLng, String> {

            // Retrieve gps coordinate data
            var latLng: LatLng? = null

            // Automatic mode returns the first source with a nonzero position. For example, a
            // record with external 0,0 and locator 51.5,-0.1 yields the locator point tagged
            // GPS_LOCATOR.
            if (gpsPreference == GPS_AUTOMATIC) {
                // Retrieve GPS in order of External, Locator, Phone
                latLng = parseGpsCoordinates(GPS_EXTERNAL, data)

                if(latLng != null) {
                    return Pair(latLng, GPS_EXTERNAL)
                }
                else {
                    latLng = parseGpsCoordinates(GPS_LOCATOR, data)

                    if(latLng != null) {
                        return Pair(latLng, GPS_LOCATOR)
                    }
                    else {
                        latLng = parseGpsCoordinates(GPS_PHONE, data)

                        if(latLng != null) {
                            return Pair(latLng, GPS_PHONE)
                        }
                    }
                }
            } else if(gpsPreference == GPS_LOCATOR) {
                // A single-source preference never falls back to another source, and a preference
                // string that matches none of the four constants goes straight to the default
                // below.
                latLng = parseGpsCoordinates(GPS_LOCATOR, data)

                if(latLng != null) {
                    return Pair(latLng, GPS_LOCATOR)
                }
            } else if (gpsPreference == GPS_PHONE) {
                latLng = parseGpsCoordinates(GPS_PHONE, data)

                if(latLng != null) {
                    return Pair(latLng, GPS_PHONE)
                }
            } else if (gpsPreference == GPS_EXTERNAL) {
                latLng = parseGpsCoordinates(GPS_EXTERNAL, data)

                if(latLng != null) {
                    return Pair(latLng, GPS_EXTERNAL)
                }
            }

            // Every failed lookup ends here, so callers can tell it from a real locator fix only
            // by the 0,0 position.
            return Pair(LatLng(0.0, 0.0), GPS_LOCATOR)
        }

        private fun parseGpsCoordinates(gpsPreference: String, data: JsonObject): LatLng? {

            if (gpsPreference == GPS_LOCATOR) {
                // Gson's get returns null for a missing key, so asDouble then throws; both keys of
                // the source being read must be present in the record.
                val lat = data.get("lat").asDouble
                val long = data.get("lon").asDouble

                return if (lat == 0.0 && long == 0.0) {
                    null // Not a true gps position
                } else {
                    LatLng(lat, long)
                }
            } else if (gpsPreference == GPS_PHONE) {
                val lat = data.get("phone_lat").asDouble
                val long = data.get("phone_lon").asDouble

                return if (lat == 0.0 && long == 0.0) {
                    null // Not a true gps position
                } else {
                    LatLng(lat, long)
                }
            } else if (gpsPreference == GPS_EXTERNAL) {
                val lat = data.get("external_lat").asDouble
                val long = data.get("external_lon").asDouble

                return if (lat == 0.0 && long == 0.0) {
                    null // Not a true gps position
                } else {
                    LatLng(lat, long)
                }
            }

            return LatLng(0.0, 0.0)
        }
    }
}
