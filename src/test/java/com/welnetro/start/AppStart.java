package com.welnetro.start;

import android.app.Activity;
import android.content.Intent;

import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the server stand-in, then the app through its manifest — the Application, the launcher
 * activity, and each screen it leads to — printing what each screen shows and saving a picture of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        Screens.runUntil(1000, () -> false);
        Screens.show(screen, "1-" + screen.getClass().getSimpleName());
        for (int i = 2; i <= 4 && (screen = Screens.next(10000)) != null; i++) {
            Screens.runUntil(3000, () -> false);
            Screens.show(screen, i + "-" + screen.getClass().getSimpleName());
        }
    }
}
