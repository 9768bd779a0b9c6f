/*
 * One transfer event: its kind, an optional message and an optional string list.
 */
package com.garnoren.locatorcoreproject.domain.models

import java.util.ArrayList

data class TransferUpdate(
		val type: TransferUpdateType,
		val message: String?,
		val data: ArrayList<String>?
)
