/*
 * Once the map finishes loading, animates the fragment's map camera with the given update. Nothing
 * happens if the fragment holds no map.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

class AnimateCameraMapLoadedCallback(
	private val cu: CameraUpdate,
	private val fragment: ReceiveDataFragment,
	private val correctedData: ArrayList<*>
) : GoogleMap.OnMapLoadedCallback {
	override fun onMapLoaded() {
		fragment.googleMap?.animateCamera(cu)
	}
}
