/*
 * Checks that each distance_units code from 10 to 16 selects its own unit, and that missing or
 * unknown codes fall back to meters. It also checks that imperial input is converted. Each call
 * commits the preference first.
 */
package com.garnoren.locatorcoreproject.core

import androidx.preference.PreferenceManager
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.core.utils.DistanceUtils
import com.garnoren.locatorcoreproject.core.utils.DistanceUtils.Companion.InputUnitType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DistanceUtilsTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    private fun distance(unitCode: String?, value: Double, input: InputUnitType = InputUnitType.Metric): String {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app).edit().apply {
            if (unitCode == null) remove("distance_units") else putString("distance_units", unitCode)
        }.commit()
        return DistanceUtils.calculateDistance(value, input, TestSupport.app)
    }

    @Test
    fun eachUnitCodeOfTheSettingPicksItsUnit() {
        // One metric meter is expressed in each unit, for example 39.37 inches, 3.28 feet, or 3
        // feet 3.37 inches combined; miles round to 0.00 at two decimals.
        assertEquals(listOf("1.00 meters", "100.00 centimeters", "39.37 inches", "3.28 feet", "3 feet, 3.37 inches", "0.00 miles", "1.09 yards"),
            (10..16).map { distance(it.toString(), 1.0) })
        assertEquals("1.00 meters", distance(null, 1.0))
        assertEquals("1.00 meters", distance("99", 1.0))
        // Imperial input 10 under code 10, which is meters, gives 3.05, so the input is read as
        // feet.
        assertEquals("3.05 meters", distance("10", 10.0, InputUnitType.Imperial))
    }
}
