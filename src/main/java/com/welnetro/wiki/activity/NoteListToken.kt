/*
 * Gson type token describing AResultBean<NoteListBean>, so that onResponse can parse a page of
 * notes.
 */
package com.welnetro.wiki.activity

import com.google.gson.reflect.TypeToken
import com.welnetro.base.bean.AResultBean
import com.welnetro.wiki.bean.NoteListBean

internal class NoteListToken : TypeToken<AResultBean<NoteListBean>>()
