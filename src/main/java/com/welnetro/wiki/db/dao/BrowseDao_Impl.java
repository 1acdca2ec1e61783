/*
 * Implements BrowseDao against the wiki_browse table through a RoomDatabase. The constructor
 * prepares an insertion adapter, delete and update adapters keyed on _id, and a shared delete-all
 * statement. Each write method runs its adapter inside a transaction that commits only if the
 * adapter returns without throwing. The two queries read rows back: a page of Entry objects
 * ordered newest first, and every Browse row whose document text equals a given value.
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
import com.welnetro.wiki.db.bean.Browse;

import java.util.ArrayList;
import java.util.List;

public class BrowseDao_Impl implements BrowseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBrowse;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBrowse;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBrowse;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BrowseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the four columns in statement order, with a null field binding SQL NULL. A null id
    // lets AUTOINCREMENT pick the key, while a given id that already exists makes OR ABORT fail
    // the statement with a constraint error.
    this.__insertionAdapterOfBrowse = new EntityInsertionAdapter<Browse>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `wiki_browse`(`_id`,`DOC`,`TIME`,`USER_NICK`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Browse value) {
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
    // Deletes by _id only. A Browse with a null id binds NULL, and _id = NULL matches no row, so
    // nothing is removed.
    this.__deletionAdapterOfBrowse = new EntityDeletionOrUpdateAdapter<Browse>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `wiki_browse` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Browse value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // Rewrites every column of the row with the same _id. The id is bound twice, as the new value
    // at position 1 and as the WHERE key at position 5, so the key stays the same.
    this.__updateAdapterOfBrowse = new EntityDeletionOrUpdateAdapter<Browse>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `wiki_browse` SET `_id` = ?,`DOC` = ?,`TIME` = ?,`USER_NICK` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Browse value) {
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
    // One reusable statement clears the table; acquire and release in deleteAll share it between
    // calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wiki_browse";
        return _query;
      }
    };
  }

  @Override
  public long insert(Browse browse) {
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned. If the insert throws, the transaction is never marked
      // successful and endTransaction rolls it back.
      long _result = __insertionAdapterOfBrowse.insertAndReturnId(browse);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Browse browse) {
    __db.beginTransaction();
    try {
      // A row that no longer exists is not an error; the statement just changes nothing.
      __deletionAdapterOfBrowse.handle(browse);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Browse browse) {
    __db.beginTransaction();
    try {
      __updateAdapterOfBrowse.handle(browse);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before the transaction and released in finally, so it goes back for
    // reuse even if execution throws.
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
    // pageSize binds to LIMIT and start to OFFSET, in that order. For example, start 20 and
    // pageSize 10 return the 21st to 30th most recent rows. ORDER BY time matches the TIME column
    // because SQLite column names are case-insensitive.
    final String _sql = "SELECT * FROM wiki_browse ORDER BY time DESC LIMIT (?) OFFSET (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pageSize);
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing. USER_NICK is
      // not read here, so each Entry carries only id, doc and time.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfDoc = _cursor.getColumnIndexOrThrow("DOC");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("TIME");
      final List<Entry> _result = new ArrayList<Entry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Entry _item;
        _item = new Entry();
        final Long _tmpId;
        // _id goes through isNull so that a null key becomes a null Long instead of 0.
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
      // The cursor is closed and the pooled query released on every path, including an exception
      // while reading.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Browse> query(String doc) {
    // Exact match on the document text. A null doc binds NULL, and doc = NULL is never true, so
    // the result is then an empty list.
    final String _sql = "SELECT * FROM wiki_browse WHERE doc = (?)";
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
      final int _cursorIndexOfUserNick = _cursor.getColumnIndexOrThrow("USER_NICK");
      final List<Browse> _result = new ArrayList<Browse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Browse _item;
        _item = new Browse();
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
        // TIME is nullable in the schema, so it is read through isNull into a Long, keeping a
        // missing time apart from 0.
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
      _statement.release();
    }
  }
}
