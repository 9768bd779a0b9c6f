/*
 * Describes a log layout as an ordered list of fields, which fromJsonStructure builds by parsing
 * JSON with Gson.
 */
package com.garnoren.locatorcoreproject.infrastructure.protocols.ppp

import com.google.gson.Gson

data class MrxLogStructure (val fields : List<Field>) {
    companion object {
        fun fromJsonStructure(json : String) : MrxLogStructure =
                Gson().fromJson(json, MrxLogStructure::class.java)
    }
}
