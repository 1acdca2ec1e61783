package com.welnetro.rank.fragment

import com.welnetro.base.service.callback.ShareCallback

class RankResultShareCallback : ShareCallback {

    /**
     * Does nothing, so sharing a result triggers no follow-up.
     */
    override fun onShare(platform: Int) {

    }

}
