package com.garlavan.dependency.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per media_id. Inserting the same id again throws under BaseDao's conflict strategy.
 */
@Entity(tableName = "remaining_media")
data class RemainingMediaEntity(@PrimaryKey @ColumnInfo(name = "media_id") var mediaId: String,
                           @ColumnInfo(name = "current_position") val currentPosition: Long)
	: BaseEntity()
