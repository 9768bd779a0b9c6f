/*
 * Formats epoch milliseconds as a time-of-day or a date string, and opens a system chooser to
 * email exported data with an optional file attachment. The attachment is shared through a
 * FileProvider content URI with a read grant, so the receiving app can open the file without
 * direct file-system access.
 */
package com.garnoren.highaccuracygps.core.arch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**  Contains several common functions  */

class Utils {
    companion object {
        @SuppressLint("SimpleDateFormat")
        fun getHumanReadableTime(currentTimeMilis: Long): String {
            // A new formatter is built on each call and uses the device's default locale and time
            // zone, so the same millisecond value can print different clock times on different
            // devices.
            return SimpleDateFormat("HH:mm:ss").format(Date(currentTimeMilis))
        }
        @SuppressLint("SimpleDateFormat")
        fun getHumanReadableDate(currentTimeMilis: Long): String {
            return SimpleDateFormat("MMM dd yyyy").format(Date(currentTimeMilis))
        }
        /**
         *  Sends system email with prepared data
         *
         *  Parameters:
         *  @mailAddress - address of destination
         *  @activity - where to send email
         *  @file - attached file with data
         */

        fun sendEmail(
            mailAddress: String,
            activity: Activity,
            file: File?) {
            val intent = Intent(Intent.ACTION_SEND)
            // This MIME type stays on the intent when no file is given; it is replaced with
            // "text/plain" only on the attachment path below.
            intent.type = "plain/text"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailAddress))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Exported GPS file")
            // The message body is the file name, or empty text when file is null.
            intent.putExtra(Intent.EXTRA_TEXT, file?.name ?: "")
            if (file != null) {
                // The authority string must match a FileProvider declared for the app, and the
                // file must lie under one of that provider's configured paths; otherwise
                // getUriForFile throws IllegalArgumentException.
                intent.putExtra(
                    Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        activity,
                        "com.garnoren.fileprovider",
                        file
                    )
                )
                // Without this flag the chosen email app cannot read the content URI passed in
                // EXTRA_STREAM.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.type = "text/plain"
            }
            // The chooser gets an empty title; if no app can handle the intent, startActivity
            // throws ActivityNotFoundException.
            activity.startActivity(Intent.createChooser(intent, ""))
        }
    }
}
