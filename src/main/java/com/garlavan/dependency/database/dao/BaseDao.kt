package com.garlavan.dependency.database.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.garlavan.dependency.database.entity.BaseEntity

interface BaseDao<T : BaseEntity> {
	/**
	 * REPLACE: inserting a row whose unique key already exists replaces that row.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insert(entity: T)
}
