/*
 * Updates the date widget and loads that day's event titles once a new day begins. On a
 * date-change or minute time-tick broadcast, it compares today's day of month with the one stored
 * in preferences. Only when they differ during hour 0 does it write the new month and day to every
 * WidgetReceiver widget, store both values and request the day's events. loadTodayData shows a
 * loading label and queues a Volley GET. ResponseListener turns the JSON into a title list served
 * through WidgetService, while LoadErrorListener only hides the label. Both listeners reuse the
 * RemoteViews built in loadTodayData.
 */
package com.welnetro.wiki.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.welnetro.baike3g.R;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.wiki.bean.TodayData;
import com.welnetro.wiki.bean.TodayItemData;
import com.welnetro.wiki.net.ApiJsonRequest;
import com.welnetro.wiki.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class DateChangeReceiver extends BroadcastReceiver {

    /**
     * Taken from the shared VolleyUtils queue, while each receiver instance builds its own Gson
     * and title list.
     */
    private RequestQueue volleyQueue;
    private Gson gson;
    /**
     * Set on each successful response to a value from 1 to 1000, because Math.random()*1000+1 lies
     * in [1, 1001) before the int cast; it is public static so code outside this class can read
     * the last value.
     */
    public static int randomSuffix;
    /**
     * Reused buffer that is cleared and refilled on each successful response.
     */
    private ArrayList<String> eventTitles;

    public DateChangeReceiver() {
        volleyQueue = VolleyUtils.getRequestQueue();
        gson = new Gson();
        eventTitles = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(getClass().getSimpleName(), "DateChangeReceiver:" + action);
        // TIME_TICK arrives every minute while a receiver is registered for it, so this check can
        // run once a minute.
        if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
            Log.i(getClass().getSimpleName(), "DATE_CHANGED");
            Calendar calendar = Calendar.getInstance();

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (day != PreferenceUtils.getInt3(context, "day")) {
                Log.i(getClass().getSimpleName(), "不是同一天");
                // Acts only in the midnight hour: at 00:01 on a new day it goes on, but at 09:30
                // with a stale stored day it returns without touching preferences, so later ticks
                // keep failing this check until the next midnight hour.
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) != 0)
                    return;
                //当系统时间是零点的时候,更新日期
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.my_widget);
                // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
                int month = calendar.get(Calendar.MONTH) + 1;
                remoteViews.setTextViewText(R.id.tv_month, String.valueOf(month) + "月");
                PreferenceUtils.putInt(context, "month", month);

                day = calendar.get(Calendar.DAY_OF_MONTH);

                remoteViews.setTextViewText(R.id.tv_day, String.valueOf(day) + "日");
                // The stored day gates this branch on later ticks, and both stored values are read
                // back below to build the request key.
                PreferenceUtils.putInt(context, "day", day);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // A partial update changes only these two texts and leaves the rest of each widget
                // as it was.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetReceiver.class)), remoteViews);

                //加载当天数据
                int month2 = PreferenceUtils.getInt3(context, "month");
                String monthString = "";
                // Builds the API day key with a two-digit month and day. For example, March 5 gives
                // "0305" and November 15 gives "1115".
                if (month2 < 10) {
                    monthString = "0" + month2 + String.format("%02d", PreferenceUtils.getInt3(context, "day"));
                } else {
                    monthString = "" + month2 + String.format("%02d", PreferenceUtils.getInt3(context, "day"));
                }
                loadTodayData(context, monthString);
            } else {
                Log.i(getClass().getSimpleName(), "同一天");
            }
        }
    }

    private void loadTodayData(final Context context, String day) {
        // When isRapidRepeat reports a repeat, the whole load is skipped, including the loading
        // label.
        boolean fast = CommonUtils.isRapidRepeat();
        Log.i("i","fast:"+fast);
        if (fast) {
            Log.i(getClass().getSimpleName(), "点击的太快了 ..........");
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetReceiver.class));
        // This RemoteViews object goes to both listeners, which add their own changes to it before
        // the next partial update.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.my_widget);
        //显示"加载中"
        remoteViews.setViewVisibility(R.id.tv_loading, View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);

        String url = "http://api.wiki.example/dict.do?type=82&from=partner&appkey=YOUR_APP_KEY&count=10&returnType=1" + "&day=" + day;
        ResponseListener listener = new ResponseListener(context, appWidgetIds, appWidgetManager, remoteViews);
        LoadErrorListener errorListener = new LoadErrorListener(context, appWidgetIds, appWidgetManager, remoteViews);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, listener, errorListener);
        // Timeout of 10 seconds, one retry, and a backoff multiplier of 1, so the retry also gets
        // 10 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        volleyQueue.add(request);
    }


    class ResponseListener implements Response.Listener {
        int[] appWidgetIds;
        AppWidgetManager appWidgetManager;
        RemoteViews remoteViews;
        Context context;

        public ResponseListener(Context context, int[] appWidgetIds, AppWidgetManager appWidgetManager, RemoteViews remoteViews) {
            this.context = context;
            this.appWidgetIds = appWidgetIds;
            this.appWidgetManager = appWidgetManager;
            this.remoteViews = remoteViews;
        }

        public void updateWidget(JSONObject response) {
            // Only status 1 changes the widget; for any other status the loading label stays
            // visible.
            int status = response.optInt("status");
            if (status == 1) {
                JSONObject jsonObject = response.optJSONObject("value");
                TodayData todayData = gson.fromJson(jsonObject.toString(), TodayData.class);
                eventTitles.clear();
                // The major event title comes first, followed by each normal event title in order.
                eventTitles.add(todayData.majorEvent.title);
                for (TodayItemData itemData : todayData.normarlEvents) {
                    eventTitles.add(itemData.title);
                }
                Intent intent = new Intent(context, WidgetService.class);
                intent.putExtra("data", eventTitles);
                // Only the first widget id goes into the adapter intent, but the adapter is set on
                // every id through the partial update below.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
                randomSuffix = (int) (Math.random() * 1000 + 1);
                // Intent equality includes the data URI, so a new random suffix makes this adapter
                // intent differ from the previous one; for example, id 12 with suffix 345 gives
                // "content:357".
                intent.setData(Uri.fromParts("content", String.valueOf(appWidgetIds[0] + randomSuffix), null));
                remoteViews.setRemoteAdapter(R.id.lv, intent);
                Intent actionIntent = new Intent();
                actionIntent.setAction("com.welnetro.wiki.COLLECTION_VIEW_ACTION");
                // Serves as the click template for list items, whose fill-in intents are merged
                // into it; request code 0 with flags 0 reuses any matching existing PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, 0);
                remoteViews.setPendingIntentTemplate(R.id.lv, pendingIntent);
                //隐藏"加载中"
                remoteViews.setViewVisibility(R.id.tv_loading, View.GONE);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
            }
        }

        @Override
        public void onResponse(Object obj) {
            // This cast relies on ApiJsonRequest delivering a JSONObject to the listener.
            updateWidget((JSONObject) obj);
        }
    }

    class LoadErrorListener implements Response.ErrorListener {
        int[] appWidgetIds;
        AppWidgetManager appWidgetManager;
        RemoteViews remoteViews;
        Context context;

        public LoadErrorListener(Context context, int[] appWidgetIds, AppWidgetManager appWidgetManager, RemoteViews remoteViews) {
            this.context = context;
            this.appWidgetIds = appWidgetIds;
            this.appWidgetManager = appWidgetManager;
            this.remoteViews = remoteViews;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.logInfo(getClass().getSimpleName(), "error:" + error.getMessage());
            //隐藏"加载中"
            remoteViews.setViewVisibility(R.id.tv_loading, View.GONE);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
        }
    }
}
