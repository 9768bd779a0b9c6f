/*
 * Turns raw bytes holding a point-to-point protocol frame into a JSON string of named locator
 * fields. parseLine cuts the input at the ff 03 00 21 prefix, undoes 0x7d escaping and rejects
 * frames shorter than the layout needs. It then decodes fields from offset 8, following the layout
 * loaded from rdmx_ppp.json at construction, and adds phone coordinates, external GPS coordinates
 * and the GPS source preference. The JSON is returned only when the unsigned sum of the 32-bit
 * words at offsets 8 to 144 equals the decoded checksum field; otherwise a toast is posted on the
 * main thread and null is returned.
 */
package com.garnoren.locatorcoreproject.infrastructure.protocols.ppp

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Toast

import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.mvi.byteArrayOfInts
import com.garnoren.locatorcoreproject.core.utils.AttributeHelper
import com.garnoren.locatorcoreproject.core.utils.FileUtils
import com.garnoren.locatorcoreproject.infrastructure.protocols.ParsingStrategy

import java.nio.ByteBuffer
import java.nio.ByteOrder

import org.json.JSONObject

import timber.log.Timber

@ExperimentalUnsignedTypes
class PointToPointProtocolStrategy(val application: Application) : ParsingStrategy {

   //  "\377","\003" and "\000!"
    private val ppp_prefix = byteArrayOfInts(0xff, 0x03, 0x00, 0x21)
    /**
     * The field order in this layout fixes both the byte positions read by parseDataToMap and the
     * result of minimumFrameLength.
     */
    private val logStructure: MrxLogStructure
    /**
     * Stored as the value of any field whose type, or custom id, has no decoder; the read offset
     * still advances past it.
     */
    private val UNSUPPORTED_FIELD = "UNSUPPORTED_FIELD"

    init {
        val jsonStructure = FileUtils.loadFile("rdmx_ppp.json", application)
        logStructure = MrxLogStructure.fromJsonStructure(jsonStructure)
    }

    /**
     * Returns the same 10-byte array whatever data holds.
     */
    override fun generateResponse(data: String?): ByteArray {
        // !! DUMMY DATA !!
        return byteArrayOf(0x7e, 0xff.toByte(), 0x03, 0x00, 0x21, 0x01, 0x02, 0x44, 0x74, 0x7e)
    }

    override fun parseLine(data: ByteArray): String? {
        // trim to observe only PPP protocol data
        val trimmedLine = trimPPPdata(data).fixByteStuffing()

        // Both field decoding and the checksum loop index up to the end of the frame, so shorter
        // input is rejected here rather than failing inside copyOfRange.
        if (trimmedLine.size < minimumFrameLength()) {
            Timber.d("frame too short or PPP prefix missing, size = %d", trimmedLine.size)
            return null
        }

        val returnMap = parseDataToMap(trimmedLine, logStructure)
        // The location entries are added before the checksum test, so they also appear in the
        // logged invalid line.
        returnMap.put("phone_lat", AttributeHelper.phoneLat)
        returnMap.put("phone_lon", AttributeHelper.phoneLon)
        returnMap.put("external_lat", AttributeHelper.externalGpsPoint.latitude)
        returnMap.put("external_lon", AttributeHelper.externalGpsPoint.longitude)
        returnMap.put("gps_source", PreferenceManager.getDefaultSharedPreferences(application).getString(application.resources.getString(R.string.external_gps_preference), "") ?: "")

        // The comparison succeeds only if the layout decoded checksum as an unsigned decimal
        // string, as the Long branch does; a missing entry becomes the text null and never
        // matches.
        return if (isChecksumValid(trimmedLine, returnMap["checksum"].toString())) {
            Timber.d( "checksum valid")
            JSONObject(returnMap).toString()
        } else {
            // parseLine may run off the main thread, so the toast is posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    application,
                    "Error - Checksum invalid",
                    Toast.LENGTH_LONG
                ).show()
            }
            Timber.d( "checksum invalid")
            Timber.d( "invalid parsed line = %s",  JSONObject(returnMap).toString())
            null
        }
    }

    /**
     * Returns data from the first prefix occurrence to its end, or an empty array, which then
     * fails the length check in parseLine.
     */
    private fun trimPPPdata(data: ByteArray): ByteArray {
        val sb = StringBuilder()
        sb.append("{ ")
        for (b in data) {
            val s = String.format("%02X, ", b)
            sb.append(s)
        }
        sb.append(" }")

        Timber.d( "Data before trim  = %s",  sb.toString())

        // The prefix is searched byte by byte, so the index is a byte offset into data.
        val startIndex = (0..data.size - ppp_prefix.size).firstOrNull { i ->
            ppp_prefix.indices.all { data[i + it] == ppp_prefix[it] }
        } ?: -1
        // ensuring length of previous pattern will be kept
        val targetedSliceLength = data.size - startIndex

        // A missing prefix gives -1 and a slice length of size plus 1, so the first and third
        // tests reject it; the middle test also rejects a prefix starting past the midpoint, e.g.
        // at 120 in 200 bytes, since 120 exceeds 80.
        if (startIndex < 0 || startIndex > targetedSliceLength || targetedSliceLength > data.size) {
            Timber.d("PPP prefix not found in data")
            return ByteArray(0)
        }

        // Keeps the bytes from the prefix to the end of data; a prefix at 2 in 200 bytes yields
        // bytes 2 to 199.
        val output = data.copyOfRange(startIndex, data.size)

        val sb2 = StringBuilder()
        sb2.append("{ ")
        for (b in output) {
            val s = String.format("%02X, ", b)
            sb2.append(s)
        }
        sb2.append(" }")

        Timber.d( "Data after trim = %s",  sb2.toString())
        return output
    }

    /**
     * Each 7d 5d pair becomes 7d and each 7d 5e pair becomes 7e, with the second byte skipped; the
     * last byte is never copied.
     */
    fun ByteArray.fixByteStuffing(): ByteArray {
        val sourceList = ArrayList<Byte>()
        for (it in this) sourceList.add(it)
        var index = -1
        var replacingNext = false
        val output = ArrayList<Byte>()
        for (item in sourceList) {
            ++index
            var value: Byte = item

            // has next; the last byte is not copied
            if (index < sourceList.size - 1) {

                if (replacingNext) {
                    replacingNext = false
                    continue
                }

                // filter next item
                val nextByte: Byte = this[index + 1]

                // The escape check looks one byte ahead, so a 7d in the last position is dropped
                // rather than resolved.
                if ((value == 0x7d.toByte()) && (nextByte == 0x5d.toByte())) {
                    value = 0x7d.toByte()
                    replacingNext = true
                } else if ((value == 0x7d.toByte()) && (nextByte == 0x5e.toByte())) {
                    value = 0x7e.toByte()
                    replacingNext = true
                }

                output.add(value)
            }
        }

        // The buffer keeps the input length, so removed bytes become trailing zeros: 7d 5e 01 02
        // returns 7e 01 00 00, and the length check in parseLine sees the undecoded size.
        val byteBuffer = ByteBuffer.allocate(sourceList.size)
        for (newItem in output) {
            byteBuffer.put(newItem)
        }

        val sb2 = StringBuilder()
        sb2.append("{ ")
        for (b in output) {
            val s = String.format("%02X, ", b)
            sb2.append(s)
        }
        sb2.append(" }")

        Timber.d( "Data after stuffing fix = %s",  sb2.toString())


        return byteBuffer.array()
    }

    private fun isChecksumValid(data: ByteArray, locatorChecksum: String): Boolean {
        val parsedBytes = ByteBuffer.wrap(data.copyOfRange(0, data.size)).order(ByteOrder.LITTLE_ENDIAN)
        var calculatedChecksum = 0
        // Sums 35 little-endian words starting at offsets 8, 12, up to 144; Int addition wraps,
        // and toUInt then yields the sum modulo 2^32.
        for(i in 8..0x90 step 4){
            val checksumWord = getByteSubarray(parsedBytes, i, i + 4).int
            calculatedChecksum += checksumWord
            Timber.d( "checksum word = %s", checksumWord.toUInt().toString())
            Timber.d( "checksum sum = %s", calculatedChecksum.toUInt().toString())
        }
        Timber.d( "Checksum comparison -  calculated - %s, locator - %s",  calculatedChecksum.toUInt().toString(), locatorChecksum)
        // Both sides are compared as decimal text, not as numbers.
        return calculatedChecksum.toUInt().toString() == locatorChecksum
    }

    private fun parseDataToMap(bytes: ByteArray, logStructureDefinition: MrxLogStructure): HashMap<String, Any> {
        val returnMap = HashMap<String, Any>()
        Timber.d("parsed bytes initial size = %d",  bytes.size)
        // Fields start after the 4-byte prefix and four more bytes; each one occupies its declared
        // byte count, in list order.
        var offset = 8
        for (it in logStructureDefinition.fields) {
            val subData = ByteBuffer.wrap(bytes.copyOfRange(offset, it.bytes + offset)).order(ByteOrder.LITTLE_ENDIAN)
            val value: Any = when (it.type) {
                "Long" -> {
                    // Reads 4 bytes as unsigned, so ff ff ff ff becomes 4294967295 rather than -1;
                    // the field must declare at least 4 bytes, like Float, and Double needs 8.
                    val longWeStore = subData.int.toUInt()
                    longWeStore.toString()
                }
                "Double" -> {
                    subData.double
                }
                "Float" -> {
                    subData.float
                }
                "CUSTOM" -> {
                    when (it.id) {

                        "rtc_time" -> {
                            // Bytes 0, 1 and 2 give hours, minutes and seconds without zero
                            // padding, so 09 05 1e yields 9-5-30; the field must span at least 4
                            // bytes.
                            val hours: UByte = getByteSubarray(subData, 0, 4)[0].toUByte()
                            val mins: UByte = getByteSubarray(subData, 0, 4)[1].toUByte()
                            val secs: UByte = getByteSubarray(subData, 0, 4)[2].toUByte()
                            String.format("%s-%s-%s", hours.toString(), mins.toString(), secs.toString())
                        }
                        "gps_date" -> {
                            // The year is the little-endian 16-bit value of bytes 0 and 1,
                            // followed by month and day bytes: 10 00 03 04 yields 16-3-4.
                            val year: UShort = getByteSubarray(subData, 0, 2).short.toUShort()
                            val month: UByte = getByteSubarray(subData, 0, 4)[2].toUByte()
                            val day: UByte = getByteSubarray(subData, 0, 4)[3].toUByte()
                            String.format("%s-%s-%s", year.toString(), month.toString(), day.toString())
                        }
                        "rtc_date" -> {
                            val year: UShort = getByteSubarray(subData, 0, 2).short.toUShort()
                            val month: UByte = getByteSubarray(subData, 0, 4)[2].toUByte()
                            val day: UByte = getByteSubarray(subData, 0, 4)[3].toUByte()
                            String.format("%s-%s-%s", year.toString(), month.toString(), day.toString())
                        }
                        else -> UNSUPPORTED_FIELD
                    }
                }
                else -> {
                    UNSUPPORTED_FIELD
                }
            }

            // A repeated id overwrites the earlier value in the map.
            returnMap.put(it.id, value)

            offset += it.bytes
        }
        return returnMap
    }


    private fun minimumFrameLength(): Int {
        // E.g. fields totalling 100 bytes end at 108, and the checksum's end at 148 then sets the
        // minimum.
        val fieldsEnd = logStructure.fields.fold(8) { acc, field -> acc + field.bytes }
        return maxOf(fieldsEnd, 0x90 + 4)
    }

    private fun getByteSubarray(data: ByteBuffer, from: Int, to: Int): ByteBuffer {
        // Copies from the start of the buffer's backing array, so from and to are absolute indices
        // that ignore the buffer's read position.
        return ByteBuffer.wrap(data.duplicate().array().copyOfRange(from, to)).order(ByteOrder.LITTLE_ENDIAN)
    }
}
