/*
 * Turns seek bar progress into a radius, shows it in the tvRadius label and redraws the circle
 * around the selected point through the fragment. Touch start and stop are ignored.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.widget.SeekBar
import android.widget.TextView
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.DistanceUtils

class RadiusSeekBarListener(
    private val withState: ReceiveDataState,
    private val fragment: ReceiveDataFragment,
    private val state: ReceiveDataState
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress zero is skipped, so the label and circle keep their last nonzero radius.
        if (progress > 0) {
            // Each step is a tenth of a unit, e.g. progress 25 gives radius 2.5, passed as metric
            // input.
            val radius = progress / 10.0
            val tvRadius = fragment.requireView().findViewById<TextView>(R.id.tvRadius)

            tvRadius.text = String.format(
                "Radius : %s",
                DistanceUtils.calculateDistance(
                    radius,
                    DistanceUtils.Companion.InputUnitType.Metric,
                    fragment.requireContext()
                )
            )

            fragment.drawRadiusCircle(radius, withState.selectedPoint!!)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

}
