/*
 * Share callback for the index page; it ignores the chosen platform.
 */
package com.welnetro.rank.fragment

import com.welnetro.base.service.share.ShareCallback

class RankIndexShareCallback : ShareCallback {

    override fun onPlatformSelected(platform: Int) {

    }

}
