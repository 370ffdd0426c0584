package com.garlavan.dependency.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * keyword is unique, so each term is stored once and a repeated insert replaces its row.
 */
@Entity(tableName = "search", indices = [Index(value = ["keyword"], unique = true)])
data class SearchEntity(@ColumnInfo(name = "keyword") val keyword: String) : BaseEntity()
