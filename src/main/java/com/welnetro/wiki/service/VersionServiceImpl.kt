/*
 * Reports the fixed version name "4.1.2" through the VersionService contract, registered with
 * ARouter under "/app/VersionService"; init does nothing.
 */
package com.welnetro.wiki.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.welnetro.base.service.VersionService

@Route(path = "/app/VersionService")
class VersionServiceImpl :VersionService {
    override fun getVersionName(): String {
        return "4.1.2"
    }
    override fun init(context: Context) {

    }
}
