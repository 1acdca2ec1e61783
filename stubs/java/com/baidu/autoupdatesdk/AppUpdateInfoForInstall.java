// Stand-in for the Baidu auto-update SDK (vendor jar; not on Maven Central): an already downloaded newer version.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private final String appChangeLog;
    private final String installPath;

    public AppUpdateInfoForInstall(String appChangeLog, String installPath) {
        this.appChangeLog = appChangeLog;
        this.installPath = installPath;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public String getInstallPath() {
        return installPath;
    }
}
