/*
 * Turns a distance into a display string in the unit chosen in the app's default shared
 * preferences. calculateDistance reads the stored unit code and maps it to an OutputUnitType, then
 * passes it to _calculateDistance. _calculateDistance first brings the input to meters and then
 * converts and formats it with two decimals. The companion also holds the conversion factors and
 * both unit enums.
 */
package com.garnoren.locatorcoreproject.core.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.garnoren.locatorcoreproject.R

class DistanceUtils {

    companion object {
        private const val INCHES_PER_FOOT = 12

        // Metric to Imperial
        private const val METERS_TO_FEET = 3.2808399
        private const val METERS_TO_INCHES = 39.3700787
        private const val METERS_TO_CENTIMETERS = 100

        // Imperial to Metric
        private const val FEET_TO_METERS = 0.3048

        // Other conversions
        private const val METERS_TO_YARD = 1.0936133
        private const val METERS_TO_MILES = 0.000621371192

        fun calculateDistance(value: Double, inputUnitType: InputUnitType, ctx: Context): String {
            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ctx)

            // The preference key is itself read from a string resource; when nothing is stored the
            // code "1" is used, which matches no branch below and so yields meters.
            val unitCode: String = defaultPrefs?.getString(
                ctx.getResources().getString(R.string.distance_units),
                "1"
            ) ?: "1"

            // Codes 10 to 16 pick a unit and any other number falls back to meters, while a stored
            // value that is not an integer makes parseInt throw NumberFormatException.
            val distanceSelected = when(Integer.parseInt(unitCode)) {
                10 -> OutputUnitType.Meters
                11 -> OutputUnitType.Centimeters
                12 -> OutputUnitType.Inches
                13 -> OutputUnitType.Feet
                14 -> OutputUnitType.FeetAndInches
                15 -> OutputUnitType.Miles
                16 -> OutputUnitType.Yards
                else -> OutputUnitType.Meters
            }

            return _calculateDistance(value, inputUnitType, distanceSelected)
        }

        private fun _calculateDistance(value: Double, inputUnitType: InputUnitType, outputUnitType: OutputUnitType) : String {
            // Imperial input is taken as feet, so 10.0 becomes 3.048 meters; metric input is
            // already in meters.
            val distanceMeters = when (inputUnitType) {
                InputUnitType.Metric -> value
                InputUnitType.Imperial -> FEET_TO_METERS * value
            }

            val localDistance = when (outputUnitType) {
                // Each branch formats with the default locale, so the decimal separator follows
                // the device settings.
                OutputUnitType.Meters -> String.format("%.2f meters",  distanceMeters)
                OutputUnitType.Centimeters -> String.format("%.2f centimeters", distanceMeters * METERS_TO_CENTIMETERS)
                OutputUnitType.Inches -> String.format("%.2f inches", distanceMeters * METERS_TO_INCHES)
                OutputUnitType.Feet -> String.format("%.2f feet", distanceMeters * METERS_TO_FEET)
                // Whole feet come from truncating the foot value, and the fractional part is
                // scaled to inches: 2 meters is 6.5617 feet, giving "6 feet, 6.74 inches".
                OutputUnitType.FeetAndInches -> {
                    val feet = (distanceMeters * METERS_TO_FEET).toInt()
                    val remainder = distanceMeters * METERS_TO_FEET % 1

                    String.format("%d feet, %.2f inches", feet, remainder * INCHES_PER_FOOT)
                }
                OutputUnitType.Miles -> String.format("%.2f miles", distanceMeters * METERS_TO_MILES)
                OutputUnitType.Yards -> String.format("%.2f yards", distanceMeters * METERS_TO_YARD)
            }

            return localDistance
        }

        enum class OutputUnitType {
            Meters,
            Centimeters,
            Inches,
            Feet,
            FeetAndInches,
            Miles,
            Yards
        }

        enum class InputUnitType {
            Metric,
            Imperial
        }
    }
}
