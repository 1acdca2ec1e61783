/*
 * Room generates the implementation of each annotated method over table wiki_browse. The paged
 * query maps rows onto Entry, while the doc lookup returns Browse rows. Paging example: start 20
 * and pageSize 10 give the 21st to 30th rows, newest time first.
 */
package com.welnetro.wiki.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.welnetro.wiki.bean.Entry
import com.welnetro.wiki.db.bean.Browse

/**
 * 浏览历史表操作语句
 */
@Dao
interface BrowseDao {
    /**
     * 插入一条数据，返回新行的id
     */
    @Insert
    fun insert(browse: Browse): Long

    /**
     * Delete and update match rows by primary key, so the given Browse needs its id set. A Browse
     * with no matching row changes nothing.
     */
    @Delete
    fun delete(browse: Browse)

    @Update
    fun update(browse: Browse)

    @Query("DELETE FROM wiki_browse")
    fun deleteAll()

    /**
     * 按时间倒序分页查询
     * @param start 起始位置（行数）
     * @param pageSize 每页条数
     */
    @Query("SELECT * FROM wiki_browse ORDER BY time DESC LIMIT :pageSize OFFSET :start")
    fun query(start: Int, pageSize: Int): List<Entry>

    /**
     * 按词条名查询
     */
    @Query("SELECT * FROM wiki_browse WHERE doc = :doc")
    fun query(doc: String): List<Browse>
}
