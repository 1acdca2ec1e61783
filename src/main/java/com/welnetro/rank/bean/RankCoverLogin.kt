/*
 * Groups a RankUserInfo and a RankLiveInfo, either of which may be null, in one object.
 */
package com.welnetro.rank.bean

import com.welnetro.base.bean.RankUserInfo

class RankCoverLogin {
    var USERINFO: RankUserInfo? = null
    var LIVEINFO: RankLiveInfo? = null
}
