/*
 * Feeds unusable NMEA sentences to ExternalGPSParser and checks by identity that
 * AttributeHelper.externalGpsPoint is never replaced.
 */
package com.garnoren.locatorcoreproject.infrastructure

import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.core.utils.AttributeHelper
import com.garnoren.locatorcoreproject.infrastructure.externalgps.ExternalGPSDatapoint
import com.garnoren.locatorcoreproject.infrastructure.externalgps.ExternalGPSParser
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExternalGPSParserTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    private fun parse(sentence: String) = ExternalGPSParser.parseExteralGPSString("GPS 1", sentence, TestSupport.app)

    @Test
    fun otherSentencesShortOnesNoSatellitesAndUnreadableNumbersAreIgnored() {
        // Installing a known instance lets assertSame prove that no new datapoint was assigned,
        // not merely an equal one.
        val before = ExternalGPSDatapoint()
        AttributeHelper.externalGpsPoint = before
        // In order: an RMC sentence, a GGA cut short, fix quality 0 with zero satellites, an empty
        // satellite count, and a latitude containing a letter.
        listOf(
            "\$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A",
            "\$GPGGA,123519.00,5130.50,N,00130.00,W,1,08,0.9",
            "\$GPGGA,123519.00,5130.50,N,00130.00,W,0,0,0.9,545.4,M,46.9,M,,*47",
            "\$GPGGA,123519.00,5130.50,N,00130.00,W,0,,0.9,545.4,M,46.9,M,,*47",
            "\$GPGGA,123519.00,51x0.50,N,00130.00,W,1,08,0.9,545.4,M,46.9,M,,*47"
        ).forEach(::parse)

        assertSame(before, AttributeHelper.externalGpsPoint)
    }
}
