package com.garlavan.dependency.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * keyword is the key, so each term is stored once and a repeated insert throws.
 */
@Entity(tableName = "search", indices = [Index("keyword")])
data class SearchEntity(@PrimaryKey @ColumnInfo(name = "keyword") val keyword: String) : BaseEntity()
