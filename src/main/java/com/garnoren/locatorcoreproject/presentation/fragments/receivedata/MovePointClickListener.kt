/*
 * Handles a click by finding the locator point whose position matches the selected point once
 * corrections are removed. It then asks the view model to open the move menu for that point.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.view.View
import com.google.android.gms.maps.model.LatLng

class MovePointClickListener(
	private val withState: ReceiveDataState,
	private val fragment: ReceiveDataFragment,
	private val state: ReceiveDataState
) : View.OnClickListener {
	override fun onClick(it: View?) {
        val state = fragment.viewModel.observableState.value ?: return
        // Find the locator point whose uncorrected position matches the selected point
        val point = fragment.locatorPoints
            .filter {
                // Both the state's reference correction and the point's own correction are
                // subtracted. For example, a stored latitude of 10.5 with corrections of 0.3 and
                // 0.2 matches a selected latitude of 10.0, and the comparison is exact.
                LatLng(
                    it.position.latitude - state.referenceLatCorrection - it.latCorrection,
                    it.position.longitude - state.referenceLonCorrection - it.lonCorrection) ==
                withState.selectedPoint
            }.firstOrNull() ?: return
        fragment.viewModel.dispatch(ReceiveDataAction.OpenMovePointMenu(point))
    }
}
