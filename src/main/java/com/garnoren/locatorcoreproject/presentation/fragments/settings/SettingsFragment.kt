/*
 * Shows the app's preference screen from an XML resource and wires its click handlers. Depending
 * on the entry, a click opens the system Bluetooth settings, sends a device-selection action to
 * the activity-scoped view model, or shows a picker of paired external GPS devices. onCreate sets
 * up the view model and the pair-device handler. onResume reattaches the other handlers, observes
 * the view model's settings to retitle the select-device entry, and refreshes the external GPS
 * summary from default shared preferences. The picker saves the chosen device's address and name
 * into those same preferences and updates the summary at once.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.settings

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.BluetoothUtils
import com.garnoren.locatorcoreproject.core.utils.ProjectConstants
import com.garnoren.locatorcoreproject.core.utils.showMultichoiceDialog
import com.garnoren.locatorcoreproject.domain.models.PairedDeviceModel
import com.garnoren.locatorcoreproject.presentation.activity.ActivityAction
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Obtained from the activity's ViewModelProviders scope in onCreate, so it is shared with the
     * activity and must be set before onResume uses it.
     */
    private lateinit var viewModel: ActivityViewModel

    /**
     * Holds the picker currently shown, so it can be dismissed before a new one opens and so the
     * positive action can read its list view's checked row.
     */
    private var selectDeviceDialog: AlertDialog? = null
    /**
     * Matches the -1 that ListView.checkedItemPosition returns when no row is checked.
     */
    private val NO_DEVICE_SELECTED = -1

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // rootKey is ignored, so the whole preferences XML is always inflated as the screen root.
        setPreferencesFromResource(R.xml.preferences, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        viewModel = ViewModelProviders.of(requireActivity()).get(ActivityViewModel::class.java)

        val pairDevicePreference = findPreference<Preference>(getString(R.string.pair_device))

        if (pairDevicePreference != null) {
            pairDevicePreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                BluetoothUtils.openBluetoothSettings(requireActivity())
                true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val selectDevicePreference = findPreference<Preference>(getString(R.string.select_device_preference))
        selectDevicePreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.dispatch(ActivityAction.OpenDeviceSelection)
            true
        }

        // onResume runs on every return to the screen, so earlier observers for this owner are
        // removed first and only one stays registered.
        viewModel.settings.removeObservers(this)
        viewModel.settings.observe(this, Observer { settings ->
            if (settings != null && settings.selectedDeviceName != resources.getString(R.string.device_not_selected)) {
                selectDevicePreference?.title = "Change device"
                selectDevicePreference?.summary = settings.selectedDeviceName
            } else {
                selectDevicePreference?.title = "Select device"
                selectDevicePreference?.summary = null
            }
        })

        val externalGpsDevicePreference = findPreference<Preference>(getString(R.string.external_gps_device_name))

        if (externalGpsDevicePreference != null) {
            externalGpsDevicePreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                renderOpenSelectDeviceDialog(requireActivity())
                true
            }
        }

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())

        if (externalGpsDevicePreference != null) {
            // Shows the name that the picker's positive action stores under this same key, or "Not
            // selected" when nothing has been stored yet.
            externalGpsDevicePreference.summary = sharedPrefs?.getString(requireActivity().resources.getString(R.string.external_gps_device_name), "Not selected")
        }


    }

    private fun renderOpenSelectDeviceDialog(ctx: Activity) {
        // Picker rows are built from this list in order, so row N stands for availableDevices[N]
        // when the choice is saved.
        val availableDevices = BluetoothUtils.getPairedDevices()
        val selectedDeviceAddress = PreferenceManager.getDefaultSharedPreferences(ctx).getString(ProjectConstants.SELECTED_EXTERNAL_GPS, "") ?: ""
        // Closes any earlier picker so repeated clicks leave at most one dialog open.
        selectDeviceDialog?.dismiss()

        val title = resources.getString(R.string.select_paired_device)
        val subtitle = ""
        val items: Array<String> = availableDevices.map { PairedDeviceModel.fromDto(it).name }.toTypedArray()
        val positiveButton = "OK"
        val negativeButton = resources.getString(R.string.button_cancel)
        val itemSelectAction = {}
        val positiveAction: () -> Unit = {
            if (selectDeviceDialog?.listView == null || selectDeviceDialog!!.listView.checkedItemPosition != NO_DEVICE_SELECTED) {
                val device = availableDevices.map {PairedDeviceModel.fromDto(it)}.get(if (selectDeviceDialog != null && selectDeviceDialog!!.listView != null) selectDeviceDialog!!.listView.checkedItemPosition else 0)
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx)

                if (sharedPrefs != null) {
                    val editor = sharedPrefs.edit()
                    editor?.putString(
                            ctx.resources.getString(R.string.external_gps_device_address),
                            availableDevices.toTypedArray().get(if (selectDeviceDialog != null && selectDeviceDialog!!.listView != null) selectDeviceDialog!!.listView.checkedItemPosition else 0).address
                    )?.putString(
                            ctx.resources.getString(R.string.external_gps_device_name),
                            device.name
                    )
                    editor?.commit()
                    editor?.apply()
                }

                val externalGpsDevicePreference = findPreference<Preference>(getString(R.string.external_gps_device_name))

                if (externalGpsDevicePreference != null) {
                    // Re-reads the name just written, so the summary updates without waiting for
                    // the next onResume.
                    externalGpsDevicePreference.summary = sharedPrefs?.getString(requireActivity().resources.getString(R.string.external_gps_device_name), "Not selected")
                }
            }
            selectDeviceDialog?.dismiss()
        }
        val negativeAction: () -> Unit = {
            selectDeviceDialog?.dismiss()
        }
        val neutralAction = {
            BluetoothUtils.openBluetoothSettings(ctx)
        }
        // indexOf gives -1 when the saved address is empty or not among the paired devices.
        val checkedItem = BluetoothUtils.getPairedDevices().map { it.address }.indexOf(selectedDeviceAddress)

        selectDeviceDialog = showMultichoiceDialog(ctx, title, subtitle, items, positiveButton, negativeButton, "Pair", itemSelectAction, positiveAction, negativeAction, neutralAction, checkedItem)

        selectDeviceDialog?.show()

        // The color is set after show() because AlertDialog creates its buttons only once it is
        // shown.
        selectDeviceDialog?.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(ContextCompat.getColor(ctx, R.color.material_grey_600))
    }
}
