/*
 * Plays the device's default notification sound once, as a fire-and-forget helper that needs only
 * a Context and returns nothing.
 */
package com.garnoren.locatorcoreproject.core.utils

import android.content.Context
import android.media.RingtoneManager

import timber.log.Timber

class SoundUtils {
    companion object {
        /**
         * Plays the default **notification** sound.
         */
        fun playNotificationSound(ctx: Context) {
            // Any exception while resolving or playing the ringtone is caught and logged at debug
            // level, so the caller never sees a failure and simply gets no sound.
            try {
                val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val r = RingtoneManager.getRingtone(ctx, notification)
                r.play()
            } catch (e: Exception) {
                Timber.d("Error during playing of notification sound: %s", e.localizedMessage)
            }
        }
    }
}
