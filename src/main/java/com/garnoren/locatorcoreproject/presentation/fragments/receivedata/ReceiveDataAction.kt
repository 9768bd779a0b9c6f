/*
 * Defines every action the receive-data screen can dispatch through BaseAction as one sealed
 * hierarchy. Actions without arguments are singleton objects, and the rest are data classes
 * carrying a LatLng or a LocatorPoint.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import com.google.android.gms.maps.model.LatLng
import com.garnoren.locatorcoreproject.core.mvi.BaseAction
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.LocatorPoint

/**
 * Sealed, so a when expression over ReceiveDataAction can be exhaustive without an else branch.
 * Adding an action here forces that expression to handle it.
 */
sealed class ReceiveDataAction : BaseAction {
    object OpenOriginalPointSelection : ReceiveDataAction()
    data class SelectPoint(val point: LatLng) : ReceiveDataAction()
    data class SelectOriginalPoint(val point: LatLng) : ReceiveDataAction()
    data class SelectCorrectedPoint(val point: LatLng) : ReceiveDataAction()
    /**
     * points is a mutable ArrayList, so changing it after dispatch also changes this action's
     * equals and hashCode.
     */
    data class ApplyReferencePointCorrection(
        val points: ArrayList<Long>,
        val originalPoint: LatLng,
        val correctedPoint: LatLng,
        val isPartOfJob: Boolean,
        val originalPointId: Long
    ) : ReceiveDataAction()

    object OpenEditReferencePointSelection : ReceiveDataAction()
    data class OpenMarkerOptions(val point: LatLng) : ReceiveDataAction()
    data class OpenDistanceMeasurement(val point: LatLng) : ReceiveDataAction()
    data class OpenRadiusMeasurement(val point: LatLng) : ReceiveDataAction()
    data class OpenMovePointMenu(val point: LocatorPoint) : ReceiveDataAction()
    data class ApplySinglePointCorrection(val point: LocatorPoint) : ReceiveDataAction()
    object ResetSinglePointCorrection : ReceiveDataAction()
    data class DeletePoint(val point: LocatorPoint) : ReceiveDataAction()
    object CenterUserRequested : ReceiveDataAction()
    /**
     * mapType is not range-checked here, so any Int can be dispatched.
     */
    data class ChangeMapType(val mapType: Int) : ReceiveDataAction()
    object CloseBottomSheet : ReceiveDataAction()
    object Init : ReceiveDataAction()
}
