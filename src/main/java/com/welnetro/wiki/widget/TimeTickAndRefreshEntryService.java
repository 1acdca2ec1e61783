/*
 * Keeps widget refreshes running while this service exists. On creation it registers a
 * WidgetReceiver4x2 for the minute TIME_TICK broadcast and schedules a repeating alarm that sends
 * the refresh action to the same receiver class. Binding returns the service itself, so a caller
 * can run scheduleRefresh again with a new interval. onDestroy removes both the registration and
 * the alarm.
 */
package com.welnetro.wiki.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.welnetro.base.util.Logger;
import com.welnetro.base.util.PreferenceUtils;

public class TimeTickAndRefreshEntryService extends Service {
    private WidgetReceiver4x2 timeTickReceiver;
    private PendingIntent refreshIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timeTickReceiver = new WidgetReceiver4x2();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);
        //定时刷新词条
        long refreshInterval = PreferenceUtils.getLong3(this, "entry_refresh_interval", 5 * 60 * 1000L);
        scheduleRefresh(refreshInterval);
    }

    public void scheduleRefresh(long intervalMills) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The previous alarm is cancelled first, so a new interval replaces the old schedule
        // rather than adding a second one.
        if (refreshIntent != null) {
            alarmManager.cancel(refreshIntent);
            Logger.logDebug("TimeTickAndRefreshEntryService", "取消之前");
        }
        Intent intent = new Intent(this, WidgetReceiver4x2.class);
        intent.setAction("com.welnetro.action.REFRESH_ENTRY");
        refreshIntent = PendingIntent.getBroadcast(this, 40, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses the RTC wall clock without waking the device; with 300000 ms the first broadcast
        // comes five minutes from now, then one every five minutes.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMills, intervalMills, refreshIntent);
        Logger.logDebug("TimeTickAndRefreshEntryService", "设置 " + intervalMills);
    }

    public class LocalBinder extends Binder {
        public TimeTickAndRefreshEntryService getService() {
            return TimeTickAndRefreshEntryService.this;
        }
    }

    @Override
    public void onDestroy() {
        if (timeTickReceiver != null)
            unregisterReceiver(timeTickReceiver);
        if (refreshIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(refreshIntent);
        }
        super.onDestroy();
    }
}
