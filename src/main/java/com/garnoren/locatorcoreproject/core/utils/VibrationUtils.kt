/*
 * Makes the device vibrate once for a fixed time. It uses the one-shot effect API on Android O and
 * later, and the older millisecond call on earlier versions.
 */
package com.garnoren.locatorcoreproject.core.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibrationUtils {
    companion object {
        private const val VIBRATION_MS = 500L

        /**
         * Vibrates once, for half a second, to signal a received record.
         */
        fun vibrate(ctx: Context) {
            val vibrator = ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists only from API 26, so older devices take the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VIBRATION_MS)
            }
        }
    }
}
