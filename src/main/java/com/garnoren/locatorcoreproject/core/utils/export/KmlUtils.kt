/*
 * Exports the points as a KML document that a map viewer can open. The field list loaded from a
 * bundled JSON asset shapes each point's HTML description. The output file is created, and then an
 * XmlPullParser serializer streams three shared styles, one Placemark per located point, a
 * LineString placemark joining those points, and a trailing yellow LineString placemark with no
 * coordinates. Both point passes parse each point's pointData with Gson and resolve coordinates
 * through GpsSourceUtil. The first pass writes the GPS source back into pointData, which changes
 * the caller's ExportedPoint objects.
 */
package com.garnoren.locatorcoreproject.core.utils.export

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.locatorcoreproject.core.utils.FileUtils
import com.garnoren.locatorcoreproject.core.utils.GpsSourceUtil
import com.garnoren.locatorcoreproject.core.utils.HtmlUtils
import com.garnoren.locatorcoreproject.core.utils.ProjectConstants
import com.garnoren.locatorcoreproject.domain.models.ExportedPoint
import com.garnoren.locatorcoreproject.domain.models.MetadataConfig
import com.garnoren.locatorcoreproject.infrastructure.protocols.ppp.MrxLogStructure
import java.io.File
import java.io.FileOutputStream
import org.xmlpull.v1.XmlPullParserFactory
import timber.log.Timber

/**
 * Writes a KML document to path/kml_files/filename and returns that File. Write errors are logged
 * and thrown, so an empty or incomplete file is never returned.
 */
fun createKmlFile(
    metadataConfig: MetadataConfig,
    points: ArrayList<ExportedPoint>,
    filename: String,
    path: File,
    jobReference: String,
    metadata: String,
    utilityColor: String,
    latCorrection: Double,
    lonCorrection: Double,
    application: Application
): File {
    // The structure parsed from this asset supplies the field list that every Placemark
    // description table is built from, so a failure here stops the export before any file is
    // created.
    val jsonStructure = FileUtils.loadFile("rdmx_ppp.json", application)
    val mrxLogStructure = MrxLogStructure.fromJsonStructure(jsonStructure)
    val gson = Gson()
    // mkdirs creates any missing parent folders and does nothing if kml_files already exists.
    val kmlDir = File("${path.absolutePath}/kml_files")
    kmlDir.mkdirs()
    val kmlFile = File(kmlDir, filename)
    // createNewFile returns false for an existing file, and the FileOutputStream below truncates
    // it, so an export with the same filename overwrites the earlier one.
    kmlFile.createNewFile()
    // The stream is opened outside runCatching, so a failure to open it propagates without the
    // KML_error log.
    val fileOutputStream = FileOutputStream(kmlFile)
    // runCatching catches any Throwable from serialization, onFailure logs it, and getOrThrow
    // rethrows it to the caller.
    kotlin.runCatching {
        // use closes the stream whether serialization finishes or throws.
        fileOutputStream.use {
            val myXmlSerializer = XmlPullParserFactory.newInstance().newSerializer()

            with(myXmlSerializer) {
                setOutput(it, "UTF-8")
                startDocument(null, null)
                // Indented output only affects layout; viewers read the KML the same either way.
                setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)
                startTag(null, "kml")
                startTag(null, "Document")

                startTag(null, "name")
                // For example, jobReference "42" gives the document name JOB_42.
                text("JOB_$jobReference")
                endTag(null, "name")

                startTag(null, "description")
                text(metadata)
                endTag(null, "description")

                // All three styles take the same utilityColor for every color element, so line,
                // icon and fill tint never differ; KML reads color as an aabbggrr hex value.
                startTag(null, "Style")
                attribute(null, "id", "yellowStyle")
                startTag(null, "LineStyle")
                startTag(null, "color")
                text(utilityColor)
                endTag(null, "color")
                startTag(null, "width")
                text("4")
                endTag(null, "width")
                endTag(null, "LineStyle")
                startTag(null, "PolyStyle")
                startTag(null, "color")
                text(utilityColor)
                endTag(null, "color")
                endTag(null, "PolyStyle")
                endTag(null, "Style")

                // greenStyle is used by ordinary point placemarks and by the joining LineString.
                startTag(null, "Style")
                attribute(null, "id", "greenStyle")
                startTag(null, "LineStyle")
                startTag(null, "color")
                text(utilityColor)
                endTag(null, "color")
                startTag(null, "width")
                text("4")
                endTag(null, "width")
                endTag(null, "LineStyle")
                startTag(null, "IconStyle")
                startTag(null, "color")
                text(utilityColor)
                endTag(null, "color")
                startTag(null, "Icon")
                startTag(null, "href")
                text("http://maps.google.com/mapfiles/kml/paddle/wht-blank.png")
                endTag(null, "href")
                endTag(null, "Icon")
                endTag(null, "IconStyle")
                startTag(null, "PolyStyle")
                startTag(null, "color")
                text(utilityColor)
                endTag(null, "color")
                endTag(null, "PolyStyle")
                endTag(null, "Style")

                // referencePointStyle differs from greenStyle only in its star icon, and it marks
                // points flagged isReferencePoint.
                startTag(null, "Style")
                attribute(null, "id", "referencePointStyle")
                startTag(null, "LineStyle")
                startTag(null, "color")
                text(utilityColor)
                endTag(null, "color")
                startTag(null, "width")
                text("4")
                endTag(null, "width")
                endTag(null, "LineStyle")
                startTag(null, "IconStyle")
                startTag(null, "color")
                text(utilityColor)
                endTag(null, "color")
                startTag(null, "Icon")
                startTag(null, "href")
                text("http://maps.google.com/mapfiles/kml/paddle/wht-stars.png")
                endTag(null, "href")
                endTag(null, "Icon")
                endTag(null, "IconStyle")
                startTag(null, "PolyStyle")
                startTag(null, "color")
                text(utilityColor)
                endTag(null, "color")
                endTag(null, "PolyStyle")
                endTag(null, "Style")

                points.forEach { point ->
                    val pointData = point.pointData
                    val dataJsonObject =
                        gson.fromJson(point.pointData, JsonObject::class.java)

                    val (coordinates, gpsSource) = GpsSourceUtil.resolveGpsCoordinates(
                        point.source, dataJsonObject
                    )

                    // A latitude or longitude of exactly 0.0 is treated as having no position, so
                    // that point gets no Placemark.
                    if (coordinates.latitude != 0.0 && coordinates.longitude != 0.0) {
                        // A fresh copy of the structure fields is handed to the table builder for
                        // each point.
                        val mutableList = ArrayList(mrxLogStructure.fields)

                        // pointData is parsed again so that the resolved source can be added as
                        // GPS_SOURCE and stored back, which makes it appear in the description
                        // table below.
                        val adjustedPoint =
                            gson.fromJson(pointData, JsonObject::class.java)
                        adjustedPoint.addProperty(ProjectConstants.GPS_SOURCE, gpsSource)
                        point.pointData = adjustedPoint.toString()

                        startTag(null, "Placemark")

                        startTag(null, "name")
                        text("")
                        endTag(null, "name")

                        startTag(null, "styleUrl")
                        if (point.isReferencePoint) text("#referencePointStyle") else text("#greenStyle")
                        endTag(null, "styleUrl")

                        startTag(null, "description")
                        // The serializer escapes the HTML returned here, so it is stored as
                        // escaped text inside description.
                        text(HtmlUtils.createTableFromJson(mutableList, point.pointData))
                        endTag(null, "description")

                        startTag(null, "Point")
                        startTag(null, "coordinates")
                        // KML orders coordinates as longitude, latitude, altitude, and both
                        // corrections are subtracted. For example, longitude -1.5 with
                        // lonCorrection 0.0001 and a point lonCorrection 0.00002 gives -1.50012.
                        text(
                            "${coordinates.longitude - lonCorrection - point.lonCorrection},${coordinates.latitude - latCorrection - point.latCorrection},0\n"
                        )
                        endTag(null, "coordinates")
                        endTag(null, "Point")

                        endTag(null, "Placemark")
                    }
                }
                // This placemark draws one line through every included point in list order.
                startTag(null, "Placemark")

                startTag(null, "name")
                text("")
                endTag(null, "name")

                startTag(null, "description")
                text("")
                endTag(null, "description")

                startTag(null, "styleUrl")
                text("#greenStyle")
                endTag(null, "styleUrl")

                startTag(null, "LineString")

                startTag(null, "extrude")
                text("1")
                endTag(null, "extrude")

                startTag(null, "altitudeMode")
                text("relativeToGround")
                endTag(null, "altitudeMode")

                startTag(null, "coordinates")

                // The second pass reads the pointData rewritten above, and only the coordinates
                // are needed, so the source is discarded.
                points.forEach { point ->
                    val dataJsonObject: JsonObject =
                        gson.fromJson(point.pointData, JsonObject::class.java)

                    val (coordinates, _) = GpsSourceUtil.resolveGpsCoordinates(
                        point.source, dataJsonObject
                    )

                    if (coordinates.latitude != 0.0 && coordinates.longitude != 0.0) {
                        // The condition reduces to skipping reference points that are not part of
                        // the job. A plain point, or a reference point with
                        // isReferencePointPartOfJob true, is joined into the line.
                        if (!point.isReferencePoint || (point.isReferencePoint && point.isReferencePointPartOfJob)) {
                            // The 0.01 altitude is relativeToGround, and with extrude set to 1 the
                            // line is drawn down to the ground.
                            text(
                                "${coordinates.longitude - lonCorrection - point.lonCorrection},${coordinates.latitude - latCorrection - point.latCorrection},0.01 \n"
                            )
                        }
                    }
                }

                endTag(null, "coordinates")

                endTag(null, "LineString")
                endTag(null, "Placemark")

                // The yellowStyle placemark always ends up with an empty coordinates element.
                startTag(null, "Placemark")

                startTag(null, "name")
                text("")
                endTag(null, "name")

                startTag(null, "description")
                text("")
                endTag(null, "description")

                startTag(null, "styleUrl")
                text("#yellowStyle")
                endTag(null, "styleUrl")

                startTag(null, "LineString")

                startTag(null, "extrude")
                text("1")
                endTag(null, "extrude")

                startTag(null, "altitudeMode")
                text("relativeToGround")
                endTag(null, "altitudeMode")

                startTag(null, "coordinates")
                endTag(null, "coordinates")
                endTag(null, "LineString")

                endTag(null, "Placemark")
                endTag(null, "Document")
                endTag(null, "kml")
                // endDocument closes any element still open, and flush pushes the buffered XML
                // into the stream before it is closed.
                endDocument()
                flush()
                it.close()
            }
        }
    }.onFailure {
        // The exception is logged under the KML_error message before getOrThrow passes it on.
        Timber.e(it, "KML_error")
    }.getOrThrow()
    // This point is reached only after serialization has completed without an exception.
    return kmlFile
}
