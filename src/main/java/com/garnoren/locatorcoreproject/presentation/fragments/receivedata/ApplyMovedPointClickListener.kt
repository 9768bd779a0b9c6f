package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.view.View
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.LocatorPoint

class ApplyMovedPointClickListener(
    private val withState: ReceiveDataState,
    private val fragment: ReceiveDataFragment,
    private val state: ReceiveDataState
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Read before the marker is removed; a removed marker has no defined position.
        val movedPosition = fragment.movedPointMarker?.position
        fragment.movedPointMarker?.isVisible = false
        fragment.movedPointMarker?.remove()

        // Does nothing when there is no state or no moved point.
        fragment.viewModel.observableState.value?.let { state ->
            state.movedPoint?.let { p ->
                // Correction is the offset between the selected point and where the marker was dragged to
                val newLat =
                    withState.selectedPoint!!.latitude + p.latCorrection - (movedPosition?.latitude ?: 0.0)
                val newLon =
                    withState.selectedPoint!!.longitude + p.lonCorrection - (movedPosition?.longitude ?: 0.0)
                // Keeps id, job and raw position; only the two corrections change.
                val newLocatorPoint = LocatorPoint(p.id, p.jobId, p.position, newLat, newLon)

                fragment.viewModel.dispatch(ReceiveDataAction.ApplySinglePointCorrection(newLocatorPoint))
            }
        }
    }

}
