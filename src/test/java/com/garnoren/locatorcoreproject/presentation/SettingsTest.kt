/*
 * Exercises the settings screen reached from the navigation drawer. Paired Bluetooth devices are
 * registered through TestSupport, and clicking a preference opens a list dialog in which choose
 * picks an item and confirms it. The checks cover the title and summary shown for the chosen
 * locator, the value written to the default shared preferences, the locator the activity view
 * model then uses, and that list and switch preferences store values under their keys.
 */
package com.garnoren.locatorcoreproject.presentation

import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.TestSupport
import com.garnoren.locatorcoreproject.TestSupport.destination
import com.garnoren.locatorcoreproject.TestSupport.idleUntil
import com.garnoren.locatorcoreproject.presentation.activity.ActivityViewModel
import com.garnoren.locatorcoreproject.presentation.activity.MainActivity
import com.garnoren.locatorcoreproject.presentation.fragments.settings.SettingsFragment
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After
    fun tearDown() = TestSupport.resetApp()

    /**
     * Starts fresh at home each time it is called, and returns the activity with the settings
     * fragment, whose type is inferred from the Pair.
     */
    private fun openSettings(): Pair<MainActivity, SettingsFragment> {
        val activity = TestSupport.startAtHome()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        idleUntil("the settings") { destination(activity) == R.id.preferenceFragment }
        return activity to TestSupport.screen(activity)
    }

    /**
     * Idling first makes the dialog opened by the click the latest one. The position is an index
     * into its list, and idling again lets the positive button's result apply.
     */
    private fun choose(position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.setItemChecked(position, true)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun chosenLocatorIsShownStoredAndBackOnTheNextStart() {
        // Two devices are paired, so index 1 below selects the second one, RD7100.
        TestSupport.pairedDevice("RD8100", "00:11:22:33:44:55")
        TestSupport.pairedDevice("RD7100", "00:11:22:33:44:66")
        val (_, settings) = openSettings()
        val selectDevice = settings.findPreference<Preference>("select_device")!!
        assertEquals("Select device", selectDevice.title)

        // Cancelling the dialog must leave select_device unwritten.
        selectDevice.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val cancelled = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Cancel", cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleUntil("the closed dialog") { !cancelled.isShowing }
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(TestSupport.app).getString("select_device", null))

        selectDevice.performClick()
        // Index 1 is expected to be RD7100, the second paired device.
        choose(1)

        idleUntil("the chosen locator") { selectDevice.summary == "RD7100" }
        // Once a device is chosen, the title changes from Select device to Change device.
        assertEquals("Change device", selectDevice.title)
        assertEquals("RD7100", PreferenceManager.getDefaultSharedPreferences(TestSupport.app).getString("select_device", null))

        // Opening the screen again shows the stored choice read back from the preferences.
        val (_, again) = openSettings()
        idleUntil("the stored locator") { again.findPreference<Preference>("select_device")!!.summary == "RD7100" }
    }

    @Test
    fun aLocatorWhoseNameIsNotResolvedYetCanBeChosen() {
        // A paired device with a null name must still be listed and chosen, identified by its
        // address.
        TestSupport.pairedDevice(null, "00:11:22:33:44:88")
        val (activity, settings) = openSettings()
        settings.findPreference<Preference>("select_device")!!.performClick()
        choose(0)

        // The choice reaches the activity view model's currentlyUsedLocator.
        idleUntil("the chosen locator") { ViewModelProviders.of(activity).get(ActivityViewModel::class.java).currentlyUsedLocator?.address == "00:11:22:33:44:88" }
    }

    @Test
    fun externalGpsDeviceAndTheOtherChoicesAreStoredUnderTheKeysTheJobsRead() {
        TestSupport.pairedDevice("GPS 1", "00:11:22:33:44:77")
        val (activity, settings) = openSettings()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        settings.findPreference<Preference>("external_gps_device_name")!!.performClick()
        choose(0)
        // The external GPS choice stores the address under SELECTED_EXTERNAL_GPS and shows the
        // name as its summary.
        assertEquals("00:11:22:33:44:77", prefs.getString("SELECTED_EXTERNAL_GPS", null))
        assertEquals("GPS 1", settings.findPreference<Preference>("external_gps_device_name")!!.summary)
        settings.findPreference<Preference>("external_gps_device_name")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Reopening the dialog pre-checks the stored device at index 0.
        assertEquals(0, (ShadowDialog.getLatestDialog() as AlertDialog).listView.checkedItemPosition)

        settings.findPreference<Preference>("pair_device")!!.performClick()
        // Pair device launches the system Bluetooth settings.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Each value must be one of the list's entry values, and setting it persists it under the
        // same key.
        mapOf("gps_source" to "gps_phone", "distance_units" to "13", "date_format" to "9").forEach { (key, value) ->
            val list = settings.findPreference<ListPreference>(key)!!
            assertEquals(true, list.entryValues.contains(value))
            list.value = value
            assertEquals(value, prefs.getString(key, null))
        }
        // Each switch persists its boolean under its own key.
        listOf("sound", "vibration").forEach { key ->
            settings.findPreference<SwitchPreferenceCompat>(key)!!.isChecked = true
            assertEquals(true, prefs.getBoolean(key, false))
        }
    }
}
