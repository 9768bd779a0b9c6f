/*
 * Holds two shared string keys as companion-object properties.
 */
package com.garnoren.locatorcoreproject.core.utils

class ProjectConstants {
    companion object {
        val SELECTED_EXTERNAL_GPS = "SELECTED_EXTERNAL_GPS"
        val GPS_SOURCE = "gps_source"
    }
}
