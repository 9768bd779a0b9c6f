/*
 * Names the config table and the query that reads every row in it.
 */
package com.garnoren.locatorcoreproject.data.db

object ConfigConstants {

    const val TABLE_NAME = "config"
    const val QUERY_CONFIG = "SELECT * FROM $TABLE_NAME"

}
