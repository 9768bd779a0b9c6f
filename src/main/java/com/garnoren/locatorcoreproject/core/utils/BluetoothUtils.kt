/*
 * Static Bluetooth helpers for the default adapter and for screens. They list bonded devices, look
 * up a remote device by address and open Bluetooth settings, preferring an installed manager app.
 * A fragment extension asks the system to turn Bluetooth on.
 */
package com.garnoren.locatorcoreproject.core.utils

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.garnoren.locatorcoreproject.domain.models.PairedDeviceModel

class BluetoothUtils {
    companion object{
        const val REQUEST_ENABLE_BT = 3

        fun packageExists(context: Context, target: String): Boolean {
            // Linear scan over every installed application, returning true on the first exact
            // package-name match.
            for (packageInfo in context.packageManager.getInstalledApplications(0)) {
                if (packageInfo.packageName == target) return true
            }
            return false
        }

        fun getPairedDevices(): Set<BluetoothDevice> {
            return BluetoothAdapter.getDefaultAdapter().bondedDevices
        }

        fun openBluetoothSettings(activity: Activity) {
            // The app's launch intent is used only when its package is installed; otherwise the
            // system Bluetooth settings screen opens.
            if (packageExists(activity, "com.promobitech.bluetoothmanager")) {
                val launchIntent = activity.packageManager.getLaunchIntentForPackage("com.promobitech.bluetoothmanager")
                activity.startActivity(launchIntent)
            } else {
                val intent = Intent()
                intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                activity.startActivity(intent)
            }
        }

        fun getDeviceFromAddress(address: String): PairedDeviceModel {
            val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
            var name = device.name ?: ""
            // A null name and an empty name both end up as the placeholder text.
            if (name.isEmpty()) {
                name = "Device name not available"
            }
            return PairedDeviceModel(name, address)
        }

        fun Fragment.sendEnableBluetoothIntent() {
            // The result comes back to this fragment's onActivityResult with REQUEST_ENABLE_BT.
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        }
    }

}
