// Stand-in for the Baidu auto-update SDK (vendor jar; not on Maven Central): the result of an update check.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    /** Both null when there is no newer version. */
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
