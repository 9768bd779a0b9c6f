/*
 * Lists the export formats a file can take: KML or CSV.
 */
package com.garnoren.locatorcoreproject.core.utils.export

enum class FileType {KML, CSV}
