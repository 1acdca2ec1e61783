/*
 * Builds one DAO per entity on a single database connection, each from its own copy of the shared
 * config with an identity scope of the requested type, and registers them so the base session
 * routes Collection and Browse entities to them.
 */
package com.welnetro.wiki.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welnetro.wiki.bean.Browse;
import com.welnetro.wiki.bean.Collection;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collectionDaoConfig;
    private final DaoConfig browseDaoConfig;

    private final CollectionDao collectionDao;
    private final BrowseDao browseDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?,?>>, DaoConfig> types) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; a missing entry makes clone fail.
        collectionDaoConfig = types.get(CollectionDao.class).clone();
        collectionDaoConfig.initIdentityScope(type);

        browseDaoConfig = types.get(BrowseDao.class).clone();
        browseDaoConfig.initIdentityScope(type);

        collectionDao = new CollectionDao(collectionDaoConfig, this);
        browseDao = new BrowseDao(browseDaoConfig, this);

        registerDao(Collection.class, collectionDao);
        registerDao(Browse.class, browseDao);
    }
    
    /**
     * Drops cached entities from both identity scopes; database rows are untouched.
     */
    public void clear() {
        collectionDaoConfig.getIdentityScope().clear();
        browseDaoConfig.getIdentityScope().clear();
    }

    public CollectionDao getCollectionDao() {
        return collectionDao;
    }

    public BrowseDao getBrowseDao() {
        return browseDao;
    }

}
