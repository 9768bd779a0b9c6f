/*
 * Reads a whole file from the application's assets as text and closes the reader afterwards.
 */
package com.garnoren.locatorcoreproject.core.utils

import android.app.Application

class FileUtils {
    companion object {
        fun loadFile(file_name: String, application: Application): String {
            return application.assets.open(file_name).bufferedReader().use { it.readText() }
        }
    }
}
