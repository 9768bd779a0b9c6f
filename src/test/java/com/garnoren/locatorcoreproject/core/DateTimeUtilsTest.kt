/*
 * Checks date formatting against the date_format preference and zero-padding of times. Each call
 * commits the preference before calling resolveDate, so the new value is read.
 */
package com.garnoren.locatorcoreproject.core

import androidx.preference.PreferenceManager
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.core.utils.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateTimeUtilsTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    private fun date(format: String?, value: String): String {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app).edit().apply {
            if (format == null) remove("date_format") else putString("date_format", format)
        }.commit()
        return DateTimeUtils.resolveDate(value, TestSupport.app)
    }

    @Test
    fun dateFollowsTheDateFormatSettingAndTimeIsPadded() {
        // 2024-5-7 comes out day-first under "8" and when the setting is unset, and month-first
        // under "9". A value without a day gives N/A.
        assertEquals("07/05/2024", date("8", "2024-5-7"))
        assertEquals("05/07/2024", date("9", "2024-5-7"))
        assertEquals("07/05/2024", date(null, "2024-5-7"))
        assertEquals("N/A", date("9", "2024-5"))
        assertEquals("09:05:03", DateTimeUtils.resolveTime("9-5-3"))
    }
}
