/*
 * Asks the user to confirm deleting the selected map marker and, on OK, finds the matching locator
 * point and dispatches a DeletePoint action to the view model. Both button callbacks capture the
 * same dialog reference so either one can dismiss it.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.LatLng
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.buildAlertDialog

class DeletePointClickListener(
    private val withState: ReceiveDataState,
    private val fragment: ReceiveDataFragment,
    private val state: ReceiveDataState
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Declared before the lambdas so they can capture it; it only gets its value once
        // buildAlertDialog returns, before any button can be pressed.
        var dialog: AlertDialog? = null

        val okClicked: () -> Unit = {
            fragment.viewModel.observableState.value?.let { state ->
                withState.selectedPoint
                    .let { selectedPoint ->
                        // Find the locator point whose corrected position matches the selected marker
                        fragment.locatorPoints.filter {
                            // Recovers the marker position by subtracting the job-wide reference
                            // correction and the point's own correction from its stored position,
                            // e.g. stored latitude 10.5 with reference 0.3 and point 0.2 gives
                            // 10.0.
                            val newPoint = LatLng(
                                it.position.latitude - state.referenceLatCorrection - it.latCorrection,
                                it.position.longitude - state.referenceLonCorrection - it.lonCorrection
                            )
                            // Matching is by LatLng equality on both coordinates; if several
                            // points match only the first is deleted, and if none match nothing is
                            // dispatched.
                            newPoint == selectedPoint
                        }
                    }
                    .firstOrNull()
                    ?.let {
                        fragment.viewModel.dispatch(ReceiveDataAction.DeletePoint(it))
                    }
            }
            dialog?.dismiss()
        }

        val cancelClicked: () -> Unit = {
            dialog?.dismiss()
        }

        dialog = buildAlertDialog(
            fragment.requireContext(),
            "Are you sure you want to delete this marker?",
            "",
            fragment.resources.getString(R.string.button_ok),
            fragment.resources.getString(R.string.button_cancel),
            okClicked,
            cancelClicked
        )
        dialog.show()
    }

}
