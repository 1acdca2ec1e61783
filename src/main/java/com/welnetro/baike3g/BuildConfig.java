package com.welnetro.baike3g;

/**
 * Build constants of the app (what the Android build would generate); this build is a release
 * build.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
