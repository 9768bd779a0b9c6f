/*
 * Builds an HTML table string of attribute names and values from a JSON record. The Field list
 * decides which JSON keys appear and under which labels. createTableFromJson writes a header row,
 * then rows for the priority attributes in their fixed order, then every other field in list
 * order. addToStringBuffer writes one row and passes both cells through HtmlCompat.toHtml.
 */
package com.garnoren.locatorcoreproject.core.utils

import android.text.SpannableStringBuilder
import android.text.SpannedString
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.Field

class HtmlUtils {

    companion object {
        val TABLE_START = "<table style=\"width:100%\" align=\"center\">";
        val TABLE_END = "</table>";

        val TR_START = "<tr>";
        val TR_END = "</tr>";

        val TH_START = "<th>";
        val TH_END = "</th>";

        val TD_START = "<td>";
        val TD_END = "</td>";

        val priorityAttributes = arrayListOf("rtc_date", "rtc_time", "dep", "cur")

        fun createTableFromJson(keys: ArrayList<Field>, data: String): String {
            val gson = Gson()

            val result = SpannableStringBuilder()
            val jsonObject = gson.fromJson(data, JsonObject::class.java)
            result.append(TABLE_START)

            result.append(TR_START)

            result.append(TH_START)
            result.append(HtmlCompat.toHtml(SpannedString.valueOf("Attribute"), 0))
            result.append(TH_END)

            result.append(TH_START)
            result.append(HtmlCompat.toHtml(SpannedString.valueOf("Value"), 0))
            result.append(TH_END)

            result.append(TR_END)

            // Priority ids come first, in the order of priorityAttributes, but only those present
            // in keys; a missing one is skipped rather than written as an empty row.
            priorityAttributes.forEach {
                val key = keys.find { keyValue -> keyValue.id == it }

                if(key != null) {
                    val keyName = key.name
                    // toString on a JsonElement gives its JSON text, so string values arrive
                    // wrapped in double quotes and are stripped later in addToStringBuffer.
                    val value = jsonObject.get(key.id).toString()

                    addToStringBuffer(result, keyName, value)
                }
            }

            // Fields whose ids are in priorityAttributes were already written above and are
            // skipped here. A repeated non-priority id in keys produces a repeated row.
            keys.forEach {
                if (!priorityAttributes.contains(it.id)) {
                    val key = it.name
                    val value = jsonObject.get(it.id).toString()

                    addToStringBuffer(result, key, value)
                }
            }

            result.append(TABLE_END)

            return result.toString()
        }

        fun addToStringBuffer(result: SpannableStringBuilder, attribute: String, value: String) {
            result.append(TR_START)

            result.append(TD_START)
            result.append(HtmlCompat.toHtml(SpannedString.valueOf(attribute), 0))
            result.append(TD_END)

            result.append(TD_START)
            // Removing every double quote turns a JSON string such as "\"12:30\"" into 12:30, but
            // it also drops any quotes inside the value itself.
            val valueSH = SpannedString.valueOf(value.replace("\"", ""))
            result.append(HtmlCompat.toHtml(valueSH, 0))
            result.append(TD_END)

            result.append(TR_END)
        }
    }
}
