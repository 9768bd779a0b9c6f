/*
 * Formats dash-separated date and time strings for display. resolveDate zero-pads the three date
 * parts and orders them by a date-format preference. resolveTime zero-pads each part and joins the
 * parts with colons.
 */
package com.garnoren.locatorcoreproject.core.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.garnoren.locatorcoreproject.R

class DateTimeUtils {

    companion object {

        enum class OutputDateType {
            DD_MM_YYYY,
            MM_DD_YYYY
        }

        fun resolveDate(date: String,ctx: Context): String {
            //todo check signal date format here and implement appropriate
            val dateFormat = date.split("-")
            // Fewer than three dash-separated parts yields "N/A". A part that is not a number
            // makes toInt throw.
            if(dateFormat.size < 3) return "N/A"
            // "%02d" pads to at least two digits, so "24-5-7" gives 24, 05 and 07.
            val yy = "%02d".format(dateFormat[0].toInt())
            val mm = "%02d".format(dateFormat[1].toInt())
            val dd = "%02d".format(dateFormat[2].toInt())

            val sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx)
            val dateOutputFormat = sharedPref?.getString(ctx.resources.getString(R.string.date_format),"1") ?:"1"
            // A preference of 9 gives month/day/year. A preference of 8, any other value or the
            // default "1" gives day/month/year, so "24-5-7" becomes "07/05/24".
            return when (dateOutputFormat.toInt()) {
                9 -> "%s/%s/%s".format(mm,dd,yy)
                8 -> "%s/%s/%s".format(dd,mm,yy)
                else -> "%s/%s/%s".format(dd,mm,yy)
            }
        }


        fun resolveTime(time: String): String {
            //todo check signal date format here and implement appropriate
            val timeFormat = time.split("-")
            var result = ""
            // Each part is padded to two digits and followed by a colon except the last, so
            // "9-5-3" becomes "09:05:03".
            timeFormat.forEachIndexed { index, it ->
                result +="%02d".format(it.toInt())
                if(index != timeFormat.size-1) result+=":"
            }
            return result
        }

    }

}
