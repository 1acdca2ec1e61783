/*
 * Maps rows of the wiki_history_search table to and from HistorySearch objects on one
 * RoomDatabase. The constructor builds one statement helper per write: insert-or-replace, delete
 * by _id, update by _id, and delete all. Each write method runs its helper inside a transaction
 * that is marked successful only if the statement returns without throwing, so endTransaction in
 * the finally block commits on success and rolls back on an exception. There are two reads: a
 * paged, newest-first LiveData that reruns its query whenever the table changes, and a one-shot
 * lookup by exact doc text.
 */
package com.welnetro.wiki.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.welnetro.wiki.db.bean.HistorySearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HistorySearchDao_Impl implements HistorySearchDao {
  /**
   * Shared by every adapter, statement and query below; all transactions and invalidation tracking
   * go through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfHistorySearch;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHistorySearch;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfHistorySearch;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HistorySearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the four columns in declaration order. A null getter binds SQL NULL instead of calling
    // bindLong, because unboxing a null Long would throw NullPointerException.
    this.__insertionAdapterOfHistorySearch = new EntityInsertionAdapter<HistorySearch>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes inserting an already existing _id replace that row.
        return "INSERT OR REPLACE INTO `wiki_history_search`(`_id`,`doc`,`time`,`userNick`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistorySearch value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDoc() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDoc());
        }
        if (value.getTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTime());
        }
        if (value.getUserNick() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserNick());
        }
      }
    };
    // Rows are matched on _id alone, so the other fields of the passed object are ignored. A null
    // id binds NULL, and since `_id = NULL` is never true in SQL, nothing is deleted.
    this.__deletionAdapterOfHistorySearch = new EntityDeletionOrUpdateAdapter<HistorySearch>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `wiki_history_search` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistorySearch value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfHistorySearch = new EntityDeletionOrUpdateAdapter<HistorySearch>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort the statement and throw, which rolls back
        // the surrounding transaction in update().
        return "UPDATE OR ABORT `wiki_history_search` SET `_id` = ?,`doc` = ?,`time` = ?,`userNick` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistorySearch value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDoc() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDoc());
        }
        if (value.getTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTime());
        }
        if (value.getUserNick() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserNick());
        }
        // The _id is bound twice: once as the new value in parameter 1 and once in the WHERE
        // clause in parameter 5. The matched row therefore keeps the same id.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
    // The DELETE is compiled once and reused. Callers must pair acquire() with release() around
    // each use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wiki_history_search";
        return _query;
      }
    };
  }

  @Override
  public void insert(HistorySearch hotWord) {
    // Same transaction pattern in the three entity methods: if the adapter throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistorySearch.insert(hotWord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(HistorySearch hotWord) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfHistorySearch.handle(hotWord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(HistorySearch hotWord) {
    __db.beginTransaction();
    try {
      __updateAdapterOfHistorySearch.handle(hotWord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<HistorySearch>> query(int start, int limit) {
    // The limit goes into the first placeholder and the offset into the second. For example,
    // start=20 and limit=10 returns the 21st to 30th rows in descending time order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wiki_history_search order by time desc limit (?) offset (?)", 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    return new ComputableLiveData<List<HistorySearch>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HistorySearch> compute() {
        // The observer is created lazily on the first compute and registered weakly, so this
        // LiveData's own _observer field keeps it alive. Any change to the table calls
        // invalidate(), which makes compute run again and post a fresh list.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("wiki_history_search") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfDoc = _cursor.getColumnIndexOrThrow("doc");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
          final int _cursorIndexOfUserNick = _cursor.getColumnIndexOrThrow("userNick");
          // The cursor's row count is used only as the starting capacity of the list.
          final List<HistorySearch> _result = new ArrayList<HistorySearch>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistorySearch _item;
            _item = new HistorySearch();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpDoc;
            // getString returns null for a NULL column, so doc and userNick need no isNull check,
            // unlike the Long fields.
            _tmpDoc = _cursor.getString(_cursorIndexOfDoc);
            _item.setDoc(_tmpDoc);
            final Long _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            }
            _item.setTime(_tmpTime);
            final String _tmpUserNick;
            _tmpUserNick = _cursor.getString(_cursorIndexOfUserNick);
            _item.setUserNick(_tmpUserNick);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // compute reuses the same bound statement on every invalidation, so it cannot be released
      // after each run and is returned only when this object is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<HistorySearch> query(String doc) {
    // The parameter binds NULL when doc is null. Because `doc = NULL` matches no row in SQL, a
    // null argument yields an empty list.
    final String _sql = "SELECT * FROM wiki_history_search WHERE doc = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (doc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, doc);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfDoc = _cursor.getColumnIndexOrThrow("doc");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUserNick = _cursor.getColumnIndexOrThrow("userNick");
      final List<HistorySearch> _result = new ArrayList<HistorySearch>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistorySearch _item;
        _item = new HistorySearch();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpDoc;
        _tmpDoc = _cursor.getString(_cursorIndexOfDoc);
        _item.setDoc(_tmpDoc);
        final Long _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        }
        _item.setTime(_tmpTime);
        final String _tmpUserNick;
        _tmpUserNick = _cursor.getString(_cursorIndexOfUserNick);
        _item.setUserNick(_tmpUserNick);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData query, the statement is used once here, so it is released right after
      // the cursor is closed.
      _statement.release();
    }
  }
}
