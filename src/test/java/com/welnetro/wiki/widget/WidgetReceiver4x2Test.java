/*
 * Drives WidgetReceiver4x2 as a launcher would, with the device clock pinned to a chosen minute by
 * shifting the default time zone. The first test runs the config screen, binds the widget, sends
 * the update broadcast, hands the AMap clients a location fix, then fires the rotation alarm and
 * taps the widget. The second test pins the clock on the hour and checks that weather still
 * appears after the location fix. Each test first nulls or zeroes the receiver's static fields,
 * since they otherwise carry over between tests in one JVM. The default zone is restored after
 * each test.
 */
package com.welnetro.wiki.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.activity.WidgetReceiver4x2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The 4x2 widget as the launcher places it: its config screen, clock, rotating entry, weather and PM2.5 of the place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class, shadows = WidgetReceiver4x2Test.WidgetService.class)
public class WidgetReceiver4x2Test {
    /** The system's widget service also takes updates by provider, for each widget of it (Robolectric's drops them). */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        /**
         * Lets the receiver's update by provider reach the widget views: the shadow looks up every
         * id bound to that provider and applies the views to each, so an id must be bound before
         * the update comes.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Used as the configure extra, the bound id and the id whose views are read, so all three must
     * match.
     */
    private static final int ID = 9;
    /**
     * Captured when the test instance is built, before either test changes the default, so
     * tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Reads the views Robolectric applied for ID; fails with NullPointerException until an update
     * has reached that id.
     */
    private String text(int id) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID).findViewById(id)).getText().toString();
    }

    /** The device's fix, handed to each AMap location client the widget started, through the client's own listeners. */
    private void locate(AMapLocation fix) throws Exception {
        // Finds the location listeners by reflection, with no public way in: first bound service
        // connections whose class name starts with "com.loc.", then each non-null field of such a
        // connection as a client, then each List field of that client.
        List<AMapLocationListener> listeners = new ArrayList<>();
        // Iterates a copy, so the loop does not depend on the shadow's own list staying unchanged.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            if (!connection.getClass().getName().startsWith("com.loc.")) continue;
            for (Field outer : connection.getClass().getDeclaredFields()) {
                outer.setAccessible(true);
                Object client = outer.get(connection);
                if (client == null) continue;
                for (Field field : client.getClass().getDeclaredFields()) {
                    if (!List.class.isAssignableFrom(field.getType())) continue;
                    field.setAccessible(true);
                    for (Object o : (List<?>) field.get(client)) if (o instanceof AMapLocationListener) listeners.add((AMapLocationListener) o);
                }
            }
        }
        // At least one listener must be found; otherwise the widget has not started locating and
        // the fix would go nowhere.
        assertTrue(listeners.size() > 0);
        // The fix is handed to each listener directly on the test thread, as if the SDK had
        // reported it.
        for (AMapLocationListener listener : listeners) listener.onLocationChanged(fix);
    }

    /**
     * Idles the main looper first, so that a click's posted work has started its activity before
     * the queue is read; returns null if nothing was started.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void configuredWidgetShowsClockEntryWeatherAndAir() throws Exception {
        // the device's clock stands at half past, clear of the hourly weather reload
        long minute = System.currentTimeMillis() / 60000 % 60;
        // Sets the local minute to 30: with a UTC minute of 10 the offset is (90 - 10) % 60 = 20
        // minutes, so the local minute is 10 + 20 = 30.
        TimeZone.setDefault(new SimpleTimeZone((int) ((90 - minute) % 60) * 60000, "half-past"));
        // a new process: the widget's state (all static) starts empty
        for (Field field : WidgetReceiver4x2.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            // Gives each static field its starting value, false for boolean, 0 for int and null
            // for the rest.
            field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == int.class ? (Object) 0 : null);
        }
        StandInServer server = StandInServer.start();
        // Formatted in the zone just set, giving the same day key the widget will ask for.
        String today = new SimpleDateFormat("MMdd").format(new Date());
        String[] titles = {"动力飞行", "旅行者"};
        for (int i = 0; i < titles.length; i++) {
            JsonObject event = new JsonObject();
            event.addProperty("day", today);
            event.addProperty("year", "19" + (70 + i));
            event.addProperty("title", titles[i]);
            // Only the first event is major, and it is the entry the widget shows first.
            event.addProperty("major", i == 0);
            event.addProperty("img", "");
            event.addProperty("url", "http://www.encyclopedia.example/cwiki/" + titles[i]);
            server.data.getAsJsonArray("content_history").add(event);
        }
        // Granted before the widget starts, so it starts an AMap client instead of waiting for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // placing the widget opens its config screen: a 10-minute rotation, a half-dark background
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetReceiver4x2Activity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        // Started the way the launcher does on placement, with the widget id in the configure
        // intent.
        WidgetReceiver4x2Activity config = Robolectric.buildActivity(WidgetReceiver4x2Activity.class, configure).setup().get();
        ((SeekBar) config.findViewById(R.id.sb_entry)).setProgress(65);
        ((SeekBar) config.findViewById(R.id.sb_background)).setProgress(50);
        // The label follows the entry bar's progress of 65.
        assertEquals("10分钟", ((TextView) config.findViewById(R.id.tv_interval)).getText().toString());
        // Runs the bars' posted work before OK reads their values.
        shadowOf(Looper.getMainLooper()).idle();
        config.findViewById(R.id.ok).performClick();
        assertTrue(config.isFinishing());
        // The launcher keeps the widget only on RESULT_OK with the same id echoed back.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(ID, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The background bar's value is saved as a color for the widget to read.
        assertEquals(0x7f000000, PreferenceUtils.getIntOrDefault("widget_4x2_background", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // 600000 ms is 10 minutes, matching the label set above.
        assertEquals(600000L, alarms.peekNextScheduledAlarm().getIntervalMs());

        ComponentName provider = new ComponentName(app, WidgetReceiver4x2.class);
        // Binding comes before the update, so that the shadow's update by provider finds this id.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, provider);
        // Goes through deliver, so that only this provider's receiver gets the update.
        WidgetReceiverTest.deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
        // The major event appears first; waits up to 8000 for the text.
        assertTrue(Screens.runUntil(8000, () -> "动力飞行".equals(text(R.id.tv_entry))));
        // Read in the pinned zone, which puts the minute at 30.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(R.id.tv_time));
        // With no fix yet, the location label shows its placeholder.
        assertEquals("定位中", text(R.id.tv_location));

        // the device locates: Beijing's Chaoyang district
        AMapLocation fix = new AMapLocation("lbs");
        fix.setProvince("北京市");
        fix.setCity("北京市");
        // The district shown below is derived from this ad code, and the weather and air lookups
        // are made for it.
        fix.setAdCode("110105");
        locate(fix);
        // Weather and air quality arrive separately, so both texts must match in the same poll.
        assertTrue(Screens.runUntil(8000, () -> "晴 25°".equals(text(R.id.tv_weather)) && "AQI 42(优)".equals(text(R.id.tv_pm2_5))));
        assertEquals("朝阳区", text(R.id.tv_location));
        assertEquals("东风3级", text(R.id.tv_wind));

        // the rotation alarm fires: the next entry
        WidgetReceiverTest.deliver(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        assertTrue(Screens.runUntil(3000, () -> "旅行者".equals(text(R.id.tv_entry))));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        widget.findViewById(R.id.tv_entry).performClick();
        // The entry click opens the detail screen, with the title under the "entry" extra.
        Intent entry = started();
        assertEquals(EntryDetailActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("旅行者", entry.getStringExtra("entry"));
        // A click elsewhere on the widget opens the main screen.
        widget.findViewById(R.id.rl).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    /** On the hour the weather is dropped and fetched once more: the place's weather shows again. */
    @Test
    public void weatherShowsAgainAfterTheHourlyReload() throws Exception {
        // the device's clock stands on the hour
        long minute = System.currentTimeMillis() / 60000 % 60;
        // Sets the local minute to 0: with a UTC minute of 10 the offset is (60 - 10) % 60 = 50,
        // so the local minute is 10 + 50 = 60, which is 0.
        TimeZone.setDefault(new SimpleTimeZone((int) ((60 - minute) % 60) * 60000, "on-the-hour"));
        for (Field field : WidgetReceiver4x2.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == int.class ? (Object) 0 : null);
        }
        // The server's returned data is not used here, since this test adds no events.
        StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ComponentName provider = new ComponentName(app, WidgetReceiver4x2.class);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, provider);
        WidgetReceiverTest.deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
        AMapLocation fix = new AMapLocation("lbs");
        fix.setProvince("北京市");
        fix.setCity("北京市");
        fix.setAdCode("110105");
        // The fix arrives with the clock on the hour, when the weather is dropped and fetched
        // again.
        locate(fix);
        // Passes only if weather shows again after the hourly reload.
        assertTrue(Screens.runUntil(8000, () -> "晴 25°".equals(text(R.id.tv_weather))));
    }
}
