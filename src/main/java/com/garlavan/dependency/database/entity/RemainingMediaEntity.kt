package com.garlavan.dependency.database.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * One row per mediaId. Inserting the same id again replaces the row under BaseDao's conflict strategy.
 */
@Entity(tableName = "remaining_media", indices = [Index(value = ["mediaId"], unique = true)])
data class RemainingMediaEntity(var mediaId: String,
                           val currentPosition: Long)
	: BaseEntity()
