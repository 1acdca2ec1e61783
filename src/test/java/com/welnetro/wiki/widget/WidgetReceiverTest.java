package com.welnetro.wiki.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnetro.baike3g.R;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.standin.StandInServer;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;
import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The "history today" widget as the launcher places it: today's events, the date buttons, taps, the date change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class, shadows = WidgetReceiverTest.PartialUpdates.class)
public class WidgetReceiverTest {
    /** The system's widget service merges partial updates into the widget's views (Robolectric's drops them). */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int id : appWidgetIds) {
                if (getViewFor(id) != null) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    private static final int ID = 7;
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // the device's clock stands just after midnight, when DateChangeReceiver follows the new day
        long minute = System.currentTimeMillis() / 60000 % 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) ((1440 - minute + 5) % 1440) * 60000, "just-after-midnight"));
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The launcher's explicit broadcast, to that receiver only (Robolectric hands it to every receiver whose filter matches). */
    static void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver().getClass().getName().equals(intent.getComponent().getClassName())
                    && w.getIntentFilter().hasAction(intent.getAction())) {
                w.getBroadcastReceiver().onReceive(w.getContext(), intent);
            }
        }
    }

    private static String key(Calendar day) {
        return String.format("%02d%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
    }

    private void event(String day, boolean major, String year, String title) {
        JsonObject event = new JsonObject();
        event.addProperty("day", day);
        event.addProperty("year", year);
        event.addProperty("title", title);
        event.addProperty("major", major);
        event.addProperty("img", "");
        event.addProperty("url", "http://www.encyclopedia.example/cwiki/" + title);
        server.data.getAsJsonArray("content_history").add(event);
    }

    private View widget() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
    }

    private String text(int id) {
        return ((TextView) widget().findViewById(id)).getText().toString();
    }

    private int rows() {
        ListView list = widget().findViewById(R.id.lv);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void widgetShowsTodayFollowsItsButtonsAndTheNewDay() throws Exception {
        Calendar today = Calendar.getInstance();
        event(key(today), true, "1903", "动力飞行");
        event(key(today), false, "1977", "旅行者");
        event(key(today), false, "1988", "登月纪念");
        ComponentName provider = new ComponentName(app, WidgetReceiver.class);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, provider);
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
        shadowOf(Looper.getMainLooper()).idle();
        // the launcher holds the widget's views in an AppWidgetHostView (Robolectric's widget manager leaves them without)
        AppWidgetHostView host = new AppWidgetHostView(app);
        host.setAppWidget(ID, null);
        host.addView(widget());
        assertTrue(Screens.runUntil(8000, () -> rows() == 2));
        assertEquals((today.get(Calendar.MONTH) + 1) + "月", text(R.id.tv_month));
        assertEquals(today.get(Calendar.DATE) + "日", text(R.id.tv_day));
        assertEquals("动力飞行", text(R.id.main_title));
        // the launcher shows the rows of the list's RemoteViewsService as collection items, each in a frame of its own
        ListView list = widget().findViewById(R.id.lv);
        Intent adapter = ReflectionHelpers.callInstanceMethod(list.getAdapter(), "getRemoteViewsServiceIntent");
        RemoteViews item = Robolectric.buildService(WidgetService.class, adapter).create().get().onGetViewFactory(adapter).getViewAt(1);
        ReflectionHelpers.callInstanceMethod(item, "addFlags",
                ClassParameter.from(int.class, ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
        FrameLayout row = new FrameLayout(app);
        row.addView(item.apply(app, row));
        assertEquals("1988登月纪念", ((TextView) row.findViewById(R.id.tv_entry)).getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create();

        // a row's tap (the launcher sends the list's template filled in by the row) opens its entry, the logo the app
        PendingIntent template = (PendingIntent) list.getTag();
        Object response = row.getChildAt(0).getTag(com.android.internal.R.id.fillInIntent);
        template.send(app, 0, ReflectionHelpers.getField(response, "mFillIntent"));
        Intent entry = started();
        assertEquals(EntryDetailActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("登月纪念", entry.getStringExtra("entry"));
        widget().findViewById(R.id.iv_logo).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        // the next day holds no events on the server yet
        Screens.runUntil(600, () -> false);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        widget().findViewById(R.id.iv_day_top).performClick();
        assertTrue(Screens.runUntil(8000, () -> "加载失败，点击重试".equals(text(R.id.tv_reload))));
        assertEquals(tomorrow.get(Calendar.DATE) + "日", text(R.id.tv_day));
        assertEquals(View.VISIBLE, widget().findViewById(R.id.tv_reload).getVisibility());
        // the server gets that day's events; the reload button fetches them
        event(key(tomorrow), true, "2001", "新世纪");
        event(key(tomorrow), false, "2002", "欧元流通");
        Screens.runUntil(600, () -> false);
        widget().findViewById(R.id.tv_reload).performClick();
        assertTrue(Screens.runUntil(8000, () -> "新世纪".equals(text(R.id.main_title)) && rows() == 1));
        assertEquals(View.VISIBLE, widget().findViewById(R.id.lv).getVisibility());

        // the day changes: the widget goes back to today (the server lists the major event first)
        Screens.runUntil(600, () -> false);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        assertTrue(Screens.runUntil(8000, () -> rows() == 3));
        assertEquals(today.get(Calendar.DATE) + "日", text(R.id.tv_day));
        assertEquals(today.get(Calendar.DATE), PreferenceUtils.getInt(app, "day"));
        // its rows' taps still reach the widget
        PendingIntent rows = (PendingIntent) ((ListView) widget().findViewById(R.id.lv)).getTag();
        assertEquals("com.welnetro.wiki.COLLECTION_VIEW_ACTION", shadowOf(rows).getSavedIntent().getAction());
    }

    /** An event without a year gets no row; a row's tap still opens the event that row shows. */
    @Test
    public void rowTapOpensItsEventPastAnEventWithoutYear() throws Exception {
        Calendar today = Calendar.getInstance();
        event(key(today), true, "1903", "动力飞行");
        event(key(today), false, "", "无年份");
        event(key(today), false, "1977", "旅行者");
        ComponentName provider = new ComponentName(app, WidgetReceiver.class);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, provider);
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
        AppWidgetHostView host = new AppWidgetHostView(app);
        host.setAppWidget(ID, null);
        host.addView(widget());
        assertTrue(Screens.runUntil(8000, () -> rows() == 1));
        // the launcher's tap on the first row: the list's template filled in with the row's position
        PendingIntent template = (PendingIntent) ((ListView) widget().findViewById(R.id.lv)).getTag();
        template.send(app, 0, new Intent().putExtra("com.welnetro.wiki.COLLECTION_VIEW_EXTRA", 0));
        assertEquals("旅行者", started().getStringExtra("entry"));
    }

    /** The day and month buttons: month ends, the year's end, month days past the new month's end. */
    @Test
    public void dateButtonsKeepToTheCalendar() {
        int[][] cases = {
                // month, day, then after the click
                {12, 31, 1, 1},   // day + : the year wraps
                {1, 1, 12, 31},   // day - : back over the year's start
                {12, 15, 1, 15},  // month + : December to January
                {1, 31, 2, 1},    // month + : the 31st has no February day, the day goes to 1
                {3, 31, 2, 1},    // month - : likewise
        };
        String[] actions = {"DAY_TOP_CLICK", "DAY_DOWN_CLICK", "MONTH_TOP_CLICK", "MONTH_TOP_CLICK", "MONTH_DOWN_CLICK"};
        for (int i = 0; i < cases.length; i++) {
            PreferenceUtils.putInt(app, "month", cases[i][0]);
            PreferenceUtils.putInt(app, "day", cases[i][1]);
            app.sendBroadcast(new Intent(app, WidgetReceiver.class).setAction("com.welnetro.wiki." + actions[i]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(actions[i], cases[i][2], PreferenceUtils.getInt(app, "month"));
            assertEquals(actions[i], cases[i][3], PreferenceUtils.getInt(app, "day"));
        }
    }
}
