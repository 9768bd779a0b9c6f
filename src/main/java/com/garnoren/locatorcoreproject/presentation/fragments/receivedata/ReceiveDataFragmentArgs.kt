/*
 * Carries the previewModeOnly navigation argument, writing it to a Bundle under that key and
 * reading it back; a missing key yields true, the same as the constructor default.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.os.Bundle
import androidx.navigation.NavArgs

data class ReceiveDataFragmentArgs(
    val previewModeOnly: Boolean = true
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("previewModeOnly", this.previewModeOnly)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReceiveDataFragmentArgs {
            bundle.classLoader = ReceiveDataFragmentArgs::class.java.classLoader
            val __previewModeOnly : Boolean
            // Checking the key first keeps an absent value at true instead of getBoolean's false.
            if (bundle.containsKey("previewModeOnly")) {
                __previewModeOnly = bundle.getBoolean("previewModeOnly")
            } else {
                __previewModeOnly = true
            }
            return ReceiveDataFragmentArgs(__previewModeOnly)
        }
    }
}
