/*
 * Lets Room keep an ArrayList of strings in a single text column by writing it as a JSON array
 * with Gson and parsing it back.
 */
package com.garnoren.locatorcoreproject.data.db

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class Converters {

    val gson: Gson = Gson()
    /**
     * Gson needs this token to know the element type at run time, so that fromJson builds a list
     * of strings.
     */
    val type : Type = object : TypeToken<ArrayList<String>>() {}.type

    @TypeConverter
    fun fromStringListToJsonArray(list: ArrayList<String>): String {
        return gson.toJson(list)
    }

    @TypeConverter
    fun fromJsonArraytoStringList(jsonArray: String): ArrayList<String> {
        return gson.fromJson(jsonArray, type)
    }
}
