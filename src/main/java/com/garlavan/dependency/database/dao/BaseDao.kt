package com.garlavan.dependency.database.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.garlavan.dependency.database.entity.BaseEntity

interface BaseDao<T : BaseEntity> {
	/**
	 * NONE behaves like ABORT, so inserting a row whose primary key already exists throws.
	 */
	@Insert(onConflict = OnConflictStrategy.NONE)
	fun insert(entity: T)
}
