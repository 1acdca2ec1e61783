/*
 * Generic result holder with two flags, an optional message and a typed payload.
 */
package com.welnetro.wiki.bean

 class NoteResultBean<T> {
     var success: Boolean = false
     var status: Boolean = false
     var msg: String? = null
     var obj: T? = null
}
