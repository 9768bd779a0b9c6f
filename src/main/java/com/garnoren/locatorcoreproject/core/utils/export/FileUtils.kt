/*
 * Turns exported points into a KML or CSV file and packs files into zip archives. For KML,
 * createFile builds a timestamped file name and converts the colour, then hands the remaining work
 * to createKmlFile or createCsvFile. zipAll walks a folder recursively through the private
 * zipFiles and writes one stream for the whole archive. zip3 instead stores a flat list of paths
 * under their base names.
 */
package com.garnoren.locatorcoreproject.core.utils.export

import android.app.Application

import com.garnoren.locatorcoreproject.domain.models.ExportedPoint
import com.garnoren.locatorcoreproject.domain.models.MetadataConfig

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun createFile(
    metadataConfig: MetadataConfig,
    points: ArrayList<ExportedPoint>,
    type: FileType,
    path: File,
    jobReference: String,
    metadata: String,
    utilityColor: String,
    application: Application,
    metadataMap: HashMap<*, *>,
    latCorrection: Double,
    lonCorrection: Double
): File {
    // Two calls in the same millisecond with the same type produce the same name, for example
    // export_<millis>.csv.
    val fileName = "export_${System.currentTimeMillis()}.${type.toString().lowercase()}"

    return when (type) {
        FileType.KML -> {
            // KML expects colours as aabbggrr, so the RRGGBB pairs are reversed behind an opaque alpha
            val colorR = utilityColor.substring(4, 6)
            val colorG = utilityColor.substring(2, 4)
            val colorB = utilityColor.substring(0, 2)
            // For example, "112233" becomes "FF332211". utilityColor needs at least six
            // characters, or substring throws.
            val newColor = "FF$colorR$colorG$colorB"
            createKmlFile(
                metadataConfig,
                points,
                fileName,
                path,
                jobReference,
                metadata,
                newColor,
                latCorrection,
                lonCorrection,
                application
            )
        }
        FileType.CSV -> {
            createCsvFile(
                metadataConfig,
                metadata,
                points,
                fileName,
                path,
                application,
                metadataMap,
                latCorrection,
                lonCorrection
            )
        }
    }
}

fun zipFiles(files: Array<String>, outputFilePath: String): File {
    return File(outputFilePath)
}

fun zipAll(directory: String, zipFile: String): File {
    val folderToZip: File = File(directory)
    // The use block closes the stream, which finishes the archive before the File is returned. An
    // exception while zipping still closes the stream and then propagates.
    ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zipOut ->
        zipFiles(zipOut, folderToZip, "")
    }
    return File(zipFile)
}

private fun zipFiles(zipOut: ZipOutputStream, sourceFile: File, parentDirPath: String) {
    val buffer = ByteArray(2048)
    // If sourceFile is not a readable directory, listFiles returns null, and the !! then throws
    // NullPointerException.
    for (file in sourceFile.listFiles()!!) {
        if (file.isDirectory) {
            // The trailing separator marks the entry as a folder inside the archive. It is written
            // before its children so the folder appears ahead of them.
            val entry = ZipEntry(parentDirPath + file.name + File.separator)
            entry.time = file.lastModified()
            entry.isDirectory
            entry.size = file.length()
            zipOut.putNextEntry(entry)
            // The whole path below the zipped folder is passed down, so root/a/b/c.txt is stored
            // as "a/b/c.txt" and a top-level file under its own name.
            zipFiles(zipOut, file, parentDirPath + file.name + File.separator)
        } else {
            // This matches ".zip" anywhere in the name. A zip file inside the folder, including
            // the output archive if it is written there, is therefore left out.
            if (file.name.contains(".zip").not()) {
                FileInputStream(file).use { fis ->
                    BufferedInputStream(fis).use { bis ->
                        val entry = ZipEntry(parentDirPath + file.name)
                        entry.time = file.lastModified()
                        entry.isDirectory
                        entry.size = file.length()
                        zipOut.putNextEntry(entry)
                        // The file is copied in 2048-byte chunks until read returns -1. The next
                        // putNextEntry closes this entry.
                        while (true) {
                            val read: Int = bis.read(buffer)
                            if (read == -1) break
                            zipOut.write(buffer, 0, read)
                        }
                    }
                }
            } else {
                zipOut.closeEntry()
            }
        }

    }
}

/**
 * A missing input or two inputs with the same base name throw to the caller; both streams are
 * closed either way.
 */
fun zip3(zipFile: String, files: Array<String>): File {
    val BUFFER = 1024
    ZipOutputStream(
        BufferedOutputStream(
            FileOutputStream(zipFile)
        )
    ).use { out ->
        val data = ByteArray(BUFFER)
        for (i in files.indices) {
            val fi = FileInputStream(files[i])
            BufferedInputStream(fi, BUFFER).use { origin ->
                val entry = ZipEntry(
                    files[i].substring(
                        files[i].lastIndexOf("/") + 1
                    )
                )
                out.putNextEntry(entry)
                var count: Int
                // This copies in 1024-byte chunks. A zero-length input produces an empty entry.
                while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
            }
        }
    }

    return File(zipFile)
}
