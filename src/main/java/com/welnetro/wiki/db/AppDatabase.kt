/*
 * Declares the Room database with three entity tables, Browse, Collection and HistorySearch, at
 * schema version 4 with schema export off; Room generates the class, and each abstract method
 * hands out the DAO for one table.
 */
package com.welnetro.wiki.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import com.welnetro.wiki.db.bean.Browse
import com.welnetro.wiki.db.bean.Collection
import com.welnetro.wiki.db.bean.HistorySearch
import com.welnetro.wiki.db.dao.BrowseDao
import com.welnetro.wiki.db.dao.CollectionDao
import com.welnetro.wiki.db.dao.HistorySearchDao

@Database(entities = [Browse::class, Collection::class, HistorySearch::class], version = 4, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun collectionDao(): CollectionDao
    abstract fun browseDao(): BrowseDao
    abstract fun historySearchDao(): HistorySearchDao
}
