/*
 * Android creates this provider at app startup, so onCreate is used only as a startup hook: it
 * registers a NotificationOpenedReceiver with the ServiceManager singleton and reports success.
 * The data methods do nothing.
 */
package com.welnetro.rank

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.welnetro.base.ServiceManager
import com.welnetro.rank.service.NotificationOpenedReceiver

class RankInitProvider : ContentProvider() {

    override fun onCreate():Boolean{
        ServiceManager.getInstance().addService(NotificationOpenedReceiver())
        return true
    }

    /**
     * Reports zero rows affected. Like update, getType, insert and query, it returns zero or null,
     * so any client gets empty results.
     */
    override fun delete(uri:Uri,selection:String?,selectionArgs: Array<out String>?):Int{
        return 0
    }

    override fun getType(uri:Uri):String?{
        return null
    }

    override fun insert(uri: Uri,values: ContentValues?): Uri?{
        return null
    }

    override fun query(uri: Uri,projection: Array<String>?,selection: String?,selectionArgs: Array<out String>?,
                       sortOrder: String?):Cursor?{
        return null
    }

    override fun update(uri: Uri,values: ContentValues?,selection: String?,selectionArgs: Array<out String>?):Int{
        return 0
    }

}
