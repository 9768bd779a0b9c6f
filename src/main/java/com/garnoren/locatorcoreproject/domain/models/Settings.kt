/*
 * Holds the chosen Bluetooth device's name and MAC address and persists the whole object as one
 * JSON string inside a settings entity.
 */
package com.garnoren.locatorcoreproject.domain.models

import android.content.Context
import android.os.Parcelable

import com.google.gson.Gson
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.data.models.entity.SettingsEntity

import kotlinx.android.parcel.Parcelize

import org.koin.standalone.KoinComponent

@Parcelize
data class Settings(var selectedDeviceName: String,
                    var selectedDeviceMacAddress: String): KoinComponent,
		Parcelable {

	companion object {
		val gson = Gson()
		/**
		 * Gson rebuilds the object by matching JSON keys to property names, so renaming a property
		 * stops stored values from loading.
		 */
		fun fromEntity(entity: SettingsEntity): Settings {
			val json = entity.settingsJson
			return gson.fromJson(json, Settings::class.java)
		}

		fun toEntity(data: Settings) : SettingsEntity {
			val json = gson.toJson(data)
			return SettingsEntity(json)
		}

		/**
		 * Both fields get localized placeholder strings rather than a real device.
		 */
		fun getDefaultSettings(ctx: Context): Settings{
			return Settings(
					selectedDeviceName = ctx.resources.getString(R.string.device_not_selected),
					selectedDeviceMacAddress = ctx.resources.getString(R.string.not_available)
			)
		}
	}
}
