/*
 * Room entity for table wiki_collection, with each column name set explicitly; CollectionDao
 * inserts, updates, deletes and reads these rows.
 */
package com.welnetro.wiki.db.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * 本地收藏表的一行：词条名与时间。
 */
@Entity(tableName = "wiki_collection")
class Collection {
    /**
     * The id stays null until insert, and with autoGenerate Room lets SQLite assign the key for a
     * null id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long? = null

    @ColumnInfo(name = "DOC")
    var doc: String? = null

    @ColumnInfo(name = "TIME")
    var time: Long? = null

    @ColumnInfo(name = "USER_NICK")
    var userNick: String? = null
}
