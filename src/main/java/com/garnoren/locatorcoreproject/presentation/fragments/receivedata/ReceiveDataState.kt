/*
 * Holds the state of the receive-data map screen: bottom sheet mode, map display flags, the points
 * involved, reference corrections, and one-shot events for navigation, redrawing and recentring.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import com.google.android.gms.maps.model.LatLng
import com.garnoren.locatorcoreproject.core.mvi.BaseState
import com.garnoren.locatorcoreproject.core.mvi.SingleLiveEvent
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.LocatorPoint

/**
 * By default the sheet is hidden, no points are set, corrections are zero, markers are visible and
 * point selection is on. Because copy() is shallow, the SingleLiveEvent fields carry the same
 * objects into every derived state.
 */
data class ReceiveDataState(
    val navEvent: SingleLiveEvent<Int> = SingleLiveEvent(),
    val bottomSheetMode: ReceiveDataFragment.BottomSheetMode = ReceiveDataFragment.BottomSheetMode.HIDDEN,
    val originalPoint: LatLng? = null,
    val correctedPoint: LatLng? = null,
    val selectedPoint: LatLng? = null,
    val movedPoint: LocatorPoint? = null,
    val deletedPoint: LocatorPoint? = null,
    val distanceStartPoint: LatLng? = null,
    val referenceLatCorrection: Double = 0.0,
    val referenceLonCorrection: Double = 0.0,
    val redrawDataRequested: SingleLiveEvent<Boolean> = SingleLiveEvent(),
    val centerUserRequested: SingleLiveEvent<Boolean> = SingleLiveEvent(),
    val mapType: Int = 0,
    val areMarkersVisible: Boolean = true,
    val isPointSelectionActive: Boolean = true,
) : BaseState
