/*
 * Holds an image's local URL, remote URL and id, all nullable strings.
 */
package com.welnetro.wiki.bean

class RichEditorImageBean {
    var localUrl: String? = null
    var remoteUrl: String? = null
    var imgId: String? = null
}
