/*
 * Waits until the map has finished loading, then animates the fragment's map camera with the given
 * update; nothing happens if the map is null.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

class FitPointsMapLoadedCallback(
	private val cu: CameraUpdate,
	private val fragment: ReceiveDataFragment,
	private val correctedData: ArrayList<*>
) : GoogleMap.OnMapLoadedCallback {
	override fun onMapLoaded() {
		fragment.googleMap?.animateCamera(cu)
	}
}
