package com.welnetro.wiki.db.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnetro.wiki.db.bean.Browse;
import com.welnetro.wiki.db.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO of the browse history table (the greenDAO layer that DaoSession holds; the screens use the
 * Room DAO of the same table). Columns: "_id" INTEGER PRIMARY KEY AUTOINCREMENT, "DOC" TEXT,
 * "TIME" INTEGER, "USER_NICK" TEXT.
 */
public class BrowseDao extends AbstractDao<Browse, Long> {

    public static final String TABLENAME = "wiki_browse";

    /**
     * Properties of entity Browse, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Doc = new Property(1, String.class, "doc", false, "DOC");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        public final static Property UserNick = new Property(3, String.class, "userNick", false, "USER_NICK");
    }

    public BrowseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Browse readEntity(Cursor cursor, int offset) {
        Browse entity = new Browse();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Browse entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setDoc(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUserNick(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Browse entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String doc = entity.getDoc();
        if (doc != null) {
            stmt.bindString(2, doc);
        }
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
        String userNick = entity.getUserNick();
        if (userNick != null) {
            stmt.bindString(4, userNick);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(Browse entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Browse entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
