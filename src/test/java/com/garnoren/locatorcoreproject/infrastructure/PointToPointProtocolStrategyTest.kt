/*
 * Feeds frames built by TestSupport.frame() to PointToPointProtocolStrategy.parseLine, which
 * returns a JSON string for a frame it accepts and null otherwise. One test checks that byte
 * stuffing is undone before the fields and checksum are read. The other checks that truncated
 * frames and frames with a damaged prefix are rejected.
 */
package com.garnoren.locatorcoreproject.infrastructure

import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.frame
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.PointToPointProtocolStrategy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalUnsignedTypes::class)
@RunWith(RobolectricTestRunner::class)
class PointToPointProtocolStrategyTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    /** The chat service hands the parser the bytes that one read filled. */
    private fun parse(bytes: ByteArray): String? =
        PointToPointProtocolStrategy(TestSupport.app).parseLine(bytes)

    @Test
    fun stuffedBytesAreRestoredBeforeFieldsAndChecksumAreRead() {
        // 0x7E and 0x7D inside a value travel as 7D 5E and 7D 5D.
        val lat = java.lang.Double.longBitsToDouble(0x404A7E7D7E7D7E7DL)
        // frame() applies the stuffing, so each 7E or 7D byte of the latitude reaches the parser
        // as a two-byte escape.
        val stuffed = frame(lat, -0.12)
        assertEquals(true, stuffed.size > 154)

        val parsed = JSONObject(parse(stuffed)!!)

        // With zero tolerance, the unstuffed latitude must come back bit for bit.
        assertEquals(lat, parsed.getDouble("lat"), 0.0)
        assertEquals(-0.12, parsed.getDouble("lon"), 0.0)
        assertEquals(1.25, parsed.getDouble("dep"), 1e-6)
    }

    @Test
    fun framesWithoutTheWholeStructureOrThePrefixAreRejected() {
        val whole = frame(51.5, -0.12)
        // Cutting the frame to 100 bytes leaves it without its full structure.
        assertNull(PointToPointProtocolStrategy(TestSupport.app).parseLine(whole.copyOf(100)))
        // copyOf() leaves whole untouched; changing the byte at index 1 breaks the prefix.
        assertNull(parse(whole.copyOf().also { it[1] = 0x00 }))
    }
}
