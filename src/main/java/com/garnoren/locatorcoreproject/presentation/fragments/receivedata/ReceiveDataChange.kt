/*
 * Defines the changes the receive-data screen can go through as one sealed hierarchy, so a `when`
 * over `ReceiveDataChange` can be checked for exhaustiveness. Changes with no payload are
 * singleton objects. Those carrying a point, map type, correction offsets or point id are data
 * classes, so two changes with equal payloads compare equal.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import com.google.android.gms.maps.model.LatLng
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.LocatorPoint

sealed class ReceiveDataChange {
    object OriginalPointSelectionOpened : ReceiveDataChange()
    object CorrectedPointSelectionOpened : ReceiveDataChange()
    object ConfirmReferencePointSelectionOpened : ReceiveDataChange()
    object EditReferencePointSelectionOpened : ReceiveDataChange()
    /**
     * The point here and in the other point-carrying changes is nullable, so consumers must handle
     * a change that arrives without a point.
     */
    data class PointDeleted(val point: LocatorPoint?) : ReceiveDataChange()
    data class DistanceMeasurementOpened(val point: LatLng?) : ReceiveDataChange()
    data class RadiusMeasurementOpened(val point: LatLng?) : ReceiveDataChange()
    data class MovePointMenuOpened(val point: LocatorPoint?) : ReceiveDataChange()
    data class MarkerOptionsOpened(val point: LatLng?) : ReceiveDataChange()
    object BottomSheetClosed : ReceiveDataChange()
    /**
     * Carries the starting latitude and longitude corrections as separate Double values.
     */
    data class InitPerformed(
        val initLatCorrection: Double,
        val initLonCorrection: Double
    ) : ReceiveDataChange()

    object UserCentered : ReceiveDataChange()
    data class MapTypeChanged(val type: Int) : ReceiveDataChange()
    data class PointSelected(
        val selectedPoint: LatLng?
    ) : ReceiveDataChange()
    data class OriginalPointSelected(val originalPoint: LatLng?) : ReceiveDataChange()
    data class CorrectedPointSelected(val correctedPoint: LatLng?) : ReceiveDataChange()
    data class ReferencePointCorrection(
        val latCorrection: Double,
        val lonCorrection: Double
    ) : ReceiveDataChange()
    /**
     * Identifies the point by its Long id rather than by coordinates.
     */
    data class SinglePointCorrection(
        val pointId: Long
    ) : ReceiveDataChange()
    data class SinglePointCorrectionReset(
        val pointId: Long
    )
}
