/*
 * Serves the LinkedMeService route by passing setImmediate to the LinkedME singleton, while init
 * does nothing.
 */
package com.welnetro.share.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.welnetro.base.service.LinkedMeService
import com.microquation.linkedme.android.LinkedME

@Route(path = "/share/LinkedMeService")
class LinkedMeServiceImpl: LinkedMeService{
    override fun setImmediate(immediate: Boolean) {
        LinkedME.getInstance().setImmediate(immediate)
    }

    override fun init(context: Context?) {
    }

}
