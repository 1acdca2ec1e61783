/*
 * Share callback for the result page; it ignores the chosen platform.
 */
package com.welnetro.rank.fragment

import com.welnetro.base.service.share.ShareCallback

class RankResultShareCallback : ShareCallback {

    override fun onPlatformSelected(platform: Int) {

    }

}
