// Stand-in for the Qihoo 360 app store update library (vendor jar; not on Maven Central): plain, no store behind it.
package com.qihoo.appstore.updatelib;

import android.app.Activity;
import android.util.Log;

/** The real library asks the 360 store for a newer version; there is no store here, so none is found. */
public class UpdateManager {
    public static void checkUpdate(Activity activity, boolean showMessages) {
        Log.d("UpdateManager", "no 360 store in this build; no update");
    }
}
