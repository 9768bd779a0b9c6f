/*
 * Writes a comma-separated export of recorded points into a csv_files folder under the given path
 * and returns that file. The header row is built first in one StringBuffer from fixed columns, the
 * metadata field titles and the field names of the loaded log structure. Each point then yields
 * one row whose cells must follow that same order. Metadata cells come from one map shared by all
 * rows, structure cells come from the point's JSON data, and latitude and longitude come from the
 * resolved GPS source minus two corrections. Any failure is logged and rethrown.
 */
package com.garnoren.locatorcoreproject.core.utils.export

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.highaccuracygps.core.arch.Utils
import com.garnoren.locatorcoreproject.core.utils.DateTimeUtils
import com.garnoren.locatorcoreproject.core.utils.FileUtils
import com.garnoren.locatorcoreproject.core.utils.GpsSourceUtil
import com.garnoren.locatorcoreproject.core.utils.ProjectConstants
import com.garnoren.locatorcoreproject.domain.models.ExportedPoint
import com.garnoren.locatorcoreproject.domain.models.MetadataConfig
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.MrxLogStructure
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import timber.log.Timber

private var DELIMITER = ","
/**
 * Platform line separator as bytes, written after the header and after each row; the non-null
 * assertion throws when the file loads if the property is absent.
 */
private val NEW_LINE = System.getProperty("line.separator")?.toByteArray()!!

fun createCsvFile(
    metadataConfig: MetadataConfig,
    metadata: String,
    points: ArrayList<ExportedPoint>,
    filename: String,
    path: File,
    application: Application,
    metadataMap: HashMap<*, *>,
    latCorrection: Double,
    lonCorrection: Double
):
    File {

    // Output goes to a csv_files subfolder of path, which is created only after the header text is
    // ready.
    val csvDir = File(path.absolutePath + "/csv_files")
    val csvFile = File(csvDir, filename)

    val stringBuffer = StringBuffer()
    stringBuffer.append("Date")
    stringBuffer.append(DELIMITER)

    stringBuffer.append("Time")
    stringBuffer.append(DELIMITER)

    // One header cell per configured metadata field, in the same order the row loop later reads
    // metadataMap.
    metadataConfig.fields.forEach {
        stringBuffer.append(it.title)
        stringBuffer.append(DELIMITER)
    }
    // The same structure supplies the header names here and the per-row field ids below, which
    // keeps those columns aligned.
    val structure =
        MrxLogStructure.fromJsonStructure(FileUtils.loadFile("rdmx_ppp.json",application))

    structure.fields.forEach { field ->
        stringBuffer.append(field.name)
        stringBuffer.append(DELIMITER)
    }

    // Fixed trailing columns: each row writes phone, external and corrected coordinates, then the
    // source and the reference flag, in exactly this order. Header and rows both end with a
    // trailing delimiter.
    stringBuffer.append("lat_phone")
    stringBuffer.append(DELIMITER)
    stringBuffer.append("lon_phone")
    stringBuffer.append(DELIMITER)
    stringBuffer.append("lat_external")
    stringBuffer.append(DELIMITER)
    stringBuffer.append("lon_external")
    stringBuffer.append(DELIMITER)
    stringBuffer.append("lat_corrected")
    stringBuffer.append(DELIMITER)
    stringBuffer.append("lon_corrected")
    stringBuffer.append(DELIMITER)
    stringBuffer.append(ProjectConstants.GPS_SOURCE)
    stringBuffer.append(DELIMITER)
    stringBuffer.append("is_reference_point")
    stringBuffer.append(DELIMITER)


    val header = stringBuffer.toString()
    // The buffer is emptied so it can be reused for each row's text.
    stringBuffer.delete(0, stringBuffer.length)

    csvDir.mkdirs()
    // If the file already exists this returns false, and the stream below truncates it.
    csvFile.createNewFile()

    val fileOutputStream = FileOutputStream(csvFile)

    try {
        val gson = Gson()

        fileOutputStream.use { outputStream ->
            outputStream.write(header.toByteArray())
            outputStream.write(NEW_LINE)

            points.forEach { point ->

                outputStream.write(Utils.getHumanReadableDate(System.currentTimeMillis()).toByteArray())
                outputStream.write(DELIMITER.toByteArray())
                outputStream.write(Utils.getHumanReadableTime(System.currentTimeMillis()).toByteArray())
                outputStream.write(DELIMITER.toByteArray())

                metadataConfig.fields.forEach {
                    // Every row gets the same metadata values; a missing id becomes the text null.
                    val value = metadataMap[it.id].toString()

                    val newLineSymbol: String = System.getProperty("line.separator") ?: ""

                    // Line breaks inside a value become spaces so one value cannot split a row.
                    stringBuffer.append(value.replace(newLineSymbol, " ").replace("\r", " "))

                    stringBuffer.append(DELIMITER)
                }

                // Store the resolved GPS source in the point data before reading its fields
                val gpsSorce = GpsSourceUtil.resolveGpsCoordinates(
                    point.source,
                    gson.fromJson(point.pointData, JsonObject::class.java)
                )
                // The data is parsed again and the resolved source label added; writing it back to
                // point.pointData also changes the caller's ExportedPoint.
                val mutablePointData = gson.fromJson(point.pointData, JsonObject::class.java)
                mutablePointData.addProperty(ProjectConstants.GPS_SOURCE, gpsSorce.second)
                point.pointData = mutablePointData.toString()

                val pointData = gson.fromJson(point.pointData, JsonObject::class.java)


                // Fields other than rtc_date and rtc_time are appended as raw JSON, so string
                // values keep their quotes and absent fields print as null. For the two date and
                // time fields the quotes are stripped before resolving.
                structure.fields.forEach { field ->
                    when(field.id) {
                        "rtc_date" -> {
                            stringBuffer.append(DateTimeUtils.resolveDate(pointData.get(field.id).toString().replace("\"", ""), application))
                        }
                        "rtc_time" -> {
                            stringBuffer.append(DateTimeUtils.resolveTime(pointData.get(field.id).toString().replace("\"", "")))
                        }
                        else -> stringBuffer.append(pointData.get(field.id))
                    }
                    stringBuffer.append(DELIMITER)
                }



                stringBuffer.append(pointData.get("phone_lat"))
                stringBuffer.append(DELIMITER)
                stringBuffer.append(pointData.get("phone_lon"))
                stringBuffer.append(DELIMITER)
                stringBuffer.append(pointData.get("external_lat"))
                stringBuffer.append(DELIMITER)
                stringBuffer.append(pointData.get("external_lon"))
                stringBuffer.append(DELIMITER)

                // The buffered cells are written first, because the corrected coordinates below go
                // straight to the stream.
                outputStream.write(stringBuffer.toString().toByteArray())

                // Both corrections are subtracted, e.g. 51.500000 - 0.000010 - 0.000005 =
                // 51.499985, printed to six decimals with a decimal point whatever the locale.
                outputStream.write(String.format(Locale.US, "%f", gpsSorce.first.latitude - latCorrection - point.latCorrection).toByteArray())
                outputStream.write(DELIMITER.toByteArray())

                // Longitude gets the same two subtractions as latitude.
                outputStream.write(String.format(Locale.US, "%f", gpsSorce.first.longitude - lonCorrection - point.lonCorrection).toByteArray())
                outputStream.write(DELIMITER.toByteArray())

                outputStream.write(String.format("%s", gpsSorce.second).toByteArray())
                outputStream.write(DELIMITER.toByteArray())

                // Written as lowercase text, for example true or false for a Boolean flag.
                outputStream.write(String.format("%s", point.isReferencePoint).lowercase().toByteArray())
                outputStream.write(DELIMITER.toByteArray())

                outputStream.write(NEW_LINE)


                // Cleared so the next point's row starts empty.
                stringBuffer.delete(0, stringBuffer.length)
            }
            outputStream.close()
        }

    } catch (e: Throwable) {
        // A partial file is not handed on as a finished export.
        Timber.e(e, "CSV_error")
        // The caller receives the original error after it is logged.
        throw e
    }

    return csvFile
}
