// Stand-in for Crashlytics 2.9 (com.crashlytics.sdk.android, Fabric repository only; not on Maven Central): plain, reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-reporting kit; crashes are left to the platform's default handler. */
public class Crashlytics extends Kit {
}
