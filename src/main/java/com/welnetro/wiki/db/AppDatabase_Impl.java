/*
 * Implements AppDatabase on Room for three tables, wiki_browse, wiki_collection and
 * wiki_history_search, each made of an autoincrement _id plus document text, time and user
 * nickname. createOpenHelper builds a RoomOpenHelper delegate that creates, drops, opens and
 * validates these tables, then passes it to the configured SQLite helper factory.
 * createInvalidationTracker watches the same three tables, and clearAllTables empties them in one
 * transaction. Each of the three DAO accessors lazily builds one DAO bound to this database and
 * reuses it.
 */
package com.welnetro.wiki.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.welnetro.wiki.db.dao.BrowseDao;
import com.welnetro.wiki.db.dao.BrowseDao_Impl;
import com.welnetro.wiki.db.dao.CollectionDao;
import com.welnetro.wiki.db.dao.CollectionDao_Impl;
import com.welnetro.wiki.db.dao.HistorySearchDao;
import com.welnetro.wiki.db.dao.HistorySearchDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * The cached DAOs are volatile, so a thread that sees a non-null value in the unlocked check
   * also sees a fully built object.
   */
  private volatile CollectionDao _collectionDao;

  private volatile BrowseDao _browseDao;

  private volatile HistorySearchDao _historySearchDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(4) declares schema version 4. The identity string passed after the delegate must
    // equal the one written into room_master_table in createAllTables, so a change to any table
    // needs both copies changed together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Tables are created only if absent. _id is a nullable INTEGER PRIMARY KEY AUTOINCREMENT,
        // so inserting NULL lets SQLite assign the next id. Browse and collection use upper-case
        // column names and history search uses camel case, and validateMigration expects exactly
        // these names.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wiki_browse` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `DOC` TEXT, `TIME` INTEGER, `USER_NICK` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wiki_collection` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `DOC` TEXT, `TIME` INTEGER, `USER_NICK` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wiki_history_search` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `doc` TEXT, `time` INTEGER, `userNick` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42 holding the identity string, so running
        // creation again overwrites that row instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0c659ceb02a199ae0727b30b13cc4438\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three app tables are dropped; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `wiki_browse`");
        _db.execSQL("DROP TABLE IF EXISTS `wiki_collection`");
        _db.execSQL("DROP TABLE IF EXISTS `wiki_history_search`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs each registered callback's onCreate in list order. mCallbacks is null when no
        // callbacks were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker started before the user callbacks run,
        // so those callbacks already see a database whose changes are tracked.
        mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds the expected shape of each table and compares it with what TableInfo.read finds
        // on disk. Any difference in column name, type, nullability or primary-key position throws
        // IllegalStateException that shows both forms. In each Column the third argument is
        // notNull, false for every column here, and the fourth is the primary-key position, 1 for
        // _id and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsWikiBrowse = new HashMap<String, TableInfo.Column>(4);
        _columnsWikiBrowse.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsWikiBrowse.put("DOC", new TableInfo.Column("DOC", "TEXT", false, 0));
        _columnsWikiBrowse.put("TIME", new TableInfo.Column("TIME", "INTEGER", false, 0));
        _columnsWikiBrowse.put("USER_NICK", new TableInfo.Column("USER_NICK", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWikiBrowse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWikiBrowse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWikiBrowse = new TableInfo("wiki_browse", _columnsWikiBrowse, _foreignKeysWikiBrowse, _indicesWikiBrowse);
        final TableInfo _existingWikiBrowse = TableInfo.read(_db, "wiki_browse");
        if (!_infoWikiBrowse.equals(_existingWikiBrowse)) {
          throw new IllegalStateException("Migration didn't properly handle wiki_browse(com.welnetro.wiki.db.bean.Browse).\n"
                  + " Expected:\n" + _infoWikiBrowse + "\n"
                  + " Found:\n" + _existingWikiBrowse);
        }
        // wiki_collection must match wiki_browse column for column, including the upper-case
        // names.
        final HashMap<String, TableInfo.Column> _columnsWikiCollection = new HashMap<String, TableInfo.Column>(4);
        _columnsWikiCollection.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsWikiCollection.put("DOC", new TableInfo.Column("DOC", "TEXT", false, 0));
        _columnsWikiCollection.put("TIME", new TableInfo.Column("TIME", "INTEGER", false, 0));
        _columnsWikiCollection.put("USER_NICK", new TableInfo.Column("USER_NICK", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWikiCollection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWikiCollection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWikiCollection = new TableInfo("wiki_collection", _columnsWikiCollection, _foreignKeysWikiCollection, _indicesWikiCollection);
        final TableInfo _existingWikiCollection = TableInfo.read(_db, "wiki_collection");
        if (!_infoWikiCollection.equals(_existingWikiCollection)) {
          throw new IllegalStateException("Migration didn't properly handle wiki_collection(com.welnetro.wiki.db.bean.Collection).\n"
                  + " Expected:\n" + _infoWikiCollection + "\n"
                  + " Found:\n" + _existingWikiCollection);
        }
        // History search columns are lower or camel case, unlike the other two tables, and must
        // stay that way to pass this check.
        final HashMap<String, TableInfo.Column> _columnsWikiHistorySearch = new HashMap<String, TableInfo.Column>(4);
        _columnsWikiHistorySearch.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsWikiHistorySearch.put("doc", new TableInfo.Column("doc", "TEXT", false, 0));
        _columnsWikiHistorySearch.put("time", new TableInfo.Column("time", "INTEGER", false, 0));
        _columnsWikiHistorySearch.put("userNick", new TableInfo.Column("userNick", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWikiHistorySearch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWikiHistorySearch = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWikiHistorySearch = new TableInfo("wiki_history_search", _columnsWikiHistorySearch, _foreignKeysWikiHistorySearch, _indicesWikiHistorySearch);
        final TableInfo _existingWikiHistorySearch = TableInfo.read(_db, "wiki_history_search");
        if (!_infoWikiHistorySearch.equals(_existingWikiHistorySearch)) {
          throw new IllegalStateException("Migration didn't properly handle wiki_history_search(com.welnetro.wiki.db.bean.HistorySearch).\n"
                  + " Expected:\n" + _infoWikiHistorySearch + "\n"
                  + " Found:\n" + _existingWikiHistorySearch);
        }
      }
    }, "0c659ceb02a199ae0727b30b13cc4438");
    // The config carries the database name and the callback above; the factory taken from the
    // configuration decides which SQLite helper is built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the tables listed here notify observers of changes, so a new table must be added to
    // this list.
    return new InvalidationTracker(this, "wiki_browse","wiki_collection","wiki_history_search");
  }

  @Override
  public void clearAllTables() {
    // Rejects a main-thread call unless the database is configured to allow one, because the
    // deletes and VACUUM below block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together. If one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls all three back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `wiki_browse`");
      _db.execSQL("DELETE FROM `wiki_collection`");
      _db.execSQL("DELETE FROM `wiki_history_search`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps run in finally, after either outcome. A full WAL checkpoint writes pending
      // pages into the main file, and the cursor it returns is closed at once. SQLite cannot
      // VACUUM inside a transaction, so the space is reclaimed only when no outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CollectionDao collectionDao() {
    // Double-checked lazy creation: the unlocked read handles the common case, and the second
    // check inside the lock stops two racing threads from each building a DAO.
    if (_collectionDao != null) {
      return _collectionDao;
    } else {
      synchronized(this) {
        if(_collectionDao == null) {
          _collectionDao = new CollectionDao_Impl(this);
        }
        return _collectionDao;
      }
    }
  }

  @Override
  public BrowseDao browseDao() {
    // Uses the same double-checked lazy creation as collectionDao.
    if (_browseDao != null) {
      return _browseDao;
    } else {
      synchronized(this) {
        if(_browseDao == null) {
          _browseDao = new BrowseDao_Impl(this);
        }
        return _browseDao;
      }
    }
  }

  @Override
  public HistorySearchDao historySearchDao() {
    // Uses the same double-checked lazy creation as collectionDao.
    if (_historySearchDao != null) {
      return _historySearchDao;
    } else {
      synchronized(this) {
        if(_historySearchDao == null) {
          _historySearchDao = new HistorySearchDao_Impl(this);
        }
        return _historySearchDao;
      }
    }
  }
}
