package com.welnetro.wiki.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welnetro.wiki.bean.Browse;
import com.welnetro.wiki.bean.Collection;

import de.greenrobot.dao.a.a;
import de.greenrobot.dao.a_2;
import de.greenrobot.dao.c;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends c {

    private final a collectionDaoConfig;
    private final a browseDaoConfig;

    private final CollectionDao collectionDao;
    private final BrowseDao browseDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends a_2<?,?>>, a> types) {
        super(db);

        // types must hold an entry for CollectionDao and BrowseDao, since Map.get returns null for
        // a missing key and the chained call would throw a NullPointerException.
        collectionDaoConfig = types.get(CollectionDao.class).a();
        collectionDaoConfig.a(type);

        browseDaoConfig = types.get(BrowseDao.class).a();
        browseDaoConfig.a(type);

        // Each DAO is built only after its config has received the identity scope type, and both
        // share this session.
        collectionDao = new CollectionDao(collectionDaoConfig, this);
        browseDao = new BrowseDao(browseDaoConfig, this);

        registerDao(Collection.class, collectionDao);
        registerDao(Browse.class, browseDao);
    }
    
    public void clear() {
        collectionDaoConfig.b().a();
        browseDaoConfig.b().a();
    }

    public CollectionDao getCollectionDao() {
        return collectionDao;
    }

    public BrowseDao getBrowseDao() {
        return browseDao;
    }

}
