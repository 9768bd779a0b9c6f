/*
 * Constants for the Field.type strings that name text, choice and barcode fields.
 */
@file:JvmName("MetadataConfigKt")

package com.garnoren.locatorcoreproject.domain.models

val FIELD_TYPE_TEXT: String = "TEXT"
val FIELD_TYPE_CHOICE: String = "SPINNER"
val FIELD_TYPE_BARCODE: String = "BARCODE"
