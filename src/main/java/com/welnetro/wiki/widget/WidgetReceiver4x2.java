/*
 * Drives a home-screen widget that shows the clock, date and weekday, current weather and AQI for
 * the device's location, and a rotating list of today's events with a picture. Every redraw goes
 * through pushUpdate, which builds a fresh RemoteViews from static fields. When data is missing it
 * starts a location fix, a Volley request or an image load, and their callbacks write those fields
 * and call pushUpdate again. The state is static because the system creates a new receiver object
 * for each broadcast, and refresh uses a throwaway instance too. Minute ticks redraw without
 * moving through the events; the entry-refresh action moves to the next one.
 */
package com.welnetro.wiki.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welnetro.baike3g.R;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.bean.Event;
import com.welnetro.wiki.bean.Lives;
import com.welnetro.wiki.bean.TodayItemData;
import com.welnetro.wiki.bean.PM2_5;
import com.welnetro.wiki.bean.Value;
import com.welnetro.wiki.bean.Weather;
import com.welnetro.wiki.util.CalendarFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 4x2 widget
 */
public class WidgetReceiver4x2 extends AppWidgetProvider {
    /**
     * City name shown in the location view; it also holds the placeholder text from onUpdate or
     * the no-permission text from pushUpdate.
     */
    private static String location;
    /**
     * The one running location client; non-null means a lookup is in progress, so loadLocation
     * will not start another.
     */
    private static AMapLocationClient locationClient;
    /**
     * Minute count since the epoch at the last hourly reset, so formatTime clears the cache only
     * once even when ticks and refreshes call it several times in the same minute.
     */
    private static int lastResetMinute;

    /**
     * Weather condition plus temperature, for example a condition text followed by " 25°"; null
     * until a weather response is parsed and again after each hourly reset.
     */
    private static String weather;
    private static String wind;
    /**
     * Drawable id chosen from the weather text; 0 means nothing has been chosen yet, and
     * pushUpdate then treats the weather as missing.
     */
    private static int weatherIcon;

    /**
     * AQI value from the PM2.5 service; an empty value hides the whole PM2.5 row.
     */
    private static String aqi;
    private static String pm25Level;
    /**
     * When true, pushUpdate ignores cached weather and starts a new location lookup. formatTime
     * and the PM2.5 error listener set it true; an empty, unparseable or successful PM2.5 response
     * sets it false.
     */
    private static boolean pm25Error;

    /**
     * Events for the rotating slot, with the major event first; null or empty makes pushUpdate
     * fetch them. Each events response replaces the list, and formatDate clears it when the date
     * changes.
     */
    private static List<TodayItemData> entries;
    /**
     * Position of the event on screen; it wraps to 0 once it reaches the list size.
     */
    private static int entryIndex;

    /**
     * The two custom actions are handled here and never reach AppWidgetProvider; every other
     * action goes to super, which dispatches onUpdate, onDisabled and the rest.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug("WidgetProvider4x2", action);

        // A minute tick only redraws the clock and rechecks cached data, while the entry-refresh
        // action also advances to the next event.
        if (action.equals(Intent.ACTION_TIME_TICK)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            pushUpdate(context, appWidgetManager, false);
        } else if (action.equals("com.welnetro.action.REFRESH_ENTRY")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            pushUpdate(context, appWidgetManager, true);
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Forces a redraw without a broadcast; because all state is static, a throwaway instance
     * renders the same content as one the system creates.
     */
    public static void refresh(Context context) {
        WidgetReceiver4x2 receiver = new WidgetReceiver4x2();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        receiver.pushUpdate(context, appWidgetManager, false);
        // Starting a service that is already running only delivers another start command and does
        // not create a second instance.
        context.startService(new Intent(context, TimeTickAndRefreshEntryService.class));
    }

    /**
     * An empty location text, or the no-permission text, is swapped for the locating placeholder,
     * so a user who has since granted permission sees progress instead of a stale message;
     * pushUpdate writes the no-permission text again if it is still denied.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (TextUtils.isEmpty(location) || location.equals("没有定位权限")) {
            location = "定位中";
        }
        pushUpdate(context, appWidgetManager, false);
        context.startService(new Intent(context, TimeTickAndRefreshEntryService.class));
    }

    /**
     * Resets the location text and redraws exactly as onUpdate does.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        if (TextUtils.isEmpty(location) || location.equals("没有定位权限")) {
            location = "定位中";
        }
        pushUpdate(context, appWidgetManager, false);
        context.startService(new Intent(context, TimeTickAndRefreshEntryService.class));
    }

    /**
     * Runs when the last widget of this kind is removed. Cancelled Volley requests deliver no
     * response, and destroying the client stops further location callbacks, so neither can redraw
     * a widget that is gone.
     */
    @Override
    public void onDisabled(Context context) {
        VolleyUtils.getRequestQueue().cancelAll("WidgetProvider4x2");
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        context.stopService(new Intent(context, TimeTickAndRefreshEntryService.class));
    }

    /**
     * The first update during the minute ending in "00", such as "14:00", drops cached weather and
     * AQI and sets pm25Error. The next update with permission then re-locates and reloads.
     */
    private String formatTime() {
        Date now = new Date();
        String time = new SimpleDateFormat("HH:mm").format(now);
        // Minutes since the epoch, used only to recognise the same minute on a later call; for
        // example, ticks at 14:00:05 and 14:00:40 share one count, so only the first clears the
        // cache.
        int minute = (int) (now.getTime() / 60000);
        if (time.endsWith("00") && minute != lastResetMinute) {//1h后天气要重新加载
            lastResetMinute = minute;
            weather = null;
            wind = null;
            aqi = null;
            pm25Level = null;
            // Clearing weather alone already sends pushUpdate to loadLocation. The flag keeps it
            // going there until a PM2.5 response resets it, even if the weather arrives first.
            pm25Error = true;
        }
        return time;
    }

    /**
     * Compares today's month/day with the value stored by the previous call and clears the event
     * list when they differ, so this redraw fetches the new day's events. The stored value is
     * overwritten on every call; on the first run nothing is stored, so nothing is cleared.
     */
    private String formatDate() {
        String date = new SimpleDateFormat("MM/dd").format(new Date());
        String yesterday = PreferenceUtils.getString("4x2date");
        if (!TextUtils.isEmpty(yesterday)) {
            if (!yesterday.equals(date)) {
                if (entries != null) {
                    entries.clear();
                }
            }
        }
        PreferenceUtils.putString("4x2date", date);

        return date;
    }

    /**
     * Builds the text after the date: CalendarFormatter's string for the same Calendar, a space,
     * and then the weekday name picked from DAY_OF_WEEK.
     */
    private String formatWeekday() {
        String weekString = null;

        Calendar instance = Calendar.getInstance();
        int week = instance.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is always one of the seven constants, so weekString is set on every path.
        switch (week) {
            case Calendar.SUNDAY:
                weekString = "星期日";
                break;
            case Calendar.MONDAY:
                weekString = "星期一";
                break;
            case Calendar.TUESDAY:
                weekString = "星期二";
                break;
            case Calendar.WEDNESDAY:
                weekString = "星期三";
                break;
            case Calendar.THURSDAY:
                weekString = "星期四";
                break;
            case Calendar.FRIDAY:
                weekString = "星期五";
                break;
            case Calendar.SATURDAY:
                weekString = "星期六";
                break;
        }

        StringBuilder sb = new StringBuilder();
        CalendarFormatter calendarFormatter = new CalendarFormatter(instance);
        sb.append(calendarFormatter.toString());
        sb.append(" ");
        sb.append(weekString);
        return sb.toString();
    }

    /**
     * A new client is created only when none is running. It stops and is released after a fix
     * that carries an adcode; fixes without one leave it running and are ignored.
     */
    private void loadLocation(final Context context, final AppWidgetManager appWidgetManager) {
        if (locationClient != null) {
            return;
        }
        // The application context outlives the broadcast, which ends long before a fix arrives.
        final AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
        // Stored before the lookup starts, so a pushUpdate that runs during the lookup returns
        // early above.
        locationClient = client;
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Logger.logDebug("WidgetProvider4x2",aMapLocation.toString());
                if (!TextUtils.isEmpty(aMapLocation.getAdCode())) {
                    client.stopLocation();
                    client.onDestroy();
                    // The shared field is cleared only if it still points at this client, so a
                    // newer client stored after onDisabled released this one stays tracked.
                    if (locationClient == client) {
                        locationClient = null;
                    }
                    // Weather is requested by adcode and PM2.5 by city name; both requests run in
                    // parallel, and each one redraws when it succeeds.
                    loadWeather(context, aMapLocation.getAdCode(), appWidgetManager);

                    String province = aMapLocation.getProvince();
                    String city;
                    // When the province name contains one of the four listed names, that province
                    // name is used as the city; otherwise, including when the province is empty,
                    // the city name is used.
                    if (TextUtils.isEmpty(province) || !(province.contains("北京") || province.contains("天津") || province.contains("上海") ||province.contains("重庆"))) {
                        city = aMapLocation.getCity();
                    } else {
                        city = province;
                    }
                    loadPm25(context, city, appWidgetManager);
                }
            }
        });
        client.startLocation();
    }

    /**
     * Fetches live weather for an area code. When the status is "1" and at least one live entry
     * exists, location, weather, wind and weatherIcon are filled from the first entry and the
     * widget is redrawn. An empty, unparseable or non-matching response leaves the cache
     * unchanged, and with a null error listener a failed request changes nothing.
     */
    private void loadWeather(final Context context, String cityCode, final AppWidgetManager appWidgetManager) {
        if (TextUtils.isEmpty(cityCode)) {
            return;
        }
        StringRequest request = new StringRequest("http://restapi.amap.com/v3/weather/weatherInfo?key=YOUR_AMAP_KEY&city=" + cityCode,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseWeather((String) response);
                    }

                    public void parseWeather(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        Gson gson = new Gson();
                        Weather weather = null;
                        try {
                            weather = gson.fromJson(response, new TypeToken<Weather>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (weather != null) {
                            String status = weather.getStatus();
                            if (status.equals("1")) {
                                List<Lives> livesList = weather.getLives();
                                if (livesList != null && livesList.size() != 0) {
                                    Lives lives = livesList.get(0);

                                    //string
                                    String location = lives.getCity();
                                    // The city name from the weather response replaces the
                                    // locating placeholder in the location view.
                                    WidgetReceiver4x2.location = location;
                                    String weatherText = lives.getWeather();
                                    String temperature = lives.getTemperature();
                                    WidgetReceiver4x2.weather = weatherText + " " + temperature + "°";
                                    WidgetReceiver4x2.wind = lives.getWinddirection() + "风" + lives.getWindpower() + "级";

                                    //resource id
                                    if (weatherText.equals("晴")) {
                                        weatherIcon = R.drawable.icon_weather_fine;
                                    } else if (weatherText.equals("多云") || weatherText.equals("阴")) {
                                        weatherIcon = R.drawable.icon_weather_cloudy;
                                    } else if (weatherText.contains("阵雨")) {
                                        weatherIcon = R.drawable.icon_weather_thundershower;
                                    } else if (weatherText.contains("暴雨") || weatherText.contains("大雨")) {
                                        weatherIcon = R.drawable.icon_weather_heavy_rain;
                                    } else if (weatherText.contains("雨")) {
                                        weatherIcon = R.drawable.icon_weather_rain;
                                    } else if (weatherText.equals("暴雪") || weatherText.equals("大雪")) {
                                        weatherIcon = R.drawable.icon_weather_heavy_snow;
                                    } else if (weatherText.contains("雪")) {
                                        weatherIcon = R.drawable.icon_weather_snow;
                                    } else if (weatherText.contains("风")) {
                                        weatherIcon = R.drawable.icon_weather_wind;
                                    } else {
                                        weatherIcon = R.drawable.icon_weather_fog;
                                    }

                                    // If pm25Error is still true, this redraw starts another
                                    // location lookup instead of showing the new weather.
                                    pushUpdate(context, appWidgetManager,false);
                                }
                            }
                        }
                    }
                }, null);
        request.setTag("WidgetProvider4x2");
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * Fetches the AQI and its level for a city name. Every outcome except a network error clears
     * pm25Error. A network error sets it, so the next pushUpdate starts a new lookup and retries
     * both requests.
     */
    private void loadPm25(final Context context, String city, final AppWidgetManager appWidgetManager) {
        if (TextUtils.isEmpty(city)) {
            return;
        }
        StringRequest request = new StringRequest("http://appserver.wiki.example/appapi.do?action=pm25&type=mep&city=" + city,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parsePm25((String) response);

                    }

                    public void parsePm25(String response) {
                        if (TextUtils.isEmpty(response)) {
                            pm25Error = false;
                            return;
                        }
                        Gson gson = new Gson();
                        PM2_5 pm2_5 = null;
                        try {
                            pm2_5 = gson.fromJson(response, new TypeToken<PM2_5>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            pm25Error = false;
                            return;
                        }

                        // Only this successful path redraws; an empty or unparseable response just
                        // clears the flag.
                        WidgetReceiver4x2.aqi = pm2_5.getAqi();
                        WidgetReceiver4x2.pm25Level = pm2_5.getLevel();
                        pm25Error = false;
                        pushUpdate(context, appWidgetManager,false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is redrawn here; the next pushUpdate sees the flag and locates
                        // again.
                        pm25Error = true;
                    }
                });
        request.setTag("WidgetProvider4x2");
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * Requests today's events using the month and day as four digits. When the status is 1 and a
     * major event with a title exists, the normal events are stored with a copy of the major event
     * at position 0, entryIndex is reset and the widget redraws.
     */
    private void loadEvents(final Context context, final AppWidgetManager appWidgetManager) {
        String day = new SimpleDateFormat("MMdd").format(new Date());
        StringRequest request = new StringRequest("http://api.wiki.example/dict.do?type=82&from=partner&appkey=YOUR_APP_KEY" + "&count=10&returnType=1" + "&day=" + day,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseEvent((String) response);
                    }

                    public void parseEvent(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        Gson gson = new Gson();
                        Event event = null;
                        try {
                            event = gson.fromJson(response, new TypeToken<Event>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (event == null || event.getStatus() != 1) {
                            return;
                        }

                        Value value = event.getValue();
                        if (value == null) {
                            return;
                        }
                        TodayItemData majorEvent = value.getMajorEvent();
                        if (majorEvent == null || TextUtils.isEmpty(majorEvent.getTitle())) {
                            return;
                        }
                        List<TodayItemData> normarlEvents = value.getNormarlEvents();
                        // The list from the response is used as it is; a missing list becomes an
                        // empty one, so the major event can still be shown on its own.
                        WidgetReceiver4x2.entries = normarlEvents;
                        if (entries == null) {
                            entries = new ArrayList<>();
                        }
                        // Only the title, URL and image are copied, which are the fields
                        // pushUpdate reads.
                        TodayItemData majorEvents = new TodayItemData();
                        majorEvents.setTitle(majorEvent.getTitle());
                        majorEvents.setUrl(majorEvent.getUrl());
                        majorEvents.setImg(majorEvent.getImg());

                        entries.add(0, majorEvents);
                        // Starting again at 0 shows the major event first.
                        entryIndex = 0;
                        pushUpdate(context, appWidgetManager, false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error changes nothing; entries stays empty, so every later pushUpdate
                // requests the events again.
                error.toString();
            }
        });
        request.setTag("WidgetProvider4x2");
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * Rebuilds the whole widget on every call, because a RemoteViews pushed with updateAppWidget
     * replaces the previous one. It always sets the background, clock, date and root click target.
     * Weather is shown from the cache, or a location lookup starts when any cached piece is
     * missing or pm25Error is set. The AQI row follows aqi. The event section then decides when
     * updateAppWidget runs: at once for the default image, or later from Glide's callbacks.
     */
    public void pushUpdate(final Context context, final AppWidgetManager appWidgetManager, final boolean advanceEntry) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_provider_4x2);
        final ComponentName componentName = new ComponentName(context.getPackageName(), WidgetReceiver4x2.class.getName());

        {
            // Turns the stored background colour (by default black with alpha 0x3F) into a 10x10
            // bitmap, which the layout's background ImageView displays.
            ColorDrawable colorDrawable = new ColorDrawable(PreferenceUtils.getIntOrDefault("widget_4x2_background", Color.parseColor("#3F000000")));
            colorDrawable.setBounds(0, 0, 10, 10);
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            colorDrawable.draw(canvas);
            views.setImageViewBitmap(R.id.iv_background, bitmap);
        }

        // formatTime runs before the weather check below, so an hourly reset during this call
        // already sends it to loadLocation.
        views.setTextViewText(R.id.tv_time, formatTime());
        // formatDate runs before the entries check, so on a new day the list is already cleared
        // and this call fetches fresh events.
        views.setTextViewText(R.id.tv_date, formatDate() + "  " + formatWeekday());

        Intent intent = new Intent(context, MainActivity.class);
        views.setOnClickPendingIntent(R.id.rl, PendingIntent.getActivity(context, 42, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Without fine-location permission nothing is loaded; the location view shows the
        // no-permission text and the weather views keep their layout defaults.
        if (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            location = "没有定位权限";
        } else if (!TextUtils.isEmpty(weather) && !TextUtils.isEmpty(wind) && weatherIcon != 0 && !pm25Error) {
            //根据天气给小部件加载图标及文字
            views.setImageViewResource(R.id.iv_weather, weatherIcon);
            views.setTextViewText(R.id.tv_weather, weather);
            views.setTextViewText(R.id.tv_wind, wind);
        } else {
            // Reached when any cached piece is missing or pm25Error is set; loadLocation returns
            // at once while a lookup is running, so ticks during a slow fix do not pile up
            // clients.
            loadLocation(context, appWidgetManager);
        }
        if (!TextUtils.isEmpty(location)) {
            views.setTextViewText(R.id.tv_location, location);
        }
        if (TextUtils.isEmpty(aqi)) {
            views.setViewVisibility(R.id.ll_pm2_5, View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            // For example, aqi "57" with level "L" shows "AQI 57(L)", and with no level it shows
            // just "AQI 57".
            sb.append("AQI ").append(aqi).append(TextUtils.isEmpty(pm25Level) ? "" : "(" + pm25Level + ")");
            views.setTextViewText(R.id.tv_pm2_5, sb.toString());
            views.setViewVisibility(R.id.ll_pm2_5, View.VISIBLE);
        }

        // With no events yet, the widget is pushed without an entry and a fetch starts; its
        // callback redraws.
        if (entries == null || entries.size() == 0) {
            appWidgetManager.updateAppWidget(componentName, views);
            loadEvents(context, appWidgetManager);
        } else {
            // The index advances before the bounds check so that it wraps: with 3 entries, index 2
            // moves to 3 and resets to 0.
            if (advanceEntry) {
                entryIndex++;
            }
            if (entryIndex >= entries.size()) {
                entryIndex = 0;
            }
            final TodayItemData event = entries.get(entryIndex);
            final String title = event.getTitle();
            final String image = event.getImg();
            // An event without a title ends the call without pushing these views, so the widget
            // keeps what it showed before.
            if (TextUtils.isEmpty(title)) {
                return;
            }
            // Titles may contain HTML; Html.fromHtml turns them into plain text.
            views.setTextViewText(R.id.tv_entry, Html.fromHtml(title).toString());

            String url = event.getUrl();
            if (TextUtils.isEmpty(url)) {
                views.setImageViewResource(R.id.iv_entry, R.drawable.bg_home);
                appWidgetManager.updateAppWidget(componentName, views);
                return;
            }
            // The entry name is the URL-decoded last path segment; for example, a URL ending in
            // "/Foo%20Bar" gives "Foo Bar" for EntryDetailActivity.
            int index = url.lastIndexOf("/");
            if (index == -1) {
                views.setImageViewResource(R.id.iv_entry, R.drawable.bg_home);
                appWidgetManager.updateAppWidget(componentName, views);
                return;
            }
            Intent intent1 = new Intent(context, EntryDetailActivity.class);
            String entry = null;
            // "utf-8" is a charset every Java platform must support, so the catch does not run in
            // practice.
            try {
                entry = URLDecoder.decode(url.substring(index + 1, url.length()), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A URL that ends in a slash gives an empty name and falls back to the default image
            // with no click target on the title.
            if (TextUtils.isEmpty(entry)) {
                views.setImageViewResource(R.id.iv_entry, R.drawable.bg_home);
                appWidgetManager.updateAppWidget(componentName, views);
                return;
            }
            intent1.putExtra("entry", entry);
            // With a fixed request code and FLAG_UPDATE_CURRENT, each redraw replaces the extra in
            // the one pending intent, so a tap opens the event now on screen.
            views.setOnClickPendingIntent(R.id.tv_entry, PendingIntent.getActivity(context, 41, intent1, PendingIntent.FLAG_UPDATE_CURRENT));


            if (TextUtils.isEmpty(image)) {
                views.setImageViewResource(R.id.iv_entry, R.drawable.bg_home);
                appWidgetManager.updateAppWidget(componentName, views);
                return;
            }

            // Glide loads asynchronously, and the captured views are pushed from its callbacks
            // after pushUpdate returns. When advancing, the default image is pushed first so the
            // previous event's picture is not shown beside the new title.
            Glide.with(context.getApplicationContext()).load(image).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onStart() {
                    if(advanceEntry){
                        views.setImageViewResource(R.id.iv_entry, R.drawable.bg_home);
                        appWidgetManager.updateAppWidget(componentName, views);
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    views.setImageViewBitmap(R.id.iv_entry, resource);
                    appWidgetManager.updateAppWidget(componentName, views);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A failed load still pushes the title and its click target, with the default
                    // image.
                    views.setImageViewResource(R.id.iv_entry, R.drawable.bg_home);
                    appWidgetManager.updateAppWidget(componentName, views);
                }
            });

        }
        // The early returns in the event section skip this call; the entry points start the
        // service themselves.
        context.startService(new Intent(context, TimeTickAndRefreshEntryService.class));
    }
}
