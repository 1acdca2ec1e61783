/*
 * Gson type token for BResultBean of RankLiveInfo; subclassing keeps the nested generic type at
 * runtime.
 */
package com.welnetro.rank.activity

import com.google.gson.reflect.TypeToken
import com.welnetro.base.bean.BResultBean
import com.welnetro.rank.bean.RankLiveInfo

internal class LiveInfoResultTypeToken : TypeToken<BResultBean<RankLiveInfo>>()
