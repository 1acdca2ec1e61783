/*
 * Room generates the implementation of each annotated method over table wiki_collection. Both
 * queries map rows onto Entry, and the doc lookup matches the DOC column exactly. For example,
 * start 0 and pageSize 20 return the 20 newest rows by TIME.
 */
package com.welnetro.wiki.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.welnetro.wiki.bean.Entry
import com.welnetro.wiki.db.bean.Collection

/**
 * 本地收藏表操作语句
 */
@Dao
interface CollectionDao {
    /**
     * 插入一条数据，返回新行的id
     */
    @Insert
    fun insert(collection: Collection): Long

    /**
     * Delete and update match rows by primary key, so the given Collection needs its id set. A
     * Collection with no matching row changes nothing.
     */
    @Delete
    fun delete(collection: Collection)

    @Update
    fun update(collection: Collection)

    @Query("DELETE FROM wiki_collection")
    fun deleteAll()

    /**
     * 按时间倒序分页查询
     * @param start 起始位置（行数）
     * @param pageSize 每页条数
     */
    @Query("SELECT * FROM wiki_collection ORDER BY time DESC LIMIT :pageSize OFFSET :start")
    fun query(start: Int, pageSize: Int): List<Entry>

    /**
     * 按词条名查询
     */
    @Query("SELECT * FROM wiki_collection WHERE doc = :doc")
    fun query(doc: String): List<Entry>
}
