/*
 * ARouter provider that loads a quiz wallet and reports it through a callback.
 */
package com.welnetro.base.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.welnetro.base.bean.RankUserInfo

interface RankService : IProvider {
    fun loadQuizWallet(tag: Any, callback: (RankUserInfo, String?) -> Unit)
}
