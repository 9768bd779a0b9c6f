/*
 * Holds one located point with its job id, map position and latitude and longitude corrections.
 */
package com.garnoren.locatorcoreproject.infrastructure.protocols.ppp

import com.google.android.gms.maps.model.LatLng

data class LocatorPoint (val id : Long, val jobId : Long,val position: LatLng, val latCorrection: Double, val lonCorrection : Double)
