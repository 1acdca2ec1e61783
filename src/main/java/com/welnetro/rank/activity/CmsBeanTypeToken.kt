/*
 * Gson type token that carries the RankCoverCMSBean type for deserialization.
 */
package com.welnetro.rank.activity

import com.google.gson.reflect.TypeToken
import com.welnetro.rank.bean.RankCoverCMSBean

internal class CmsBeanTypeToken : TypeToken<RankCoverCMSBean>()
