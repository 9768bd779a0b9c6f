/*
 * Converts stored record entities to domain records and back, taking the date and time out of the
 * record's JSON content; the domain record keeps that content unchanged.
 */
package com.garnoren.locatorcoreproject.domain.models

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity

/**
 * isSelected is the only mutable field; it is never written to the entity and starts false on
 * load.
 */
data class RecordModel(
	val databaseId: Long,
	val referenceId: Long,
	val content: String,
	val date: String,
	val time: String,
	val referenceLatCorrection: Double,
	val referenceLonCorrection: Double,
	var isSelected: Boolean = false
){
	companion object{
		val gson = Gson()
		/**
		 * Parses the content twice, once per field; content that is not a JSON object, or lacks
		 * rtc_date or rtc_time, makes this call throw.
		 */
		fun fromDataLayerEntity(entity: RecordEntity) : RecordModel{
			return RecordModel(
					entity.id,
					entity.job_id,
					entity.content,
					gson.fromJson(entity.content, JsonObject::class.java).get("rtc_date").asString,
					gson.fromJson(entity.content, JsonObject::class.java).get("rtc_time").asString,
					entity.latitudeCorrection,
					entity.longitudeCorrection
			)
		}

		/**
		 * The database id, date, time and selection are not passed, so the entity's id comes from
		 * its constructor default.
		 */
		fun toDataLayerEntity(model: RecordModel) : RecordEntity {
			return RecordEntity(
					job_id = model.referenceId,
					content = model.content,
					latitudeCorrection = model.referenceLatCorrection,
					longitudeCorrection = model.referenceLonCorrection
			)
		}
	}
}
