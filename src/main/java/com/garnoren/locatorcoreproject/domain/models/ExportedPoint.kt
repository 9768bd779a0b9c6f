/*
 * Carries one point for export: a LatLng position plus text, color, coordinate corrections, source
 * and two reference-point flags.
 */
package com.garnoren.locatorcoreproject.domain.models

import com.google.android.gms.maps.model.LatLng

data class ExportedPoint(
    val gps: LatLng,
    var pointData: String,
    val utilityColor: String,
    val latCorrection: Double,
    val lonCorrection: Double,
    val source: String,
    val isReferencePoint: Boolean,
    val isReferencePointPartOfJob: Boolean
)
