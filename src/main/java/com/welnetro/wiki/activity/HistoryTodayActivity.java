/*
 * Shows historical events for a chosen month and day: a headline event with title, image and link,
 * and a list of rows formatted as "year title". The selection lives in the month and day fields
 * and is also written through PreferenceUtils under "month" and "day". The arrow cases in onClick
 * change it, buildDateKey turns the stored values into an MMDD query value and refreshes the
 * dateKey cache key, and loadData either answers from CacheManager or sends a Volley request whose
 * listeners cache the result and show it through showData. Tapping the headline image or a row
 * opens EntryDetailActivity with the last path segment of the event URL as the entry.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.welnetro.baike3g.R;
import com.welnetro.base.BaseApplication;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.adapter.YearEntryAdapter;
import com.welnetro.wiki.bean.TodayData;
import com.welnetro.wiki.bean.TodayItemData;
import com.welnetro.wiki.net.ApiJsonRequest;
import com.welnetro.wiki.util.CacheManager;
import com.welnetro.wiki.util.CommonUtils;
import com.welnetro.wiki.util.ImageLoader2;
import android.support.v7.widget.DividerItemDecoration;
import com.common.os.handler.DelayHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 查询某月某日在历史上发生的大事件
 */

public class HistoryTodayActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.iv_month_top)
    ImageView ivMonthTop;
    @BindView(R.id.iv_month_down)
    ImageView ivMonthDown;
    @BindView(R.id.iv_day_top)
    ImageView ivDayTop;
    @BindView(R.id.iv_day_down)
    ImageView ivDayDown;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.main_title)
    TextView mainTitle;
    @BindView(R.id.widget_imageview)
    ImageView widgetImageview;

    /**
     * Events shown in the list, in the same order as the adapter's strings, so a clicked position
     * indexes straight into it; showData rebuilds it.
     */
    private List<TodayItemData> items = new ArrayList<>();

    private CacheManager cache;
    /**
     * Link of the headline event, set by showData; while it is empty, taps on the headline image
     * do nothing.
     */
    String detailUrl;
    private ProgressDialog2 loadingDialog;
    private RequestQueue requestQueue = VolleyUtils.getRequestQueue();
    private Gson gson = new Gson();
    private int year;
    private int month;
    private int day;
    private String monthText;
    private String dayText;
    /**
     * Cache key of the form year-MM-DD, read by loadData and the success listener; it must
     * describe the same day as the MMDD value passed to loadData, so initViews and buildDateKey
     * rewrite it before each load.
     */
    private String dateKey;
    private TextView emptyText;
    private ImageView emptyImage;
    private DelayHandler handler = new DelayHandler();
    private YearEntryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_today);
        initViews();
        // initViews must run first, because it fills monthText, dayText and dateKey, which this
        // first load for today relies on.
        loadData(monthText + dayText);
    }

    private void initViews() {
        updateTitle("历史上的今天", true);
        ButterKnife.bind(this);
        cache = CacheManager.getInstance(BaseApplication.getContext());
        loadingDialog = ProgressDialog2.createProgressDialog(this);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 for the displayed and stored month.
        month = calendar.get(Calendar.MONTH) + 1;
        tvMonth.setText(month + "月");
        // Today's month and day are stored as the starting selection for the arrow buttons.
        PreferenceUtils.putInt("month", month);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        tvDay.setText(day + "日");
        PreferenceUtils.putInt("day", day);
        // Zero padding to two digits, e.g. month 3 and day 7 give "03" and "07", so the first
        // query value is "0307".
        monthText = month < 10 ? "0" + month : String.valueOf(month);
        dayText = day < 10 ? "0" + day : String.valueOf(day);
        dateKey = year + "-" + monthText + "-" + dayText;
        adapter = new YearEntryAdapter(R.layout.todaylist_item_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setAdapter(adapter);
        View emptyView = View.inflate(this, R.layout.empty_view, null);
        // Clicks on the empty view reach onClick's ll_empty case, which retries the load for the
        // stored date.
        emptyView.findViewById(R.id.ll_empty).setOnClickListener(this);
        emptyText = emptyView.findViewById(com.welnetro.fm.R.id.tv_empty);
        emptyImage = emptyView.findViewById(com.welnetro.fm.R.id.iv_empty);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.setEmptyView(emptyView);
        adapter.setOnItemClickListener(this);
    }

    @OnClick
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Calendar calendar = Calendar.getInstance();
        // The fields are refreshed from the stored selection on every click, so the cases below
        // start from the last saved month and day.
        month = PreferenceUtils.getInt3(this, "month");
        day = PreferenceUtils.getInt3(this, "day");
        switch (view.getId()) {
            case R.id.widget_imageview:
                if (TextUtils.isEmpty(detailUrl)) {
                    return;
                }
                // The entry id is the text after the last "/"; with no "/", lastIndexOf gives -1
                // and the whole URL is used.
                String id = detailUrl.substring(detailUrl.lastIndexOf("/") + 1, detailUrl.length());
                Logger.logInfo(getClass().getSimpleName(), "doc:" + id);
                Intent intent = new Intent(this, EntryDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With the platform's default charset, equal byte and char counts mean every
                // character took one byte; only such ids are URL-decoded, so an id that already
                // holds raw multi-byte text is passed on unchanged.
                if (id.getBytes().length == id.length()) {
                    try {
                        id = URLDecoder.decode(id, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Logger.logInfo(getClass().getSimpleName(), "doc:" + id);
                intent.putExtra("entry", id);
                startActivity(intent);
                break;
            case R.id.tv_more://跳到百科历史上的今天
                int selectedMonth = PreferenceUtils.getInt3(this, "month");
                int selectedDay = PreferenceUtils.getInt3(this, "day");
                // A stored value of 0 counts as unset and falls back to today's month or day.
                if (selectedMonth == 0) {
                    selectedMonth = calendar.get(Calendar.MONTH) + 1;
                }
                if (selectedDay == 0) {
                    selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
                String monthStr = selectedMonth + "月";
                String dayStr = selectedDay + "日";
                Intent intent1 = new Intent(this, EntryDetailActivity.class);
                intent1.putExtra("entry", selectedMonth + "月" + selectedDay + "日");
                // Unlike the API query, these values are not zero-padded, e.g. month 3 and day 7
                // give "3月7日" in both the entry and the URL.
                intent1.putExtra("url", "http://www.wiki.example/cwiki/" + monthStr + dayStr + "&from=inapp");
                startActivity(intent1);
                break;
            case R.id.ll_empty:
                emptyImage.setVisibility(View.GONE);
                emptyText.setText("");
                // The empty view's icon and text are cleared and the dialog shown; the reload then
                // runs after 500 ms with the date rebuilt from the stored selection.
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(buildDateKey());
                    }
                }, 500);
                break;
            case R.id.iv_month_down:
                // Turning 1 into 13 lets month - 1 wrap January back to 12; the new month is month
                // - 1, e.g. 1 becomes 12.
                if (month == 1) {
                    month = 13;
                }
                tvMonth.setText((month - 1) + "月");
                PreferenceUtils.putInt(this, "month", month - 1);
                int currentYear = calendar.get(Calendar.YEAR);
                // clear() drops the other fields so only year and month are set; because Calendar
                // months are zero-based, the new month month - 1 has index month - 2, e.g. 11 for
                // December. Its length is taken in the current year, so February gives 28 or 29
                // depending on that year.
                calendar.clear();
                calendar.set(Calendar.YEAR, currentYear);
                calendar.set(Calendar.MONTH, month - 2);
                int actualMaximum = calendar.getActualMaximum(Calendar.DATE);
                Logger.logInfo(TAG, "本月有多少天:" + actualMaximum + "," + (month - 1));
                int day2 = PreferenceUtils.getInt3(this, "day");
                // A stored day past the end of the new month is reset to 1, e.g. day 31 when
                // moving to April; the day label changes only in this case.
                if (day2 > actualMaximum) {
                    PreferenceUtils.putInt(this, "day", 1);
                    tvDay.setText(1 + "日");
                }
                emptyImage.setVisibility(View.GONE);
                emptyText.setText("");
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(buildDateKey());
                    }
                }, 200);
                break;
            case R.id.iv_month_top:
                // Turning 12 into 0 lets month + 1 wrap December forward to 1.
                if (month == 12) {
                    month = 0;
                }
                tvMonth.setText((month + 1) + "月");
                PreferenceUtils.putInt(this, "month", month + 1);
                int thisYear = calendar.get(Calendar.YEAR);
                calendar.clear();
                calendar.set(Calendar.YEAR, thisYear);
                // The new month is month + 1, whose zero-based index is month itself, e.g. index 0
                // for January after the wrap.
                calendar.set(Calendar.MONTH, month);
                int actualMaximum2 = calendar.getActualMaximum(Calendar.DATE);
                int day3 = PreferenceUtils.getInt3(this, "day");
                if (day3 > actualMaximum2) {
                    PreferenceUtils.putInt(this, "day", 1);
                    tvDay.setText(1 + "日");
                }
                emptyImage.setVisibility(View.GONE);
                emptyText.setText("");
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(buildDateKey());
                    }
                }, 200);
                break;
            case R.id.iv_day_top:
                Calendar nextDay = CommonUtils.nextDay(CommonUtils.createCalendar(calendar.get(Calendar.YEAR), month, day));
                int nextDayOfMonth = nextDay.get(Calendar.DAY_OF_MONTH);
                int nextMonth = nextDay.get(Calendar.MONTH);
                // Calendar.MONTH of the result is zero-based, so nextMonth + 1 is compared with
                // the 1-based month; a difference means the step crossed into another month, and
                // then the month label and the stored month are updated as well.
                if (month != (nextMonth + 1)) {
                    tvMonth.setText((nextMonth + 1) + "月");
                    PreferenceUtils.putInt(this, "month", nextMonth + 1);
                }
                tvDay.setText(nextDayOfMonth + "日");
                PreferenceUtils.putInt("day", nextDayOfMonth);
                emptyImage.setVisibility(View.GONE);
                emptyText.setText("");
                // As with the month arrows, the empty view is cleared, the dialog shown and the
                // reload deferred by 200 ms.
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(buildDateKey());
                    }
                }, 200);
                break;
            case R.id.iv_day_down:
                Calendar previousDay = CommonUtils.previousDay(CommonUtils.createCalendar(calendar.get(Calendar.YEAR), month, day));
                int previousDayOfMonth = previousDay.get(Calendar.DAY_OF_MONTH);
                int previousMonth = previousDay.get(Calendar.MONTH);
                // Same month-boundary check as the forward step; a difference here means the step
                // went back into the previous month.
                if (month != (previousMonth + 1)) {
                    tvMonth.setText((previousMonth + 1) + "月");
                    PreferenceUtils.putInt("month", previousMonth + 1);
                }
                tvDay.setText(previousDayOfMonth + "日");
                PreferenceUtils.putInt("day", previousDayOfMonth);
                emptyImage.setVisibility(View.GONE);
                emptyText.setText("");
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(buildDateKey());
                    }
                }, 200);
                break;
        }
    }

    /**
     * Builds the MMDD query value from the stored month and day, substituting today's value for
     * any 0, and as a side effect rewrites dateKey with the current year; e.g. month 11 and day 5
     * give "1105" and dateKey "<year>-11-05". Callers pass the result straight into loadData, so
     * dateKey is updated before loadData reads it.
     */
    private String buildDateKey() {
        Calendar calendar = Calendar.getInstance();
        int month = PreferenceUtils.getInt2("month");
        int day = PreferenceUtils.getInt2("day");
        if (month == 0) {
            month = calendar.get(Calendar.MONTH) + 1;
        }
        if (day == 0) {
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        String monthStr, dayStr;
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = String.valueOf(month);
        }
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = String.valueOf(day);
        }
        dateKey = calendar.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr;
        return monthStr + dayStr;
    }

    /**
     * Cancels any request still queued under TAG, then looks the day up in the cache by dateKey,
     * not by the date argument. With no cache hit and no network it clears the headline, list and
     * items and shows the network hint in the empty view; otherwise it sends a request whose
     * outcome arrives in successListener or errorListener.
     */
    private void loadData(String date) {
        requestQueue.cancelAll(TAG);
        JSONObject cache = this.cache.getCache(dateKey);
        Logger.logInfo(TAG, "cacheKey:" + dateKey + "," + cache);
        if (cache != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            showData(cache);
            return;
        }
        if (!isNetworkConnected()) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            mainTitle.setText("");
            items.clear();
            adapter.setNewData(new ArrayList<String>());
            widgetImageview.setImageResource(com.welnetro.lore.R.drawable.default_news_cat_pic);
            adapter.setEnableLoadMore(false);
            emptyText.setText(R.string.check_network);
            emptyImage.setVisibility(View.VISIBLE);
            return;
        }
        String url = "http://api.reference.example/dict.do?type=82&from=lianxiang&appkey=YOUR_APP_KEY&count=10&returnType=1&day=" + date;
        Logger.logInfo(getClass().getSimpleName(), "url:" + url);
        // Method 0 is Volley's GET, and no request body is sent.
        ApiJsonRequest request = new ApiJsonRequest(0, url, null, successListener, errorListener);
        // Timeout of 10 seconds and one retry; with a backoff multiplier of 1.0, Volley doubles
        // the timeout to 20 seconds for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        // The tag lets loadData and onDestroy cancel this request through cancelAll(TAG).
        request.setTag(TAG);
        requestQueue.add(request);
    }

    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject arg0) {
            loadingDialog.dismiss();
            // Status 1 marks success: the "value" payload is cached under the current dateKey only
            // if that key has no entry yet, and is then shown. Any other status leaves the list as
            // it is and puts a retry hint in the empty view.
            if (arg0.optInt("status") == 1) {
                JSONObject value = arg0.optJSONObject("value");
                if (cache.getCache(dateKey) == null) {
                    cache.putCache(dateKey, value);
                }
                showData(value);
            } else {
                emptyText.setText("加载失败，点击重试");
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            // On network or server errors the dialog closes and the empty view offers a retry,
            // which onClick's ll_empty case handles.
            loadingDialog.dismiss();
            emptyText.setText("服务器异常，点击重试");
        }
    };


    /**
     * Maps the JSON with Gson onto TodayData, puts the headline title, link and image on screen,
     * and replaces the list with "year title" strings. A missing or empty event list empties the
     * adapter and shows the no-events text. Serves both cached and freshly loaded data.
     */
    private void showData(JSONObject jsonObject) {
        TodayData todayData = gson.fromJson(jsonObject.toString(), TodayData.class);
        items.clear();
        mainTitle.setText(todayData.majorEvent.title);
        detailUrl = todayData.majorEvent.url;
        ImageLoader2.loadImage(this, todayData.majorEvent.img, widgetImageview);
        if (todayData.normarlEvents != null && todayData.normarlEvents.size() != 0) {
            List<String> list = new ArrayList<>();
            for (TodayItemData data : todayData.normarlEvents) {
                // Events without a year are left out of both the displayed list and items.
                if (!TextUtils.isEmpty(data.year)) {
                    list.add(data.year + " " + data.title);
                    items.add(data);
                }
            }
            adapter.setNewData(list);
        } else {
            adapter.setNewData(new ArrayList<String>());
            emptyText.setText("没有大事件");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests tagged TAG are cancelled, so Volley delivers no response to the
        // listeners after the activity is destroyed.
        requestQueue.cancelAll(TAG);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Positions at or past the end of items are ignored.
        if (position >= items.size()) {
            return;
        }
        String url = items.get(position).url;
        // Same id rule as the headline image: the last path segment, URL-decoded only when it is
        // single-byte text; this launch sets no task flag.
        String id = url.substring(url.lastIndexOf("/") + 1, url.length());
        Logger.logInfo(getClass().getSimpleName(), "doc:" + id);
        Intent intent = new Intent(this, EntryDetailActivity.class);
        if (id.getBytes().length == id.length()) {
            try {
                id = URLDecoder.decode(id, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Logger.logInfo(getClass().getSimpleName(), "doc:" + id);
        intent.putExtra("entry", id);
        startActivity(intent);
    }
}
