/*
 * Tests feed byte frames from TestSupport.frame into a socket that TestSupport.connectLocator
 * attaches to BluetoothChatService, then poll the main looper until rows appear in the database.
 * Metadata is saved first so that the job reference to query is known. After each test, the app's
 * static state is reset.
 */
package com.garnoren.locatorcoreproject

import com.garnoren.locatorcoreproject.TestSupport.connectLocator
import com.garnoren.locatorcoreproject.TestSupport.frame
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.TestSupport.records
import com.garnoren.locatorcoreproject.TestSupport.send
import android.bluetooth.BluetoothDevice
import com.garnoren.locatorcoreproject.domain.usecase.metadata.SaveMetadataUseCase
import com.garnoren.locatorcoreproject.infrastructure.bluetoothchat.BluetoothChatService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Locator frames reach the database through BluetoothChatService, the PPP parser and the use cases.
 */
@RunWith(RobolectricTestRunner::class)
class LocatorDataPathTest {

    /**
     * Koin, the database singleton and the service threads would otherwise carry over to the next
     * test in the same JVM.
     */
    @After
    fun tearDown() = TestSupport.resetApp()

    /**
     * These are the exact bytes that the service must write back after a frame; the tests compare
     * them byte for byte and read exactly this many from the output.
     */
    private val ack = byteArrayOf(0x7e, 0xff.toByte(), 0x03, 0x00, 0x21, 0x01, 0x02, 0x44, 0x74, 0x7e)

    @Test
    fun validFramesBecomeRecordsOfTheJobInTheMetadata() {
        // The saved metadata becomes the current job, so frames arriving afterwards are filed
        // under J-100.
        SaveMetadataUseCase("""{"job_reference":"J-100","utility_type":"1"}""").build().subscribe()
        val socket = connectLocator()

        send(socket, frame(51.5, -0.12))
        val written = ByteArray(ack.size)
        shadowOf(socket).outputStreamSink.read(written)
        assertArrayEquals(ack, written)
        // Storing happens in background work that posts to the main looper, so the test polls
        // rather than asserting at once.
        idleUntil("the first record") { records("J-100").size == 1 }

        // Bytes before the frame's flag, here two that read as one UTF-8 character, are skipped.
        send(socket, byteArrayOf(0xC3.toByte(), 0xA9.toByte()) + frame(51.5001, -0.1201))
        idleUntil("the second record") { records("J-100").size == 2 }

        val first = JSONObject(records("J-100")[0])
        assertEquals(51.5, first.getDouble("lat"), 0.0)
        assertEquals(-0.12, first.getDouble("lon"), 0.0)
        // frame() writes rtc_date as 2024, 5, 17 and rtc_time as 14, 30, 15; the record keeps them
        // dash-separated and unpadded.
        assertEquals("2024-5-17", first.getString("rtc_date"))
        assertEquals("14-30-15", first.getString("rtc_time"))
        // There are two records but one jobs row, so the second frame reuses the existing job.
        assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM jobs WHERE job_reference = ?", "J-100"))
    }

    @Test
    fun eachStartCommandKeepsOneConnectionReceiver() {
        // A second start command reaches the same service instance, and the number of
        // ACL_DISCONNECTED receivers must still be one afterwards.
        Robolectric.buildService(BluetoothChatService::class.java).create().startCommand(0, 1).startCommand(0, 2)

        assertEquals(1, shadowOf(TestSupport.app).registeredReceivers.count {
            it.intentFilter.hasAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        })
    }

    @Test
    fun frameWithWrongChecksumStoresNothing() {
        SaveMetadataUseCase("""{"job_reference":"J-200"}""").build().subscribe()
        val socket = connectLocator()

        // badChecksum writes the computed sum plus one.
        send(socket, frame(51.5, -0.12, badChecksum = true))
        // The ack is written for every frame; the bad one must not have been stored by then.
        shadowOf(socket).outputStreamSink.read(ByteArray(ack.size))
        send(socket, frame(52.0, 1.0))
        idleUntil("the valid record") { records("J-200").isNotEmpty() }

        // Only 52.0 is present, so the 51.5 frame with the bad checksum was dropped and never
        // stored later.
        assertEquals(listOf(52.0), records("J-200").map { JSONObject(it).getDouble("lat") })
    }
}
