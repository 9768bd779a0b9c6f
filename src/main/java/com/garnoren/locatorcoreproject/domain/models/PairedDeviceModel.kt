package com.garnoren.locatorcoreproject.domain.models

import android.bluetooth.BluetoothDevice
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PairedDeviceModel(
    val name: String,
    val address: String
) : Parcelable{
    companion object{
        /**
         * Only name and address are copied, so the model stays parcelable without holding the
         * platform device. A name the platform has not resolved yet becomes "".
         */
        fun fromDto(dto: BluetoothDevice) : PairedDeviceModel{
            return PairedDeviceModel(
                name = dto.name ?: "",
                address = dto.address
            )
        }
    }
}
