package com.welnetro.share.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.welnetro.base.service.LinkedMeService
import com.microquation.linkedme.android.a_2

@Route(path = "/share/LinkedMeService")
class LinkedMeServiceImpl: LinkedMeService{
    override fun setEnabled(enabled: Boolean) {
        // Forwards the flag unchanged. init does nothing.
        a_2.a().a(enabled)
    }

    override fun init(context: Context?) {
    }

}
