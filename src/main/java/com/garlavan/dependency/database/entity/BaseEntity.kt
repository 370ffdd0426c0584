package com.garlavan.dependency.database.entity

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

abstract class BaseEntity : Serializable {

    @Expose
    @PrimaryKey(autoGenerate = true)
    open var id: Long = 0

    /**
     * Set to creation time in milliseconds; SearchDao sorts searches newest-first by it.
     */
    @SerializedName("modification_date")
    @ColumnInfo(name = "modification_date")
    var modificationDate: Long = System.currentTimeMillis()
}
