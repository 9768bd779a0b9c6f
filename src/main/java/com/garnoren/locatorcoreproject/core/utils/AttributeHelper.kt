/*
 * Holds mutable static values in a companion object: phone coordinates starting at 0.0, an
 * external GPS point, and a source label starting as NOT_SELECTED.
 */
package com.garnoren.locatorcoreproject.core.utils

import com.garnoren.locatorcoreproject.infrastructure.externalgps.ExternalGPSDatapoint

class AttributeHelper {
    companion object {
        var phoneLon: Double = 0.0
        var phoneLat: Double = 0.0
        var externalGpsPoint: ExternalGPSDatapoint = ExternalGPSDatapoint()
        var primaryGpsSource: String = "NOT_SELECTED"
    }
}
