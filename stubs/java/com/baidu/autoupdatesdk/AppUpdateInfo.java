// Stand-in for the Baidu auto-update SDK (vendor jar; not on Maven Central): a newer version offered by the store.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private final String appChangeLog;

    public AppUpdateInfo(String appChangeLog) {
        this.appChangeLog = appChangeLog;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }
}
