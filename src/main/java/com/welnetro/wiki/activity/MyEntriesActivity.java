/*
 * Shows the entries edited by the user in AppInitProvider.userIdentity in a three-column grid,
 * paged from a signed HTTP GET. Pull-down, load-more and a tap on the empty view all call
 * loadEntries. Its response listener replaces or appends adapter data and advances the shared
 * pageNow counter. The first page is also cached per user, and that cache is shown when there is
 * no network. A search box sends a second request by title and either opens the match's detail
 * screen or shows a prompt with a go button, which Back dismisses.
 */
package com.welnetro.wiki.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetro.baike3g.R;
import com.welnetro.base.BaseApplication;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.ActivityUtils;
import com.welnetro.base.util.AppUtils;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.adapter.MyEntryAdapter;
import com.welnetro.wiki.net.HttpGetRequest;
import com.welnetro.wiki.bean.MyEntry;
import com.welnetro.wiki.util.CacheManager;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Serves as its own pull-to-refresh and grid item listener, and, through the inherited onClick, as
 * the click listener for the empty view.
 */
public class MyEntriesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.myentry_recyclerview)
    RecyclerView myentryRecyclerview;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.auto_textview)
    AutoCompleteTextView autoTextview;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.tv_go)
    TextView tvGo;
    private MyEntryAdapter entryAdapter;
    private ProgressDialog2 loadingDialog;
    private RequestQueue requestQueue;
    private Gson gson;
    private CacheManager cache;
    private ImageView emptyImage;
    private TextView emptyText;
    private final int pageSize = 10;
    private String keyword;// 当前搜索的关键字

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the detail screen for the title of the tapped item, indexed straight into the
        // adapter's current data list.
        String entry = entryAdapter.getData().get(position).docTitle;
        startActivity(EntryDetailActivity.class,"entry",entry);
    }

    /**
     * Asks for the page in pageNow, which the response listener has already advanced past the last
     * page shown.
     */
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            loadEntries();
        }
    };
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is handled and consumed; returning false for other
            // actions leaves them to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!isNetworkConnected()) {
                    ToastUtils.showToastResId(R.string.check_network);
                    return true;
                }
                // The network check runs first, so when offline keyword keeps its earlier value,
                // which the go button then uses.
                keyword = autoTextview.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.showToast("请输入词条名称");
                    return true;
                }
                searchEntries(keyword);
                return true;
            }
            return false;
        }
    };
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear button only while the box has text; clearing through iv_clear also
            // passes through here and hides it again.
            if (TextUtils.isEmpty(s)) {
                ivClear.setVisibility(View.GONE);
            } else {
                ivClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * One-based page number shared by loadEntries and all response listeners; 1 means the next
     * response replaces the list instead of extending it.
     */
    private int pageNow = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_entries);
        ButterKnife.bind(this);
        // initView's refresh loads the first page
        initView();
    }

    private void initView() {
        cache = CacheManager.getInstance(BaseApplication.getInstance());
        loadingDialog = ProgressDialog2.createProgressDialog(this);
        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        updateTitle("我完成的词条", true);
        requestQueue = VolleyUtils.getRequestQueue();
        gson = new Gson();
        autoTextview.addTextChangedListener(searchTextWatcher);
        autoTextview.setOnEditorActionListener(editorActionListener);
        entryAdapter = new MyEntryAdapter(this, R.layout.myentries_item_layout);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        myentryRecyclerview.setLayoutManager(gridLayoutManager);
        myentryRecyclerview.setAdapter(entryAdapter);
        View emptyView = View.inflate(this, R.layout.empty_view, null);
        // ll_empty is not bound by ButterKnife, so its clicks reach onClick through this listener.
        emptyView.findViewById(R.id.ll_empty).setOnClickListener(this);
        emptyText = (TextView) emptyView.findViewById(com.welnetro.fm.R.id.tv_empty);
        emptyImage = (ImageView) emptyView.findViewById(com.welnetro.fm.R.id.iv_empty);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        entryAdapter.setEmptyView(emptyView);
        // Load-more needs the RecyclerView so the adapter can tell when the user scrolls near the
        // end.
        entryAdapter.setOnLoadMoreListener(loadMoreListener, myentryRecyclerview);
        entryAdapter.setOnItemClickListener(this);
        swipeLayout.setColorSchemeColors(ContextCompat.getColor(this, com.welnetro.base.R.color.colorPrimaryDark));
        swipeLayout.setOnRefreshListener(this);
        // Posting delays the first refresh until the layout has been set up. Turning on the
        // spinner first keeps loadEntries from also showing the dialog.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always starts over at page 1, so its response replaces the list and rewrites
        // the cache.
        pageNow = 1;
        loadEntries();
    }

    @Override
    @OnClick({R.id.tv_go, R.id.iv_clear})
    public void onClick(View v) {
        // The base class gets the click first, then the cases below handle this screen's views.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            // Retry after an empty or failed load: clears the message, shows the dialog and asks
            // again for the current pageNow.
            case R.id.ll_empty:
                emptyText.setText("");
                emptyImage.setVisibility(View.GONE);
                loadingDialog.show();
                loadEntries();
                break;
            case R.id.tv_go:
                // keyword is only set by a search action, so the button does nothing until the
                // user has searched once.
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                startActivity(EntryDetailActivity.class,"entry",keyword);
                break;
            case R.id.iv_clear:// 清空搜索栏
                autoTextview.setText("");
                break;
            default:
                break;
        }
    }

    private void loadEntries() {
        // When offline, both progress indicators are stopped and the last cached first page is
        // shown instead of sending a request.
        if (!isNetworkConnected()) {
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtils.showToastResId(R.string.check_network);
            loadCachedEntries();
            return;
        }
        // Shows the dialog only if neither the dialog nor the refresh spinner is already up, so
        // the user never sees two indicators.
        if (!loadingDialog.isShowing() && !swipeLayout.isRefreshing()) {
            loadingDialog.show();
        }
        StringBuilder sb = new StringBuilder("http://api.wiki.example/mobile/getAppInfos.do");
        sb.append("?action=getMyDocTitle");
        sb.append("&userIden=");
        sb.append(AppInitProvider.userIdentity);
        // The signature is an MD5 of the URL with action and userIden plus the private key.
        // pageNow is appended after signing and is not covered by it.
        String md5 = sb.toString() + "&privateKey=YOUR_PRIVATE_KEY";
        md5 = AppUtils.md5(md5);
        sb.append("&sign=").append(md5).append("&pageNow=").append(pageNow);
        HttpGetRequest request = new HttpGetRequest(0, sb.toString(), null, entriesResponseListener, errorListener);
        request.setTag(TAG);
        requestQueue.add(request);
    }

    Response.Listener<JSONObject> entriesResponseListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
            // Volley can deliver the response after the activity is gone, so the views are not
            // touched then.
            if (ActivityUtils.isActivityDestroyed(MyEntriesActivity.this)) {
                return;
            }
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            loadingDialog.dismiss();
            if (response != null) {
                int status = response.optInt("status");
                if (status == 1) {
                    JSONArray jsonArray = response.optJSONArray("docTitleInfo");
                    // An empty first page means the user has no entries and gets the empty-state
                    // message. An empty later page means the end, so load-more is switched off.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        if (pageNow == 1) {
                            emptyText.setText("你还没有编辑过词条");
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showToast("没有更多了");
                            entryAdapter.setEnableLoadMore(false);
                        }
                        return;
                    }
                    Type type = new TypeToken<List<MyEntry>>() {
                    }.getType();
                    List<MyEntry> message = gson.fromJson(jsonArray.toString(), type);
                    if (pageNow == 1) {
                        JSONArray cacheJsonArray = cache.getJSONArray("myentries_cache_" + AppInitProvider.userIdentity);
                        // The cache is rewritten only when it is missing, empty or differs from
                        // the new first page as JSON text.
                        if (cacheJsonArray == null || cacheJsonArray.length() == 0 || !cacheJsonArray.toString().equals(jsonArray.toString())) {
                            cache.put("myentries_cache_" + AppInitProvider.userIdentity, jsonArray);
                        }
                        entryAdapter.setNewData(message);
                    } else {
                        // The cast picks the adapter's addData overload that takes a collection.
                        entryAdapter.addData((Collection<MyEntry>) message);
                        entryAdapter.loadMoreComplete();
                    }
                    // Advances only after a non-empty page, so a failed page is requested again
                    // with the same number.
                    pageNow++;
                } else {
                    // On a non-success status, load-more stays enabled so the same page can be
                    // retried. On page 1 the empty view offers a retry.
                    entryAdapter.setEnableLoadMore(true);
                    if (pageNow == 1) {// 第一次加载失败
                        emptyText.setText("加载失败，点击重试");
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            if (ActivityUtils.isActivityDestroyed(MyEntriesActivity.this)) {
                return;
            }
            // Also used by the search request, so a search error while pageNow is still 1 shows
            // the retry message in the list's empty view.
            if (pageNow == 1) {// 第一次加载失败
                emptyText.setText("加载失败，点击重试");
                emptyImage.setVisibility(View.VISIBLE);
            }
            loadingDialog.dismiss();
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }
    };
    Response.Listener<JSONObject> searchResponseListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
            if (ActivityUtils.isActivityDestroyed(MyEntriesActivity.this)) {
                return;
            }
            loadingDialog.dismiss();
            if (response != null) {
                int status = response.optInt("status");
                if (status == 1) {
                    JSONArray jsonArray = response.optJSONArray("docTitleInfo");
                    // No match: the list is hidden and the go prompt takes its place until Back
                    // restores the list.
                    if(jsonArray == null || jsonArray.length() == 0){
                        tvGo.setVisibility(View.VISIBLE);
                        StringBuffer stringBuffer = new StringBuffer("你还没有编辑过");
                        stringBuffer.append(keyword);
                        stringBuffer.append(",快去看看吧");
                        SpannableStringBuilder builder = new SpannableStringBuilder(stringBuffer.toString());
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(com.welnetro.fm.R.color.colorAccent));
                        // The span starts at 7, the length of the fixed prefix, and covers only
                        // the keyword; for a 4-character keyword it runs from 7 to 11.
                        builder.setSpan(redSpan, 7, keyword.length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvGo.setText(builder);
                        swipeLayout.setVisibility(View.GONE);
                        return;
                    }
                    try {
                        // Only the first match is opened, and only if it has a non-empty docTitle.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String title = jsonObject.getString("docTitle");
                        if (!TextUtils.isEmpty(title)) {
                            startActivity(EntryDetailActivity.class,"entry",title);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Signs the request the same way as loadEntries, then adds the URL-encoded title after the
     * signature instead of a page number.
     */
    private void searchEntries(String toString) {
        loadingDialog.show();
        StringBuffer sb = new StringBuffer("http://api.wiki.example/mobile/getAppInfos.do");
        sb.append("?action=getMyDocTitle");
        sb.append("&userIden=");
        sb.append(AppInitProvider.userIdentity);
        String md5 = sb.toString() + "&privateKey=YOUR_PRIVATE_KEY";
        md5 = AppUtils.md5(md5);
        // Uri.encode keeps characters such as spaces or ampersands in the title from breaking the
        // query string.
        sb.append("&sign=").append(md5).append("&docTitle=").append(Uri.encode(toString));
        HttpGetRequest request = new HttpGetRequest(0, sb.toString(), null, searchResponseListener, errorListener);
        request.setTag(TAG);
        requestQueue.add(request);
    }

    private void loadCachedEntries() {
        JSONArray cacheJsonArray = cache.getJSONArray("myentries_cache_" + AppInitProvider.userIdentity);
        // With no cached list, the empty view asks the user to check the network.
        if (cacheJsonArray == null || cacheJsonArray.length() == 0) {
            emptyText.setText("请检查网络连接");
            emptyImage.setVisibility(View.VISIBLE);
            return;
        }
        Type type = new TypeToken<List<MyEntry>>() {
        }.getType();
        List<MyEntry> message = gson.fromJson(cacheJsonArray.toString(), type);
        // Cached data always replaces the grid, so only the first page is ever shown offline.
        entryAdapter.setNewData(message);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 提示可见时，返回键先关闭提示
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && tvGo.getVisibility() == View.VISIBLE) {
            // Consumes Back so the activity stays open and the list comes back.
            tvGo.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, matching the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
