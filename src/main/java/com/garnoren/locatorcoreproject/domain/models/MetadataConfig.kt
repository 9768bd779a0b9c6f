/*
 * Holds the list of form fields, built by Gson from a JSON configuration string.
 */
package com.garnoren.locatorcoreproject.domain.models

import com.google.gson.Gson

data class MetadataConfig(
    val fields: List<Field>
) {
    companion object {
        fun fromJsonConfig(json: String): MetadataConfig {
            return Gson().fromJson(json, MetadataConfig::class.java)
        }
    }
}
