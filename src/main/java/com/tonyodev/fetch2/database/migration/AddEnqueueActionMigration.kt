/*
 * Migrates the schema from version 2 to 3 by adding a non-null _enqueue_action column to requests,
 * with existing rows set to REPLACE_EXISTING's value.
 */
package com.tonyodev.fetch2.database.migration

import androidx.sqlite.db.SupportSQLiteDatabase
import app.download.EnqueueAction

class AddEnqueueActionMigration(): Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_enqueue_action' INTEGER NOT NULL DEFAULT ${EnqueueAction.REPLACE_EXISTING.value}")
    }

}
