/*
 * Implements CollectionDao against the wiki_collection table through a RoomDatabase, in the same
 * way the browse DAO works on its table. Insert, delete and update each run a prepared adapter
 * inside a transaction that commits only on success, and deleteAll reuses one shared statement.
 * Both queries map rows to Entry objects carrying id, doc and time: one returns a page ordered
 * newest first, and the other returns all rows matching one document.
 */
package com.welnetro.wiki.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.welnetro.wiki.bean.Entry;
import com.welnetro.wiki.db.bean.Collection;

import java.util.ArrayList;
import java.util.List;

public class CollectionDao_Impl implements CollectionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCollection;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCollection;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCollection;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CollectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Null fields bind SQL NULL, so a new Collection with no id gets its key from AUTOINCREMENT.
    // OR ABORT makes an insert with an existing _id throw instead of replacing that row.
    this.__insertionAdapterOfCollection = new EntityInsertionAdapter<Collection>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `wiki_collection`(`_id`,`DOC`,`TIME`,`USER_NICK`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Collection value) {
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
    // The row is matched by _id alone, so a Collection with a null id deletes nothing.
    this.__deletionAdapterOfCollection = new EntityDeletionOrUpdateAdapter<Collection>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `wiki_collection` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Collection value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // Positions 1 to 4 set the new values and position 5 is the WHERE key. Because both positions
    // take the same id, the update never moves a row to another key.
    this.__updateAdapterOfCollection = new EntityDeletionOrUpdateAdapter<Collection>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `wiki_collection` SET `_id` = ?,`DOC` = ?,`TIME` = ?,`USER_NICK` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Collection value) {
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
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
    // A shared statement that deleteAll acquires and releases, so it is prepared once and reused.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wiki_collection";
        return _query;
      }
    };
  }

  @Override
  public long insert(Collection collection) {
    __db.beginTransaction();
    try {
      // The id returned here is the new rowid. An exception skips setTransactionSuccessful, so
      // endTransaction undoes the insert.
      long _result = __insertionAdapterOfCollection.insertAndReturnId(collection);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Collection collection) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCollection.handle(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Collection collection) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCollection.handle(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Release sits in finally so the shared statement is returned even when the delete throws.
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
  public List<Entry> query(int start, int pageSize) {
    // The keywords are lower case but mean the same as in the browse query: LIMIT takes pageSize
    // and OFFSET takes start. For example, start 0 and pageSize 15 return the 15 newest rows.
    final String _sql = "SELECT * FROM wiki_collection order by time desc limit (?) offset (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pageSize);
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfDoc = _cursor.getColumnIndexOrThrow("DOC");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("TIME");
      // The list is sized from the row count, so a table with no rows or an offset past its end
      // yields an empty list.
      final List<Entry> _result = new ArrayList<Entry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Entry _item;
        _item = new Entry();
        final Long _tmpId;
        // A null _id is kept as a null Long rather than read as 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        _item.doc = _cursor.getString(_cursorIndexOfDoc);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Entry> query(String doc) {
    // Rows are matched on the exact document text and returned as Entry objects, not Collection
    // objects, so USER_NICK is not read. A null doc binds NULL and matches no rows.
    final String _sql = "SELECT * FROM wiki_collection WHERE doc = (?)";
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
      final int _cursorIndexOfDoc = _cursor.getColumnIndexOrThrow("DOC");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("TIME");
      // For a given doc this usually holds zero or one item, though the schema has no unique
      // constraint on DOC, so duplicates all come back.
      final List<Entry> _result = new ArrayList<Entry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Entry _item;
        _item = new Entry();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        _item.doc = _cursor.getString(_cursorIndexOfDoc);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement runs on every path, so the pooled query
      // is reused only after its cursor is done.
      _cursor.close();
      _statement.release();
    }
  }
}
