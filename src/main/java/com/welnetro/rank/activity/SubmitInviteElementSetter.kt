/*
 * Writes element=submitinvitationcode_button into the caller's map, replacing any earlier element
 * value.
 */
package com.welnetro.rank.activity

internal object SubmitInviteElementSetter {
    fun putSubmitInviteElement(params: HashMap<String, String>) {
        params.put("element", "submitinvitationcode_button")
    }
}
