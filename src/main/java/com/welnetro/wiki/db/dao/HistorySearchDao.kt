/*
 * Reads and writes the History_Search table for search history. Inserts replace a clashing row.
 * The paged query returns LiveData ordered by rowid descending, so the newest rows come first and
 * observers see later changes. The keyword lookup matches Name exactly and returns a plain list on
 * the calling thread.
 */
package com.welnetro.wiki.db.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.welnetro.wiki.db.bean.HistorySearch

/**
 * 搜索历史表操作语句
 */
@Dao
interface HistorySearchDao {
    /**
     * 插入一条数据，若已存在则替换
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(historySearch: HistorySearch)

    /**
     * 查询历史搜索
     * @param start 起始位置
     * @param count 默认最多返回5条
     */
    @Query("select * from History_Search order by rowid desc limit :start,:count")
    fun query(start: Int = 0, count: Int = 5): LiveData<List<HistorySearch>>

    /**
     * 查询历史搜索
     * @param keyword 查找关键字
     */
    @Query("select * from History_Search where Name = :keyword")
    fun query(keyword: String): List<HistorySearch>

    /**
     * On a conflict during update, the clashing row is replaced rather than the call failing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(historySearch: HistorySearch)

    @Delete
    fun delete(historySearch: HistorySearch)

    /**
     * Removes every row, with no condition.
     */
    @Query("delete from History_Search")
    fun deleteAll()
}
