/*
 * On click, dispatches a selection of the original point at the captured state's selected
 * position, which must not be null.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.view.View

class SelectOriginalPointClickListener(
	private val withState: ReceiveDataState,
	private val fragment: ReceiveDataFragment,
	private val state: ReceiveDataState
) : View.OnClickListener {
	override fun onClick(it: View?) {
		fragment.viewModel.dispatch(ReceiveDataAction.SelectOriginalPoint(withState.selectedPoint!!))
	}
}
