/*
 * Connects to a bonded Bluetooth GPS receiver and streams its NMEA sentences into the app until
 * the link stops. onHandleIntent registers a StopReceiver and opens a serial socket to the device
 * whose address is stored in preferences. It then runs beginListenForData on the same worker
 * thread, splitting input at newlines and handing each sentence to ExternalGPSParser while
 * broadcasting it to "ExternalGPSLayout". Alongside, a Handler runnable checks every second that a
 * sentence arrived within the last 5 seconds; if not, it broadcasts "stop", which the receiver
 * turns into closeBT. closeBT closes the streams and socket, ends the read loop through
 * stopWorker, and resets the shared flags.
 */
package com.garnoren.locatorcoreproject.infrastructure.externalgps;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.garnoren.locatorcoreproject.R;
import com.garnoren.locatorcoreproject.core.utils.AttributeHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ExternalGPSIntentService extends IntentService {

  /**
   * Null until a connection is attempted; closeBT closes only the non-null ones among the socket
   * and its two streams.
   */
  private BluetoothSocket mmSocket;
  private OutputStream mmOutputStream;
  private InputStream mmInputStream;

  /**
   * Volatile because closeBT sets it from the receiver's thread while the read loop polls it on
   * the worker thread.
   */
  private volatile boolean stopWorker;
  private int readBufferPosition;
  /**
   * Bytes of the current sentence; readBufferPosition counts them, and bytes past 1024 are
   * dropped.
   */
  private byte[] readBuffer;

  private StopReceiver mStopReceiver;

  private String mCurrentDeviceName;
  
  /**
   * Time of the last complete line; the watchdog measures its 5-second window from here.
   */
  private Date mLastUpdate = new Date();

  private Handler handler = new Handler();
  /**
   * Once true, the watchdog reports failure at once without rechecking; closeBT clears it.
   */
  private Boolean gpsDisconnected = false;
  /**
   * Separates a device that never sent a line from one that went silent after sending.
   */
  private Boolean updateReceived = false;

  /**
   * Reschedules itself every 1000 ms while the check passes; on failure it broadcasts
   * disableActiveUI, stops the service and is not posted again.
   */
  private Runnable runnable =
      new Runnable() {
        @Override
        public void run() {
          if (checkGpsStillConnected()){
            handler.postDelayed(this, 1000);
          } else {
            Log.i("CS", "Stopping EXT GPS service");
            Intent in = new Intent("ExternalGPSLayout");
            in.putExtra("disableActiveUI", "");
            sendBroadcast(in);
            stopSelf();
          }
        }
      };

  /**
   * Listens for the "stop" action, which the watchdog itself broadcasts when the device goes
   * quiet.
   */
  public class StopReceiver extends BroadcastReceiver {

    public static final String ACTION_STOP = "stop";

    @Override
    public void onReceive(Context context, Intent intent) {
      Log.i("CS", "Asked to stop EXT GPS");
      try {
        closeBT();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public ExternalGPSIntentService() {
    super("ExternalGPSIntentService");
    // The watchdog starts at construction, before any intent is handled, so mLastUpdate's initial
    // value opens the first window.
    handler.postDelayed(runnable, 1000);
  }

  protected Boolean checkGpsStillConnected(){
    if (gpsDisconnected){
      return false;
    }
    Date currentTime = new Date();
    long difference = currentTime.getTime() - mLastUpdate.getTime();
    Log.i("CS", "Checking for EXT GPS. last good update: " + mLastUpdate + " -> difference from now: " + difference);
    if (difference > 5000){
      if (!updateReceived)
      {
        Log.i("CS", "No update ever received from EXT GPS before GPS timeout!! Probably was not correct paired device selection");
        Intent in = new Intent("stop");
        sendBroadcast(in);
        return false;
      }
      gpsDisconnected = true;
      Log.i("CS", "No GPS update.");
      Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      v.vibrate(1500);
      v.vibrate(1500);
      Intent in = new Intent("stop");
      sendBroadcast(in);
      return false;
    }
    return true;
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    // Registered on each handled intent and unregistered in closeBT.
    IntentFilter filter = new IntentFilter(StopReceiver.ACTION_STOP);

    filter.addCategory(Intent.CATEGORY_DEFAULT);

    mStopReceiver = new StopReceiver();

    registerReceiver(mStopReceiver, filter);

    // Only an intent with the "startService" extra opens a connection.
    if (intent.hasExtra("startService")) {

      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
      List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
      for(BluetoothDevice bt : pairedDevices) {
        if (bt.getName() == null || !bt.getName().contains("PCMx")) {
          devices.add(bt);
        }
      }

      // Reports connectFailed for a negative index; the device used below is chosen by the stored
      // address, not by this index.
      if (intent.getIntExtra("deviceLoc", -1) < 0){
        Log.i("CS", "Was not passed valid device index, abort");
        Intent in = new Intent("ExternalGPSLayout");
        in.putExtra("connectFailed", "");
        sendBroadcast(in);
      }

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // With no stored address the default is empty, no bonded device matches, and the method
      // returns before opening anything.
      String address = prefs.getString(getString(R.string.external_gps_device_address), "");

      BluetoothDevice targetDevice = null;
      for (BluetoothDevice device : pairedDevices) {
        if (device.getAddress().equals(address)){
          targetDevice = device;
        }
      }
      if (targetDevice == null){
        return;
      }
      // Restarts the watchdog window at the connection attempt so time spent before it does not
      // count.
      mLastUpdate = new Date();
      mCurrentDeviceName = targetDevice.getName();
      Log.i("CS", "Choosing device " + targetDevice.getName() + " at index " + intent.getIntExtra("deviceLoc", 0));
      // The standard Serial Port Profile UUID, which serial GPS receivers advertise.
      UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
      try {
        mmSocket = targetDevice.createRfcommSocketToServiceRecord(uuid);
        // Blocks until connected or an IOException; on failure the catch clears connectedGPSName
        // and broadcasts connectFailed.
        mmSocket.connect();
        mmOutputStream = mmSocket.getOutputStream();
        mmInputStream = mmSocket.getInputStream();
        Intent in = new Intent("ExternalGPSLayout");
        in.putExtra("enableActiveUI", mCurrentDeviceName);
        sendBroadcast(in);
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferences.putString("connectedGPSName", mCurrentDeviceName);
        preferences.apply();
        // Runs the read loop on this worker thread, so onHandleIntent returns only after the loop
        // ends.
        beginListenForData();
      } catch (IOException e) {
        e.printStackTrace();
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferences.putString("connectedGPSName", "");
        preferences.apply();
        Intent in = new Intent("ExternalGPSLayout");
        in.putExtra("connectFailed", "");
        sendBroadcast(in);
      }
    }
  }

  // Reads newline-terminated NMEA sentences on the service's worker thread until stopped
  private void beginListenForData() {
    final byte delimiter = 10; //This is the ASCII code for a newline character
    readBufferPosition = 0;
    readBuffer = new byte[1024];
    // Ends when the thread is interrupted or stopWorker is set by closeBT or the catch below.
    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
      try {
        int bytesAvailable = mmInputStream.available();
        if (bytesAvailable > 0) {
          byte[] packetBytes = new byte[bytesAvailable];
          mmInputStream.read(packetBytes);
          for (int i = 0; i < bytesAvailable; i++) {
            byte b = packetBytes[i];
            // Only '\n' ends a sentence, so a carriage return before it stays part of data.
            if (b == delimiter) {
              byte[] encodedBytes = new byte[readBufferPosition];
              System.arraycopy(readBuffer, 0, encodedBytes, 0,
                  encodedBytes.length);
              final String data = new String(encodedBytes, "US-ASCII");
              readBufferPosition = 0;

              ExternalGPSParser.parseExteralGPSString(mCurrentDeviceName, data, ExternalGPSIntentService.this);

              // Set for every line, whether or not the parser accepts it, so any traffic keeps the
              // watchdog satisfied.
              updateReceived = true;
              mLastUpdate = new Date();

                Intent in = new Intent("ExternalGPSLayout");
                in.putExtra("populateData", data);
                sendBroadcast(in);

            } else {
              // Overflow bytes are dropped and logged; the truncated line is still emitted at the
              // next newline.
              if (readBufferPosition < readBuffer.length) {
                readBuffer[readBufferPosition++] = b;
              } else {
                Log.i("CS", "Data would overflow buffer");
              }
            }
          }
        }
      } catch (IOException ex) {
        // Also reached when closeBT closes the stream under a pending read; closeBT has then set
        // stopWorker and unregisters the receiver itself. Setting stopWorker ends the loop.
        boolean closing = stopWorker;
        stopWorker = true;
        Intent in = new Intent("ExternalGPSLayout");
        in.putExtra("disableActiveUI", "");
        sendBroadcast(in);
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(ExternalGPSIntentService.this).edit();
        preferences.putString("connectedGPSName", "");
        preferences.apply();
        // Replaces the published fix with an empty point so consumers stop seeing the last
        // position.
        invalidatePhoneGpsData();
        // A read that failed on its own (device off or out of range) closes the connection.
        if (!closing) {
          try {
            closeBT();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  private void invalidatePhoneGpsData(){
      AttributeHelper.Companion.setExternalGpsPoint(new ExternalGPSDatapoint());
  }

  /**
   * Sets stopWorker before closing the streams, so the read loop's catch sees closing as true and
   * does not call closeBT a second time.
   */
  private void closeBT() throws IOException {
    stopWorker = true;
    if (mmOutputStream != null){
      mmOutputStream.close();
    }
    if (mmInputStream != null){
      mmInputStream.close();
    }
    if (mmSocket != null){
      mmSocket.close();
    }
    unregisterReceiver(mStopReceiver);
    SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();
    preferences.putString("connectedGPSName", "");
    preferences.apply();
    Intent in = new Intent("ExternalGPSLayout");
    in.putExtra("disableActiveUI", "");
    sendBroadcast(in);
    // Resets the watchdog flags so that a later connection starts from a clean state.
    gpsDisconnected = false;
    updateReceived = false;
    stopSelf();
  }

}
