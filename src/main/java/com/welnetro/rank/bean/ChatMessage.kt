package com.welnetro.rank.bean

/**
 * One chat line of the live room. It travels as JSON text in the chat group; type "normal" marks a
 * user comment.
 */
class ChatMessage {
    var name: String? = null
    var content: String? = null
    var type: String? = null
}
