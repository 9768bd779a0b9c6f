/*
 * Runs a foreground Android service that keeps one Bluetooth RFCOMM link to a remote device open,
 * answers each incoming message and saves its parsed text as a record under a job. Thread
 * references and the connection state live in the companion object, shared by every instance, and
 * the @Synchronized methods that change them lock on the service instance. onStartCommand leads
 * through setupComms and restartService to stop() and then start(), which opens secure and
 * insecure accept threads. An accepted or outgoing socket goes to connected(), which keeps only a
 * ConnectedThread. Failures, and ACL disconnects while connected, run setupComms again, and
 * progress messages go out through bluetoothUpdates.
 */
package com.garnoren.locatorcoreproject.infrastructure.bluetoothchat

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.os.SystemClock
import android.util.Log

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.SoundUtils
import com.garnoren.locatorcoreproject.core.utils.VibrationUtils
import com.garnoren.locatorcoreproject.core.utils.createServiceNotification
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.models.TransferUpdate
import com.garnoren.locatorcoreproject.domain.models.TransferUpdateType
import com.garnoren.locatorcoreproject.domain.usecase.job.GetJobByReferenceUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.SaveJobUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.SaveRecordUseCase
import com.garnoren.locatorcoreproject.domain.usecase.metadata.GetMetadataUseCase
import com.garnoren.locatorcoreproject.infrastructure.protocols.ParsingStrategy
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.PointToPointProtocolStrategy

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Lifecycle callbacks of each instance drive the shared companion state; onBind returns null, so
 * the service is started rather than bound.
 */
class BluetoothChatService : Service() {
    /**
     * Holds the metadata subscriptions made by storeDataToDatabase; stop() clears it, which
     * disposes them but keeps the container usable for later messages.
     */
    val disposables = CompositeDisposable()
    /**
     * A random UUID makes this log tag prefix unique per service instance, so log lines from
     * different instances can be told apart.
     */
    private val SERVICE_UUID: String =
        "BluetoothChatService " + UUID.randomUUID()
            .toString() + " "
    private val THREADING_DEBUG: String = "THREADING_DEBUG"
    /**
     * Id passed to startForeground in onCreate.
     */
    private val NOTIFICATION_ID = 999999
    /**
     * Watches ACL link events for any device once setupComms registers it. Only ACL_DISCONNECTED
     * changes anything, and only while the shared state is STATE_CONNECTED: it reruns setupComms,
     * which drops the old threads and listens again.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.w("$SERVICE_UUID[ACL]", "Received CAT connection status change: ")
            val action = intent.action
            Log.w("$SERVICE_UUID[ACL]", "Received CAT connection action : ${action!!}")
            val connectedDevice =
                intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
                Log.w("$SERVICE_UUID[ACL]", "Notified about CONNECT from device " + connectedDevice.name)
            }
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
                Log.w(
                    "$SERVICE_UUID[ACL]",
                    "Notified about disconnect from device " + connectedDevice.name
                )
                if (threadState == STATE_CONNECTED) {
                    setupComms()
                }
            }
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED == action) {
                Log.w(
                    "$SERVICE_UUID[ACL]",
                    "Notified about requested disconnect from device " + connectedDevice.name
                )
            }
        }
    }

    /**
     * Runs on every construction and resets the shared companion state, so a new instance starts
     * from STATE_NONE even if an earlier one left another value.
     */
    init {
        threadState = STATE_NONE
        Log.d(THREADING_DEBUG, "SERVICE INIT, state $threadState")
    }

    /**
     * Each start request, including a restart after the system kills the service (START_STICKY,
     * with a null intent), reruns setupComms and so restarts listening from scratch.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        setupComms()
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        // startForeground runs only when the helper returns a notification; with null, the service
        // keeps running as an ordinary started service.
        val notification = createServiceNotification(this)
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Entry point for starting or restarting the link: it makes sure the ACL receiver is in place,
     * then tears everything down and listens again through startBluetooth.
     */
    fun setupComms() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        // setupComms runs again on each start command, disconnect and failure; the receiver is
        // registered only the first time.
        if (!registeredReceivers.contains(mReceiver)) {
            registeredReceivers.add(mReceiver)
            applicationContext.registerReceiver(mReceiver, intentFilter)
        }
        startBluetooth()
    }

    /**
     * Announces the start directly on the subject, so the companion's value property does not
     * change. Without a default adapter it only stops, leaving STATE_NONE and no threads.
     */
    private fun startBluetooth() {
        bluetoothUpdates?.onNext(
            TransferUpdate(
                TransferUpdateType.TRANSFER_MESSAGE,
                "Bluetooth service started. ",
                null
            )
        )
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            stop()
            return
        }
        // restartService blocks the calling thread for about 600 ms. Its callers include the main
        // thread, through onStartCommand and the receiver, and the worker threads, through
        // connectionFailed and the ConnectedThread error path.
        restartService(this)
    }

    /**
     * Puts the service into listening. Any outgoing attempt and any live connection are closed. An
     * accept thread is created for secure and for insecure only if that slot is empty, so calling
     * start twice leaves one pair running.
     */
    @Synchronized
    fun start() {
        Log.d(SERVICE_UUID, "start")
        if (mConnectThread != null) {
            mConnectThread!!.cancel()
            mConnectThread = null
        }
        if (mConnectedThread != null) {
            mConnectedThread!!.cancel()
            mConnectedThread = null
        }
        threadState = STATE_LISTEN
        if (mSecureAcceptThread == null) {
            mSecureAcceptThread = AcceptThread(true)
            mSecureAcceptThread!!.start()
        }
        if (mInsecureAcceptThread == null) {
            mInsecureAcceptThread = AcceptThread(false)
            mInsecureAcceptThread!!.start()
        }
        Log.d("$SERVICE_UUID$THREADING_DEBUG", "SERVICE START, state $threadState")
    }

    /**
     * Starts an outgoing connection. Accept threads keep running, so an incoming connection can
     * still win, and whichever reaches connected() first cancels the rest. An earlier
     * ConnectThread is cancelled only while the state is STATE_CONNECTING.
     */
    @Synchronized
    fun connect(device: BluetoothDevice, secure: Boolean) {
        Log.d(SERVICE_UUID, "connect to: $device")
        if (threadState == STATE_CONNECTING) {
            if (mConnectThread != null) {
                mConnectThread!!.cancel()
                mConnectThread = null
            }
        }
        if (mConnectedThread != null) {
            mConnectedThread!!.cancel()
            mConnectedThread = null
        }
        mConnectThread = ConnectThread(device, secure)
        mConnectThread!!.start()
        threadState = STATE_CONNECTING
        Log.d("$SERVICE_UUID$THREADING_DEBUG", "SERVICE CONNECT, state $threadState")
    }

    /**
     * Hands a live socket to a new ConnectedThread after closing every other thread slot,
     * including both accept server sockets, so only one link remains. Called from ConnectThread,
     * that slot is already null, so its socket stays open. Called from an AcceptThread, that
     * thread's server socket is closed while the accepted socket lives on. Example: when the
     * secure thread accepts, the insecure thread's pending accept() throws on its closed socket
     * and that thread ends.
     */
    @Synchronized
    fun connected(socket: BluetoothSocket, device: BluetoothDevice, socketType: String) {
        Log.d(SERVICE_UUID, "connected, Socket Type:$socketType")
        if (mConnectThread != null) {
            mConnectThread!!.cancel()
            mConnectThread = null
        }
        if (mConnectedThread != null) {
            mConnectedThread!!.cancel()
            mConnectedThread = null
        }
        if (mSecureAcceptThread != null) {
            mSecureAcceptThread!!.cancel()
            mSecureAcceptThread = null
        }
        if (mInsecureAcceptThread != null) {
            mInsecureAcceptThread!!.cancel()
            mInsecureAcceptThread = null
        }
        mConnectedThread = ConnectedThread(socket, socketType)
        mConnectedThread!!.start()
        // Remembers the peer's name; a device without a name gives an empty string.
        locatorSN = device.name ?: ""
        // Set last; once it is STATE_CONNECTED, the accept loops stop and the receiver reacts to
        // disconnects.
        threadState = STATE_CONNECTED
    }

    /**
     * Closes all four thread slots and returns to STATE_NONE. It also disposes subscriptions still
     * waiting for metadata in storeDataToDatabase.
     */
    @Synchronized
    fun stop() {
        Log.d(SERVICE_UUID, "stop")
        if (mConnectThread != null) {
            mConnectThread!!.cancel()
            mConnectThread = null
        }
        if (mConnectedThread != null) {
            mConnectedThread!!.cancel()
            mConnectedThread = null
        }
        if (mSecureAcceptThread != null) {
            mSecureAcceptThread!!.cancel()
            mSecureAcceptThread = null
        }
        if (mInsecureAcceptThread != null) {
            mInsecureAcceptThread!!.cancel()
            mInsecureAcceptThread = null
        }
        threadState = STATE_NONE
        Log.d("$SERVICE_UUID$THREADING_DEBUG", "SERVICE STOP, state $threadState")
        disposables.clear()
    }

    /**
     * Runs on the ConnectThread after its socket failed. The full stop followed by setupComms ends
     * in listening again, not in a retry of the same device.
     */
    private fun connectionFailed() {
        threadState = STATE_NONE
        stop()
        setupComms()
        Log.d("$SERVICE_UUID$THREADING_DEBUG", "SERVICE connectionFailed, state $threadState")
    }

    companion object {
        /**
         * The secure and insecure sockets use different UUIDs, so a peer reaches one or the other
         * by the UUID it connects with, and both ends must use the same value.
         */
        private val MY_UUID_SECURE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66")
        private val MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
        /**
         * Service record names registered with each listening socket.
         */
        private var NAME_SECURE = "BluetoothCATSecure"
        private var NAME_INSECURE = "BluetoothCATInsecure"
        /**
         * Four distinct state values; threadState holds one of them, and the when in
         * AcceptThread.run dispatches on them.
         */
        val STATE_NONE = 0
        var STATE_LISTEN = 1
            private set
        var STATE_CONNECTING = 2
            private set
        var STATE_CONNECTED = 3
            private set
        /**
         * Read once, when the companion is first used, and shared by every thread.
         */
        private val mAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        private var mSecureAcceptThread: AcceptThread? = null
        private var mInsecureAcceptThread: AcceptThread? = null
        private var mConnectThread: ConnectThread? = null
        private var mConnectedThread: ConnectedThread? = null
        private var threadState = STATE_NONE
        /**
         * Name of the last device passed to connected(); stop() does not clear it.
         */
        var locatorSN = ""
            set

        /**
         * Loop flag for ConnectedThread.run. Its error path sets the flag so the loop ends after
         * asking for a restart, and run resets it to false at start and on a normal exit.
         */
        @Volatile
        var stopWorker = false

        /**
         * For locator to activity comm
         */
        var value: TransferUpdate =
            TransferUpdate(TransferUpdateType.TRANSFER_MESSAGE, "", null)
            set(value) {
                field = value
                //update bluetoothUpdates variable
                bluetoothUpdates.onNext(value)
            }
        /**
         * Created after value, and a property initializer doesn't run the setter, so no assignment
         * reaches an unset subject. As a BehaviorSubject it gives each new subscriber the latest
         * update at once, starting with the empty message.
         */
        val bluetoothUpdates: BehaviorSubject<TransferUpdate> = BehaviorSubject.createDefault(value)

        /**
         * Receivers already registered by setupComms. Entries are only ever added here, and the
         * list keeps any receiver object from being registered twice.
         */
        val registeredReceivers: ArrayList<BroadcastReceiver> = ArrayList()

        /**
         * Tears the given service down and starts listening again, with pauses around start.
         * Nothing counts a latch down before its await, so each await waits its full 300 ms, and
         * the countDown after it changes nothing. The whole call blocks its thread for about 600
         * ms plus the time stop and start take.
         */
        fun restartService(service: BluetoothChatService) {
            threadState = STATE_NONE
            service.stop()
            var latch = CountDownLatch(1)
            latch.await(300, TimeUnit.MILLISECONDS)
            latch.countDown()
            service.start()
            latch = CountDownLatch(1)
            latch.await(300, TimeUnit.MILLISECONDS)
            latch.countDown()

        }
    }

    /**
     * Listening side: each instance owns one server socket, opened in init, that a peer using the
     * matching UUID can connect to.
     */
    private inner class AcceptThread(secure: Boolean) : Thread() {
        private val mmServerSocket: BluetoothServerSocket?
        private val mSocketType: String
        /**
         * Accepts connections until the state turns STATE_CONNECTED or accept() fails. A blocked
         * accept() only ends by throwing when cancel() closes the server socket, and that ends the
         * loop.
         */
        override fun run() {
            Log.d(
                SERVICE_UUID,
                "Socket Type: " + mSocketType + "BEGIN mAcceptThread" + this
            )
            name = "AcceptThread$mSocketType"
            var socket: BluetoothSocket?
            // Without a server socket (listen() failed, e.g. Bluetooth off) there is nothing to
            // accept, so the thread ends.
            while (threadState != STATE_CONNECTED && mmServerSocket != null) {
                socket = try {
                    mmServerSocket?.accept()
                } catch (e: IOException) {
                    Log.e(SERVICE_UUID, "Socket Type: " + mSocketType + "accept() failed", e)
                    break
                }
                if (socket != null) {
                    // The state is checked under the same service lock that connect, connected and
                    // stop hold, so each socket is handed on or closed against a stable state.
                    synchronized(this@BluetoothChatService) {
                        when (threadState) {
                            // Still looking for a peer: this socket becomes the link, and
                            // connected() cancels both accept threads, this one included.
                            STATE_LISTEN, STATE_CONNECTING -> connected(
                                socket,
                                socket.getRemoteDevice(), mSocketType
                            )
                            // Stopped or already linked: the extra socket is closed, and the loop
                            // either keeps waiting or ends at its next check.
                            STATE_NONE, STATE_CONNECTED -> try {
                                socket.close()
                            } catch (e: IOException) {
                                Log.e(SERVICE_UUID, "Could not close unwanted socket", e)
                            }
                            else -> {}
                        }
                    }
                }
            }
            Log.i(SERVICE_UUID, "END mAcceptThread, socket Type: $mSocketType")
        }

        /**
         * Closing the server socket makes accept() in run throw an IOException, which ends the
         * thread.
         */
        fun cancel() {
            Log.d(SERVICE_UUID, "Socket Type" + mSocketType + "cancel " + this)
            try {
                mmServerSocket?.close()
            } catch (e: IOException) {
                Log.e(SERVICE_UUID, "Socket Type" + mSocketType + "close() of server failed", e)
            }
        }

        /**
         * Opens the secure or insecure listening socket, as the flag chooses; an IOException is
         * only logged and leaves the socket null.
         */
        init {
            var tmp: BluetoothServerSocket? = null
            mSocketType = if (secure) "Secure" else "Insecure"
            try {
                tmp = if (secure) {
                    mAdapter.listenUsingRfcommWithServiceRecord(
                        NAME_SECURE,
                        MY_UUID_SECURE
                    )
                } else {
                    mAdapter.listenUsingInsecureRfcommWithServiceRecord(
                        NAME_INSECURE,
                        MY_UUID_INSECURE
                    )
                }
            } catch (e: IOException) {
                Log.e(SERVICE_UUID, "Socket Type: " + mSocketType + "listen() failed", e)
            }
            mmServerSocket = tmp
        }
    }

    /**
     * Outgoing side: init creates a client socket to one device, and run blocks on connect() until
     * the link is up or fails.
     */
    inner class ConnectThread(device: BluetoothDevice, secure: Boolean) : Thread() {
        private var mmSocket: BluetoothSocket? = null
        private var mSocketType: String = ""
        private val mmDevice: BluetoothDevice
        override fun run() {
            Log.i(SERVICE_UUID, "BEGIN mConnectThread SocketType: $mSocketType")
            name = "ConnectThread$mSocketType"
            // Discovery is stopped first, as an ongoing scan slows connect().
            mAdapter.cancelDiscovery()
            try {
                // If socket creation failed, mmSocket is null: connect is skipped without an
                // exception and the let below does nothing, so the thread ends without calling
                // connected or connectionFailed.
                mmSocket?.connect()
            } catch (e: IOException) {
                try {
                    mmSocket?.close()
                } catch (e2: IOException) {
                    Log.e(
                        SERVICE_UUID,
                        "unable to close() $mSocketType socket during connection failure",
                        e2
                    )
                }
                // Failure path: the socket is closed and the service goes back to listening.
                connectionFailed()
                return
            }
            // The slot is cleared under the lock before connected() runs; otherwise connected()
            // would cancel this thread and close the socket it just opened.
            synchronized(this@BluetoothChatService) { mConnectThread = null }
            mmSocket?.let {
                connected(
                    it,
                    mmDevice,
                    mSocketType
                )
            }
        }

        /**
         * Closing the socket makes a connect() still pending in run throw, which sends run into
         * connectionFailed.
         */
        fun cancel() {
            try {
                mmSocket?.close()
            } catch (e: IOException) {
                Log.e(SERVICE_UUID, "close() of connect $mSocketType socket failed", e)
            }
        }

        /**
         * Builds the client socket with the secure or insecure call for the matching UUID; an
         * IOException leaves mmSocket null.
         */
        init {
            var tmp: BluetoothSocket? = null
            mmDevice = device
            mSocketType = if (secure) "Secure" else "Insecure"
            try {
                tmp = if (secure) {
                    mmDevice.createRfcommSocketToServiceRecord(
                        MY_UUID_SECURE
                    )
                } else {
                    mmDevice.createInsecureRfcommSocketToServiceRecord(
                        MY_UUID_INSECURE
                    )
                }
                Log.e("[ACL]", "Socket Type: $mSocketType created")
            } catch (e: IOException) {
                Log.e(SERVICE_UUID, "Socket Type: $mSocketType create() failed", e)
            }
            mmSocket = tmp
        }
    }

    /**
     * Owns the live socket: it polls for incoming bytes, parses each read, alerts the user, stores
     * the line and writes the parser's reply back.
     */
    inner class ConnectedThread(socket: BluetoothSocket, socketType: String) : Thread() {
        val mmInStream: InputStream?
        val mmOutStream: OutputStream?
        val mmSocket: BluetoothSocket
        /**
         * The outer loop reruns the inner poll after an exception unless stopWorker is set; the
         * inner loop runs while the socket reports connected.
         */
        override fun run() {
            Log.i(SERVICE_UUID, "BEGIN mConnectedThread")
            stopWorker = false
            while (!stopWorker) {
                try {
                    while (mmSocket.isConnected) {
                        // Polls available() instead of blocking in read(), pausing 100 ms whenever
                        // nothing is waiting.
                        if (mmInStream != null && mmInStream.available() > 0) {
                            // The 200 ms pause lets a burst of bytes arrive before reading, so a
                            // message is more likely to come in one read; anything beyond 2048
                            // bytes stays for the next pass.
                            SystemClock.sleep(200)
                            val packetBytes = ByteArray(2048)
                            // read returns -1 at end of stream. maxOf turns that into an empty
                            // array rather than a negative size: 37 bytes read gives a 37-byte
                            // copy, and -1 gives 0 bytes.
                            val bytesRead = mmInStream.read(packetBytes)
                            // A new parser is built for each read, so no parser instance state
                            // carries from one packet to the next.
                            val parser: ParsingStrategy = PointToPointProtocolStrategy(application)
                            // Only the bytes this read filled are parsed, not the zeros after them.
                            val parsedLine = parser.parseLine(packetBytes.copyOf(maxOf(bytesRead, 0)))
                            // Null or blank results skip alerts and storage but still get a
                            // response below.
                            if (!parsedLine.isNullOrBlank()) {
                                var enableSound = false
                                var enableVibration = false

                                // Preferences are read on every message, so a toggle takes effect
                                // on the next one; a missing key counts as off.
                                val sharedPreferences =
                                    PreferenceManager.getDefaultSharedPreferences(this@BluetoothChatService)

                                enableSound =
                                    sharedPreferences?.getBoolean(getString(R.string.sound_preference), false) ?:false
                                enableVibration =
                                    sharedPreferences?.getBoolean(getString(R.string.vibration_preference), false)?: false


                                if (enableSound) {
                                    SoundUtils.playNotificationSound(this@BluetoothChatService)
                                }

                                if (enableVibration) {
                                    VibrationUtils.vibrate(this@BluetoothChatService)
                                }
                                storeDataToDatabase(parsedLine)
                            }
                                // The reply is written even for a null or blank parse;
                                // generateResponse decides its content. write() already handles
                                // IOException, so this catch sees other exceptions, such as those
                                // from generateResponse, and the 100 ms pause follows either way.
                                try {
                                    write(parser.generateResponse(parsedLine))
                                }
                                catch (exception: Exception) {
                                Log.e(SERVICE_UUID,"Exception sending CRC Acknowledgement $exception")
                                }

                                finally {
                                    SystemClock.sleep(100)
                                }
                        } else {
                            SystemClock.sleep(100)
                        }
                    }
                    // The socket reports disconnected, so the thread resets the flag and ends; no
                    // restart is requested from here.
                    stopWorker = false
                    return
                } catch (e: Exception) {
                    // Any exception from the poll, read, parse or alerts lands here. The flag ends
                    // the outer loop after setupComms, whose stop() cancels this thread and closes
                    // its socket.
                    Log.e(SERVICE_UUID, "disconnected", e)
                    stopWorker = true

                    //Attempt reconnection
                    setupComms()
                }
            }
        }

        /**
         * Writes and flushes only while the socket reports connected. With null streams nothing is
         * sent, and an IOException is logged, not rethrown, so callers don't see it.
         */
        fun write(buffer: ByteArray) {
            try {
                if(mmSocket.isConnected) {
                    mmOutStream?.write(buffer)
                    mmOutStream?.flush()
                    Timber.d(" Writing out response %s", buffer.toString())
                }
            } catch (e: IOException) {
                Log.e(SERVICE_UUID, "Exception during write", e)
            }
        }

        /**
         * Closes the socket first, then both streams, ignoring any errors from the streams.
         */
        fun cancel() {
            try {
                mmSocket.close()
            } catch (e: IOException) {
                Log.e(SERVICE_UUID, "close() of connect socket failed", e)
            }
            if (mmInStream != null) {
                try {
                    mmInStream.close()
                } catch (ignored: Exception) {
                }
            }
            if (mmOutStream != null) {
                try {
                    mmOutStream.close()
                } catch (ignored: Exception) {
                }
            }
        }

        /**
         * Gets both streams once; an IOException leaves them null, in which case run never reads
         * and write sends nothing.
         */
        init {
            Log.d(SERVICE_UUID, "create ConnectedThread: $socketType ${currentThread()}")
            mmSocket = socket
            var tmpIn: InputStream? = null
            var tmpOut: OutputStream? = null
            try {
                tmpIn = mmSocket.inputStream
                tmpOut = mmSocket.outputStream
            } catch (e: IOException) {
                Log.e(SERVICE_UUID, "temp sockets not created", e)
            }
            mmInStream = tmpIn
            mmOutStream = tmpOut
        }
    }

    /**
     * Returns null, so binding yields no interface; start requests drive the service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Stores one parsed line asynchronously. It fetches the metadata JSON and takes its
     * job_reference, then saves the line under the job with that reference, creating the job first
     * when none exists. The metadata subscription goes into disposables, so stop() can drop it
     * before it succeeds.
     */
    private fun storeDataToDatabase(line: String) {
        Timber.d("parsed line = %s", line)
        val gson = Gson()
        GetMetadataUseCase()
            .build()
            .subscribe(
                object : SingleObserver<String>{
                    override fun onSubscribe(d: Disposable) {
                        disposables += d
                    }
                    override fun onSuccess(metadata: String) {

                        // job_reference is read as a string, and every record from this message
                        // goes to that job.
                        var savedJobReference = gson.fromJson(metadata, JsonObject::class.java).get("job_reference")
                            .asString

                        Timber.d("Saving record into job : %s", savedJobReference)


                        /**
                         * Here, we try to find job with specified 'savedJobReference' value. if exists, then
                         * use it's databaseId. if not, create new job and use it's id for storing line value
                         * by calling 'saveRecord(jobId, line)
                         */
                        val getJobByReferenceUseCase = GetJobByReferenceUseCase()
                        // Receives the list of jobs with this reference. An empty list means a new
                        // job is saved with the reference, the full metadata JSON and default
                        // values, and the line goes under the returned id.
                        getJobByReferenceUseCase.subscribe(GetJobByReferenceUseCase.Params(savedJobReference)) {
                            if (it.isEmpty()) {
                                val saveJob = SaveJobUseCase()
                                saveJob.subscribe(
                                    SaveJobUseCase.Params(
                                        JobModel(
                                            null,
                                            gson.fromJson(metadata, JsonObject::class.java).get("job_reference").asString,
                                            metadata,
                                            0.0,
                                            0.0,
                                            -1L,
                                            false
                                        )
                                    )
                                ) { jobId ->
                                    saveJob.clear()
                                    saveRecord(jobId, line)
                                }
                            } else {
                                // When several jobs share the reference, only the first is used; a
                                // job without a databaseId stores nothing.
                                it[0].databaseId?.let { databaseId ->
                                    saveRecord(databaseId, line)
                                }
                            }
                            // The lookup use case is cleared inside its own callback, after the
                            // branch above has started its save.
                            getJobByReferenceUseCase.clear()
                        }
                    }

                    // On a metadata failure the line is logged and dropped, with no retry.
                    override fun onError(e: Throwable) {
                        Timber.e(e, "Error during storing data in database, line not stored: %s", line)
                    }
                }
            )

    }


    /**
     * Saves one record for the job id with the content and zero in both numeric fields; the
     * callback only logs the new id.
     */
    fun saveRecord(jobId: Long, content: String){

        SaveRecordUseCase()
            .subscribe(
                SaveRecordUseCase.Params(
                    RecordEntity(jobId, content, 0.0, 0.0)
                )
            ) { recordId ->
                Timber.d("Record saved - id=  %d , jobId = %d", recordId, jobId)
            }
    }


}
