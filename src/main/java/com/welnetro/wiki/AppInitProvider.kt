package com.welnetro.wiki

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.welnetro.detectimage.bean.User
import com.welnetro.wiki.db.AppDatabase
import com.welnetro.wiki.db.DbHelper

/**
 * Holds the process-wide login state and the database. ContentProvider.onCreate runs at app
 * startup before Application.onCreate, so both are ready before any screen (or a screen's field
 * initializer) reads them.
 */
class AppInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val context = context!!
        DbHelper.init(context)
        restoreUser(context)
        return true
    }

    /**
     * Restores the login from the user JSON stored at login (pref USER_INFO_KEY in "hdWiki"), only
     * when it has both a non-empty user id and a non-empty nick.
     */
    private fun restoreUser(context: Context) {
        val userStr = context.getSharedPreferences("hdWiki", Context.MODE_PRIVATE).getString("USER_INFO_KEY", "")
        if (TextUtils.isEmpty(userStr)) return
        val user = try {
            Gson().fromJson(userStr, User::class.java)
        } catch (e: JsonSyntaxException) {
            null
        } ?: return
        if (!TextUtils.isEmpty(user.userId) && !TextUtils.isEmpty(user.userNick)) {
            loggedIn = true
            userId = user.userId
            userIdentity = user.userIden
            userNickname = user.userNick
            userPortrait = user.smallPortrait
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<out String>?,
                       sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    companion object {
        /** 用户是否已登录. */
        @JvmField
        var loggedIn = false

        @JvmStatic
        val isLoggedIn: Boolean
            get() = loggedIn

        /** 登录用户Id. */
        @JvmField
        var userId: String? = null

        /** 登录用户身份. */
        @JvmField
        var userIdentity: String? = null

        /** The same identity as userIdentity, "" when nobody is logged in. */
        @JvmStatic
        var userIden: String
            get() = userIdentity ?: ""
            set(value) {
                userIdentity = value
            }

        /** The identity URL-encoded, as the userIdEn parameter takes it. */
        @JvmStatic
        val encodedUserIden: String
            get() = Uri.encode(userIden)

        /** 登录用户昵称. */
        @JvmField
        var userNickname: String? = null

        /** 登录用户头像. */
        @JvmField
        var userPortrait: String? = null

        /** Set when the profile changed, so the main screen reloads it. */
        @JvmField
        var needsMainRefresh = false

        @get:JvmName("database")
        lateinit var database: AppDatabase

        @JvmStatic
        fun getDatabase(): AppDatabase = database
    }
}
