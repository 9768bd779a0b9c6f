/*
 * Represents a job in the domain layer and converts it to and from the database JobEntity. Its
 * diff callback lets a RecyclerView list adapter tell which rows changed.
 */
package com.garnoren.locatorcoreproject.domain.models

import androidx.recyclerview.widget.DiffUtil

import com.garnoren.locatorcoreproject.data.models.entity.JobEntity

data class JobModel(
    val databaseId: Long?,
    val reference: String,
    val metadata: String,
    val referenceLatCorrection: Double,
    val referenceLonCorrection: Double,
    var referencePointId: Long,
    var referencePointPartOfJob: Boolean
) {
    companion object {
        /**
         * Items match by databaseId, so an edited job keeps its row, while contents compare every
         * constructor field through data-class equality.
         */
        var DIFF_CALLBACK: DiffUtil.ItemCallback<JobModel> =
            object : DiffUtil.ItemCallback<JobModel>() {
                override fun areItemsTheSame(oldItem: JobModel, newItem: JobModel): Boolean {
                    // Two unsaved jobs whose ids are both null count as the same item.
                    return oldItem.databaseId == newItem.databaseId
                }

                override fun areContentsTheSame(oldItem: JobModel, newItem: JobModel): Boolean {
                    return oldItem == newItem
                }
            }

        fun fromDataLayerEntity(entity: JobEntity): JobModel {
            return JobModel(
                entity.id,
                entity.jobReference,
                entity.metadata,
                entity.referenceLatCorrection,
                entity.referenceLonCorrection,
                entity.referencePointId,
                entity.referencePointPartOfJob
            )
        }

        /**
         * databaseId is not passed to the JobEntity constructor, so the model's id is not carried
         * into the entity built here.
         */
        fun toDataLayerEntity(model: JobModel): JobEntity {
            return JobEntity(
                model.reference,
                model.metadata,
                model.referenceLatCorrection,
                model.referenceLonCorrection,
                model.referencePointId,
                model.referencePointPartOfJob
            )
        }
    }
}
