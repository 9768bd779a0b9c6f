/*
 * On click, dispatches a selection of the corrected-point marker's current position; if there is
 * no marker or position, the click does nothing.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.view.View

class SelectCorrectedPointClickListener(
	private val withState: ReceiveDataState,
	private val fragment: ReceiveDataFragment,
	private val state: ReceiveDataState
) : View.OnClickListener {
    override fun onClick(it: View?) {
        fragment.correctedPointMarker?.position?.let { correctedPointPosition ->
            fragment.viewModel.dispatch(ReceiveDataAction.SelectCorrectedPoint(correctedPointPosition))
        }
    }
}
