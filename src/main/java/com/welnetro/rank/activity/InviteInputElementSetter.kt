/*
 * Writes element=inputinvitationcode_button into the caller's map, replacing any earlier element
 * value.
 */
package com.welnetro.rank.activity

internal object InviteInputElementSetter {
    fun putInviteInputElement(params: HashMap<String, String>) {
        params.put("element", "inputinvitationcode_button")
    }
}
