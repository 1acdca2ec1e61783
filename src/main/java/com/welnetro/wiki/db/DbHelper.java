package com.welnetro.wiki.db;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.welnetro.wiki.AppInitProvider;

/**
 * Opens the local database (browse history, favourites, search history) once per process and
 * hands it to AppInitProvider, where the screens read it.
 */
public class DbHelper {
    /** 数据库文件名 */
    private static final String DB_NAME = "wiki.db";

    /**
     * Builds the Room database on the first call; later calls keep it. The screens query it on the
     * main thread, so main-thread queries are allowed.
     */
    public static synchronized void init(Context context) {
        if (AppInitProvider.database != null) {
            return;
        }
        AppInitProvider.database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                .allowMainThreadQueries()
                .build();
    }
}
