/*
 * Wraps one nullable list of Note items, null until assigned.
 */
package com.welnetro.wiki.bean

class NoteListBean {
    var data: List<Note>? = null
}
