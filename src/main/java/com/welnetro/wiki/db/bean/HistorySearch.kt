/*
 * Room entity for table wiki_history_search. Unlike Collection, doc, time and userNick carry no
 * ColumnInfo, so Room names those columns after the fields.
 */
package com.welnetro.wiki.db.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * 搜索历史表的一行：搜索词与搜索时间。
 */
@Entity(tableName = "wiki_history_search")
class HistorySearch {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long? = null

    var doc: String? = null

    var time: Long? = null

    var userNick: String? = null
}
