package com.garnoren.locatorcoreproject

import android.Manifest
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.arch.core.internal.SafeIterableMap
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.garnoren.locatorcoreproject.core.utils.AttributeHelper
import com.garnoren.locatorcoreproject.data.db.JobsDatabase
import com.garnoren.locatorcoreproject.data.models.entity.JobEntity
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.data.repository.job.JobRepository
import com.garnoren.locatorcoreproject.domain.usecase.metadata.GetMetadataUseCase
import com.garnoren.locatorcoreproject.domain.usecase.metadata.SaveMetadataUseCase
import com.garnoren.locatorcoreproject.infrastructure.bluetoothchat.BluetoothChatService
import com.garnoren.locatorcoreproject.infrastructure.externalgps.ExternalGPSDatapoint
import com.garnoren.locatorcoreproject.infrastructure.externalgps.ExternalGPSIntentService
import com.garnoren.locatorcoreproject.presentation.activity.MainActivity
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataFragment
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.fail
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothDevice

/**
 * What the tests share: the app's static state reset between tests, waiting on the main looper,
 * the locator's frames, and the locator device that connects to BluetoothChatService.
 */
object TestSupport {

    val app: LocatorCoreApplication get() = ApplicationProvider.getApplicationContext()

    val database: JobsDatabase get() = JobsDatabase.getInstance(app)

    /**
     * Koin, the database singleton, the services' threads and the shared GPS values outlive a test
     * in the same JVM.
     */
    fun resetApp() {
        // The services' worker threads outlive the test: the locator's and the GPS receiver's.
        BluetoothChatService().stop()
        services.filterIsInstance<ExternalGPSIntentService>().forEach {
            ExternalGPSIntentService::class.java.getDeclaredField("stopWorker").apply { isAccessible = true }.set(it, true)
        }
        services.clear()
        stopKoin()
        val field = JobsDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as JobsDatabase?)?.close()
        field.set(null, null)
        AttributeHelper.phoneLat = 0.0
        AttributeHelper.phoneLon = 0.0
        AttributeHelper.externalGpsPoint = ExternalGPSDatapoint()
        // FileProvider keeps the roots of the first test; each test has its own storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Runs the main looper until the condition holds; the app's background work posts its results
     * there.
     */
    fun idleUntil(what: String, timeoutMs: Long = 30000, advanceMs: Long = 0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Animations, such as the drawer's, need the looper's clock to move on.
            if (advanceMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs))
            else shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun records(jobReference: String): List<String> {
        val rows = ArrayList<String>()
        database.openHelper.readableDatabase.query(
            "SELECT content FROM records JOIN jobs USING (job_id) WHERE job_reference = ?",
            arrayOf(jobReference)
        ).use { while (it.moveToNext()) rows.add(it.getString(0)) }
        return rows
    }

    fun count(sql: String, vararg args: Any): Int =
        database.openHelper.readableDatabase.query(sql, args).use { it.moveToFirst(); it.getInt(0) }

    /**
     * A locator frame laid out by assets/rdmx_ppp.json: flag, PPP prefix, four header bytes, the
     * 140 checksummed bytes, the checksum, flag; 7E and 7D inside are byte-stuffed.
     */
    fun frame(lat: Double, lon: Double, depth: Float = 1.25f, current: Float = 0.5f, badChecksum: Boolean = false): ByteArray {
        val body = ByteBuffer.allocate(152).order(ByteOrder.LITTLE_ENDIAN)
        body.put(byteArrayOf(0xFF.toByte(), 0x03, 0x00, 0x21, 0x01, 0x00, 0x00, 0x00))
        body.putShort(2024).put(5).put(17)             // rtc_date
        body.put(14).put(30).put(15).put(0)             // rtc_time
        body.putShort(2024).put(5).put(17)             // gps_date
        body.putDouble(lat).putDouble(lon).putFloat(depth).putFloat(current)
        var sum = 0
        for (i in 8 until 148 step 4) sum += body.getInt(i)
        body.putInt(148, if (badChecksum) sum + 1 else sum)
        val out = ArrayList<Byte>()
        out.add(0x7E)
        for (b in body.array()) when (b) {
            0x7E.toByte() -> { out.add(0x7D); out.add(0x5E) }
            0x7D.toByte() -> { out.add(0x7D); out.add(0x5D) }
            else -> out.add(b)
        }
        out.add(0x7E)
        return out.toByteArray()
    }

    /**
     * Starts BluetoothChatService the way the system does for the app's start command, then has a
     * paired locator connect to its secure RFCOMM server socket.
     */
    fun connectLocator(name: String = "Locator 1", startService: Boolean = true): BluetoothSocket {
        if (startService) Robolectric.buildService(BluetoothChatService::class.java).create().startCommand(0, 1)
        val thread = BluetoothChatService::class.java.getDeclaredField("mSecureAcceptThread")
            .apply { isAccessible = true }.get(null)!!
        val serverSocket = thread.javaClass.getDeclaredField("mmServerSocket")
            .apply { isAccessible = true }.get(thread) as BluetoothServerSocket
        val device: BluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName(name)
        return shadowOf(serverSocket).deviceConnected(device)
    }

    /**
     * The app's start with the EULA already accepted: the Application, MainActivity on the home
     * screen, and the services that it starts, created as the system would.
     */
    fun startAtHome(): MainActivity {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eula_accepted", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        services.clear()
        services.addAll(startServices())
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The last started activity's controller: pause and resume it as switching the screen off and on does. */
    lateinit var controller: ActivityController<MainActivity>

    /** How many observers a LiveData holds. */
    fun observers(liveData: LiveData<*>): Int =
        (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(liveData) as SafeIterableMap<*, *>).size()

    /** Creates and starts the services that the app asked for, as the system would. */
    fun startServices(): List<Service> = generateSequence { shadowOf(app).nextStartedService }.map { intent ->
        @Suppress("UNCHECKED_CAST")
        val service = Class.forName(intent.component!!.className) as Class<Service>
        Robolectric.buildService(service, intent).create().startCommand(0, 1).get()
    }.toList()

    /** The services that the last start created. */
    val services = ArrayList<Service>()

    /** A device paired with the phone, as the system's Bluetooth settings would list it. */
    fun pairedDevice(name: String?, address: String): BluetoothDevice {
        val device = ShadowBluetoothDevice.newInstance(address)
        shadowOf(device).setName(name)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setBondedDevices(adapter.bondedDevices + device)
        return device
    }

    fun destination(activity: MainActivity) =
        Navigation.findNavController(activity, R.id.nav_host_parent).currentDestination?.id

    /** The fragment that the nav host shows. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> screen(activity: MainActivity): T =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_parent)!!
            .childFragmentManager.primaryNavigationFragment as T

    /** Home -> New job -> the form filled with these values -> Save. */
    fun createJob(activity: MainActivity, values: Map<String, String>) {
        activity.findViewById<View>(R.id.bNewTicket).performClick()
        idleUntil("the new job form") { destination(activity) == R.id.newJobFragment }
        fillJobForm(activity, values)
    }

    fun fillJobForm(activity: MainActivity, values: Map<String, String>) {
        val form = activity.findViewById<View>(R.id.llMetadataFields)
        values.forEach { (id, value) ->
            when (val input = form.findViewWithTag<View>(id)) {
                is Spinner -> input.setSelection(value.toInt())
                is EditText -> input.setText(value)
            }
        }
        activity.findViewById<View>(R.id.bSaveJob).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A job with these records (content, own lat/lon correction) filed in the database, made the
     * current job and opened on the survey map the way Job history opens it; returns the map's
     * fragment once its records are drawn.
     */
    fun openSurvey(
        activity: MainActivity,
        reference: String,
        records: List<Triple<String, Double, Double>>,
        previewModeOnly: Boolean = true,
        utilityType: Int = 1,
        drawn: Int = records.size,
        prepare: (JobRepository) -> Unit = {}
    ): ReceiveDataFragment {
        val repository: JobRepository = GlobalContext.get().koin.get()
        val metadata = """{"job_reference":"$reference","utility_type":"$utilityType"}"""
        val jobId = repository.saveJob(JobEntity(reference, metadata, 0.0, 0.0, -1L, false)).blockingFirst()
        recordIds = records.map { (content, lat, lon) -> repository.saveRecord(RecordEntity(jobId, content, lat, lon)).blockingFirst() }
        prepare(repository)
        SaveMetadataUseCase(metadata).build().subscribe()
        Navigation.findNavController(activity, R.id.nav_host_parent)
            .navigate(NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly))
        idleUntil("the map") { destination(activity) == R.id.receiveDataFragment && screen<ReceiveDataFragment>(activity).googleMap != null }
        val fragment = screen<ReceiveDataFragment>(activity)
        idleUntil("the records on the map") { fragment.locatorPoints.size == drawn }
        return fragment
    }

    /** The record ids that the last openSurvey filed, in order. */
    var recordIds: List<Long> = emptyList()

    /** A record's content as the locator path stores it. */
    fun recordContent(lat: Double, lon: Double, phoneLat: Double = 0.0, phoneLon: Double = 0.0) =
        """{"cur":0.5,"phone_lat":$phoneLat,"external_lat":0,"lon":$lon,"dep":1.25,"rtc_time":"14-30-15","gps_source":"",""" +
            """"reserved":"0","phone_lon":$phoneLon,"checksum":"0","gps_date":"2024-5-17","rtc_date":"2024-5-17","lat":$lat,"external_lon":0}"""

    /** The metadata that the app holds as current (the cache repository). */
    fun currentMetadata(): JSONObject = JSONObject(GetMetadataUseCase().build().blockingGet())

    /** Lays a list out at a phone's size, so its rows exist to be tapped. */
    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    fun send(socket: BluetoothSocket, bytes: ByteArray) {
        shadowOf(socket).inputStreamFeeder.apply { write(bytes); flush() }
    }
}
