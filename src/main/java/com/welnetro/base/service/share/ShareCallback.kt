/*
 * Receives the platform number chosen in a share window.
 */
package com.welnetro.base.service.share

interface ShareCallback {
    fun onPlatformSelected(platform: Int)
}
