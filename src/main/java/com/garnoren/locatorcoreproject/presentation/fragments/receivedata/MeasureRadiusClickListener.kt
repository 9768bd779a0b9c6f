/*
 * Dispatches an OpenRadiusMeasurement action to the fragment's view model when the view is
 * clicked.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.view.View

class MeasureRadiusClickListener(
	private val withState: ReceiveDataState,
	private val fragment: ReceiveDataFragment,
	private val state: ReceiveDataState
) : View.OnClickListener {
    /**
     * Sends the selectedPoint captured when the listener was built.
     */
    override fun onClick(it: View?) {
        // selectedPoint must be non-null by now, or the click throws.
        fragment.viewModel.dispatch(ReceiveDataAction.OpenRadiusMeasurement(withState.selectedPoint!!))
    }
}
