/*
 * Describes one metadata form field; Gson fills these when MetadataConfig parses JSON.
 */
package com.garnoren.locatorcoreproject.domain.models

data class Field(
    val id: String,
    val title: String,
    val mandatory: Boolean,
    val options: List<Parameter>,
    val regex: String,
    val singlechoice: Boolean,
    val type: String
)
