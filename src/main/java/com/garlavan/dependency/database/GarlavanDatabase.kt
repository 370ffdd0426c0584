package com.garlavan.dependency.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.garlavan.dependency.database.dao.RemainingMediaDao
import com.garlavan.dependency.database.dao.SearchDao
import com.garlavan.dependency.database.entity.RemainingMediaEntity
import com.garlavan.dependency.database.entity.SearchEntity

@Database(entities = [
    SearchEntity::class,
    RemainingMediaEntity::class
], version = 3)
abstract class GarlavanDatabase : RoomDatabase() {

    abstract val searchDao: SearchDao
    abstract val remainingMediaDao: RemainingMediaDao

    companion object {
        @Volatile
        private var INSTANCE: GarlavanDatabase? = null

        /**
         * Returns one process-wide database. It is built from applicationContext so the singleton
         * never holds on to an Activity or Service.
         */
        fun getInstance(context: Context): GarlavanDatabase {
            // INSTANCE is @Volatile so the unlocked read sees a fully built database.
            return INSTANCE
                ?: synchronized(this) {
                    // DAO calls may run on the main thread. A version bump without a migration
                    // drops every table, so stored searches and positions are lost. INSTANCE is
                    // read again under the lock, so a thread that waited gets the one built first.
                    val instance = INSTANCE ?:
                        Room.databaseBuilder(
                            context.applicationContext,
                            GarlavanDatabase::class.java,
                            "garlavan_database"
                        )
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build()
                    INSTANCE = instance
                    instance
                }
        }
    }
}
