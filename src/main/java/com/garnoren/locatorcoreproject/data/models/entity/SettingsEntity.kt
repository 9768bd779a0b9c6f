/*
 * Holds the settings as one JSON string, mapped by Gson under the key settings_json.
 */
package com.garnoren.locatorcoreproject.data.models.entity

import com.google.gson.annotations.SerializedName

data class SettingsEntity (@SerializedName("settings_json") val settingsJson: String)
