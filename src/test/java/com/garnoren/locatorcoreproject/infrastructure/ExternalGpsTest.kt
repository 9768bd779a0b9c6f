/*
 * Drives the external GPS service end to end under Robolectric. connect() pairs a receiver,
 * selects it in the default preferences, starts the app at home and waits for the service's
 * socket, and feed() pushes NMEA text into that socket. The first test follows a sentence to
 * AttributeHelper's external point, the stored device name and the next locator record. The second
 * stops feeding and runs the looper until the service's watchdog stops it. connect() must come
 * before feed(), because feed() writes to the socket that connect() returns.
 */
package com.garnoren.locatorcoreproject.infrastructure

import android.bluetooth.BluetoothSocket
import android.os.Looper
import android.os.Vibrator
import androidx.preference.PreferenceManager
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.core.utils.AttributeHelper
import com.garnoren.locatorcoreproject.infrastructure.externalgps.ExternalGPSIntentService
import com.garnoren.locatorcoreproject.domain.usecase.metadata.SaveMetadataUseCase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The external GPS service as MainActivity starts it: it connects to the chosen paired receiver
 * and turns its $GPGGA sentences into the external position.
 */
@RunWith(RobolectricTestRunner::class)
class ExternalGpsTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    /**
     * Set by connect(); the tests read it only after that call.
     */
    private lateinit var service: ExternalGPSIntentService

    private fun connect(): BluetoothSocket {
        TestSupport.pairedDevice("GPS 1", "00:11:22:33:44:77")
        // commit() writes synchronously, so the choice is stored before the activity starts the
        // service that reads it.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app).edit()
            .putString("SELECTED_EXTERNAL_GPS", "00:11:22:33:44:77").commit()
        TestSupport.startAtHome()
        // single() fails the test if the activity started no external GPS service, or more than
        // one.
        service = TestSupport.services.filterIsInstance<ExternalGPSIntentService>().single()
        // The socket is a private field, read by reflection; it stays null until the service has
        // connected, and the wait below polls for that.
        val socket = ExternalGPSIntentService::class.java.getDeclaredField("mmSocket").apply { isAccessible = true }
        idleUntil("the receiver's socket") { socket.get(service) != null }
        return socket.get(service) as BluetoothSocket
    }

    /**
     * Each sentence ends in CR LF, as NMEA lines do; flush() makes the bytes readable by the
     * service's reader.
     */
    private fun feed(socket: BluetoothSocket, sentence: String) =
        shadowOf(socket).inputStreamFeeder.apply { write("$sentence\r\n".toByteArray()); flush() }

    @Test
    fun sentencesOfTheChosenReceiverBecomeTheExternalPosition() {
        val socket = connect()

        feed(socket, "\$GPGGA,123519.00,5130.50,N,00130.00,W,1,08,0.9,545.4,M,46.9,M,,*47")

        // A changed device name shows the sentence was parsed; the position is then read from the
        // same point.
        idleUntil("the external position") { AttributeHelper.externalGpsPoint.deviceName == "GPS 1" }
        // NMEA gives latitude as degrees and minutes: 5130.50 is 51 + 30.50/60 = 51.508333, held
        // as the float 51.508335.
        assertEquals(51.508335f, AttributeHelper.externalGpsPoint.latitude, 1e-5f)
        // 00130.00 W is 1 + 30/60 = 1.5 degrees, negated because it is west.
        assertEquals(-1.5f, AttributeHelper.externalGpsPoint.longitude, 1e-5f)
        assertEquals("GPS 1", PreferenceManager.getDefaultSharedPreferences(TestSupport.app).getString("connectedGPSName", null))

        // The locator's next record carries it.
        SaveMetadataUseCase("""{"job_reference":"E-1"}""").build().subscribe()
        // Saving the metadata first gives the locator's record the job reference E-1 that it is
        // looked up by below.
        TestSupport.send(TestSupport.connectLocator(startService = false), TestSupport.frame(51.5, -0.12))
        idleUntil("the record") { TestSupport.records("E-1").isNotEmpty() }
        val record = JSONObject(TestSupport.records("E-1").single())
        // The record holds the float values widened to double, and the tolerance absorbs the
        // widening.
        assertEquals(51.508335, record.getDouble("external_lat"), 1e-5)
        assertEquals(-1.5, record.getDouble("external_lon"), 1e-5)

        // A fix south of the equator and east of Greenwich.
        feed(socket, "\$GPGGA,123520.00,3351.00,S,15112.00,E,1,08,0.9,545.4,M,46.9,M,,*47")
        // A negative latitude marks the second sentence as parsed, since the first left it
        // positive.
        idleUntil("the southern position") { AttributeHelper.externalGpsPoint.latitude < 0 }
        // 3351.00 S is -(33 + 51/60) = -33.85, and 15112.00 E is 151 + 12/60 = 151.2; the wider
        // longitude tolerance allows for float rounding at that size.
        assertEquals(-33.85f, AttributeHelper.externalGpsPoint.latitude, 1e-5f)
        assertEquals(151.2f, AttributeHelper.externalGpsPoint.longitude, 1e-4f)
    }

    @Test
    fun watchdogStopsTheServiceWhenSentencesStop() {
        val socket = connect()
        // One sentence is fed so the service has a position before the feed goes quiet.
        feed(socket, "\$GPGGA,123519.00,5130.50,N,00130.00,W,1,08,0.9,545.4,M,46.9,M,,*47")
        idleUntil("the external position") { AttributeHelper.externalGpsPoint.deviceName == "GPS 1" }

        // The watchdog checks each second of the main looper's clock against the wall clock.
        idleUntil("the watchdog", timeoutMs = 20000) {
            // Each poll moves the main looper's clock on by one second, so the watchdog's
            // scheduled checks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            shadowOf(service).isStoppedBySelf
        }
        // Once it stops itself, the service vibrates for 1500 ms and sets the stored receiver name
        // to an empty string rather than removing it.
        assertEquals(1500L, shadowOf(TestSupport.app.getSystemService(Vibrator::class.java)).milliseconds)
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(TestSupport.app).getString("connectedGPSName", null))
    }
}
