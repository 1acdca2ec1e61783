/*
 * Gson type token for deserializing JSON into CommentListBean.
 */
package com.welnetro.fm.activity

import com.google.gson.reflect.TypeToken
import com.welnetro.fm.bean.CommentListBean

internal class CommentListTypeToken : TypeToken<CommentListBean>() {

}
