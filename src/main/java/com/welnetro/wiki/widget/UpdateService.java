package com.welnetro.wiki.widget;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while a "history today" widget is placed. It keeps a DateChangeReceiver registered at
 * runtime, because TIME_TICK is not delivered to manifest-declared receivers, so the widget's
 * date and events follow the day.
 */
public class UpdateService extends Service {
    private DateChangeReceiver dateChangeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dateChangeReceiver = new DateChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(dateChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (dateChangeReceiver != null)
            unregisterReceiver(dateChangeReceiver);
        super.onDestroy();
    }
}
