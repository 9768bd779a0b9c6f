/*
 * Turns one NMEA line from the external receiver into a published position. Only $GPGGA sentences
 * with at least ten fields and a satellite count that is neither empty nor "0" are used; others
 * are ignored. Each accepted sentence becomes an ExternalGPSDatapoint set through AttributeHelper.
 * A counter in default shared preferences numbers the points and wraps after CACHE_SIZE.
 */
package com.garnoren.locatorcoreproject.infrastructure.externalgps;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.garnoren.locatorcoreproject.core.utils.AttributeHelper;

import timber.log.Timber;

public class ExternalGPSParser {

    /**
     * Highest datapoint id; after 300 the next id is 1.
     */
    private static final int CACHE_SIZE = 300;

    public static void parseExteralGPSString(String currentDeviceName, String data, Context ctx) {
        if (data.startsWith("$GPGGA")){
            String[] result = data.split(",");
            Timber.d("gps_message = %s", data);
            // Fields up to index 9, the altitude, are read below, so shorter sentences are
            // skipped.
            if (result.length < 10) {
                return;
            }
            if (!result[7].equals("0") && result[7].length() != 0) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                int datapointId = prefs.getInt("datapointId", 1);
                ExternalGPSDatapoint datapoint;
                try {
                    // Field order: 1 time, 2 latitude, 3 N/S, 4 longitude, 5 E/W, 6 fix quality, 7
                    // satellites, 8 dilution, 9 altitude.
                    datapoint = new ExternalGPSDatapoint(datapointId, currentDeviceName, result[2], result[3], result[4], result[5], result[1], result[7], result[8], result[9], result[6]);
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    Timber.w(e, "Unreadable GPGGA sentence: %s", data);
                    return;
                }
                AttributeHelper.Companion.setExternalGpsPoint(datapoint);
                // The point is published even without a timestamp, but the counter advances only
                // when the time parsed.
                if (datapoint.getTimeStamp() != null){
                    SharedPreferences.Editor editor = prefs.edit();
                    // For example, 299 becomes 300, and 300 wraps to 1.
                    if (datapointId == CACHE_SIZE) {
                        editor.putInt("datapointId", 1);
                    } else {
                        editor.putInt("datapointId", datapointId + 1);
                    }
                    editor.apply();
                }
            }
        }
    }
}
