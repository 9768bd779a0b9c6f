package com.garnoren.locatorcoreproject.core.utils

import android.app.ActivityManager
import android.content.Context

class ServiceUtils {
    companion object {
        /**
         * True when a service of this class runs in the app's process.
         */
        fun isThisServiceRunning(ctx: Context, serviceClass: Class<*>): Boolean {
            val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            @Suppress("DEPRECATION")
            return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
        }
    }
}
