/*
 * Shows a paged list of recommended entries with pull-to-refresh and load-more, and a search box
 * that opens entry details or search results. Startup runs initViews, then loadData, then a
 * storage permission check whose grant starts an update check. loadData builds a GET request for
 * the page held in pageNow. responseListener and errorListener then fill or extend homeAdapter,
 * stop the spinner and dialog, and advance pageNow after each non-empty page. Page 1 results are
 * also written to a cache, which loadData reads back when the network is unavailable.
 */
package com.welnetro.wiki.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseFragment;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.adapter.HomeAdapter;
import com.welnetro.wiki.adapter.SearchSuggestAdapter;
import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.activity.SearchResultActivity;
import com.welnetro.wiki.bean.Entry;
import com.welnetro.wiki.bean.HomeData;
import com.welnetro.wiki.net.ApiJsonRequest;
import com.welnetro.wiki.util.CacheManager;
import com.welnetro.wiki.util.CommonUtils;
import com.welnetro.wiki.util.UpdateChecker;
import com.common.util.os.DelayHandler;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private AutoCompleteTextView searchInput;

    private ProgressDialog2 progressDialog;

    private Gson gson;
    private InputMethodManager inputMethodManager;
    private DelayHandler handler;
    private CacheManager cacheManager;

    /**
     * Next page to request. It starts at 1, rises only after a successful non-empty page, and is
     * reset to 1 by onRefresh and refreshRunnable. For example, after page 1 loads it becomes 2,
     * so the next load-more asks for page 2; a failed load leaves it unchanged, so a retry asks
     * for the same page.
     */
    private int pageNow = 1;

    RecyclerView recyclerView;

    //home_item_layout
    private HomeAdapter homeAdapter;

    private ImageView clearButton;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Every request added here is tagged with pageName, so onStop and onRefresh can cancel all of
     * this fragment's pending loads in one call.
     */
    private RequestQueue requestQueue;

    /**
     * Both views belong to the adapter's empty view; the listeners set the text and show the image
     * to tell "no data" apart from "load failed", and a tap on the empty area clears them and
     * retries.
     */
    private TextView emptyText;
    private ImageView emptyImage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initViews();
        loadData();
        // There are three branches: granted means check for updates now; a needed rationale means
        // explain first; otherwise ask directly. Every request uses code 10, which
        // onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_GRANTED) {
            //权限通过
            new UpdateChecker().checkUpdate(getActivity(), false);
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //权限拒绝

            if (!getActivity().isFinishing()) {
                // The dialog cannot be cancelled, so the user must choose. "好吧" asks for the
                // permission again, and "否" closes it without asking, so in that case no update
                // check runs.
                new AlertDialog.Builder(getActivity())
                        .setTitle("权限申请")
                        .setMessage("禁止存储使用权限可能会导致部分功能失效，去开启权限吧")
                        .setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                            }
                        })
                        .setNegativeButton("否", null)
                        .setCancelable(false)
                        .create()
                        .show();
            }

        } else {
            // This path also covers the very first request, when the system reports that no
            // rationale is needed yet.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            // Only one permission was requested, so only the first result is checked; an empty
            // array (an interrupted request) counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                new UpdateChecker().checkUpdate(getActivity(), false);
            }
        }
    }

    private void initViews() {
        progressDialog = ProgressDialog2.createProgressDialog(getActivity());
        // A dialog is shown only while the activity is still alive, because showing one on a
        // finishing activity's window can fail.
        if (!getActivity().isFinishing()) {
            progressDialog.show();
        }
        gson = new Gson();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new DelayHandler();
        cacheManager = CacheManager.getInstance(getActivity());
        requestQueue = VolleyUtils.getRequestQueue();
        searchInput = (AutoCompleteTextView) findView(R.id.search_input);
        SearchSuggestAdapter suggestAdapter = new SearchSuggestAdapter(getActivity());

        // The suggestion adapter fills the drop-down. A picked suggestion opens its entry, and the
        // IME search action opens search results.
        searchInput.setOnItemClickListener(suggestionClickListener);
        searchInput.setAdapter(suggestAdapter);
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);

        clearButton = (ImageView) findView(R.id.clear_text);
        clearButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.home_recyclerview);
        homeAdapter = new HomeAdapter(getActivity(), R.layout.home_item_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(homeAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state hides the keyboard while an input method is active,
                // so scrolling the list dismisses it.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
            }
        });
        homeAdapter.openLoadAnimation(3);
        homeAdapter.setDuration(400);

        View emptyView = View.inflate(getActivity(), R.layout.empty_view, null);
        // The whole empty area is the tap target for a retry, and onClick handles it under
        // R.id.ll_empty.
        emptyView.findViewById(R.id.ll_empty).setOnClickListener(this);
        emptyText = (TextView) emptyView.findViewById(com.welnetro.fm.R.id.tv_empty);
        emptyImage = (ImageView) emptyView.findViewById(com.welnetro.fm.R.id.iv_empty);
        // MATCH_PARENT params make the empty view fill the list area instead of wrapping its
        // content.
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        homeAdapter.setEmptyView(emptyView);
        //首页加载更多
        homeAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
        homeAdapter.setOnItemClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.welnetro.base.R.color.colorPrimaryDark),
                ContextCompat.getColor(getActivity(), com.welnetro.fm.R.color.green),
                ContextCompat.getColor(getActivity(), com.welnetro.fm.R.color.blue));

        // The post runs after initView returns, when the layout is ready to show the refresh
        // spinner. onRefresh then cancels the request started by the direct loadData call in
        // initView, if it is still pending, and loads page 1 again.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * 加载首页推荐词条
     */
    private void loadData() {
        // Offline, no request is built; the spinner is stopped here because no listener will run
        // to stop it.
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtils.showToastResId(R.string.check_network);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A later page fails its load-more; only page 1 falls back to the cache.
            if (pageNow > 1) {
                homeAdapter.loadMoreFail();
                return;
            }
            JSONArray cacheHomeData = cacheManager.get("HOMEDATA_CACHE_KEY");
            // A null or empty cache shows the network hint in the empty view; otherwise the cached
            // page 1 replaces the list and pageNow stays at 1.
            if (cacheHomeData != null && cacheHomeData.length() != 0) {
                Type type = new TypeToken<List<HomeData>>() {
                }.getType();
                List<HomeData> localList = gson.fromJson(cacheHomeData.toString(), type);
                homeAdapter.setNewData(localList);
                progressDialog.dismiss();
                return;
            } else {
                emptyText.setText("请检查网络连接");
                emptyImage.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                return;
            }
        }
        // Each page holds 10 items; only pageNow changes between calls.
        String NEWS_HOME_URL = "http://api.wiki.example/homePageBaikeArchiveNews.do?action=getNewsList&pageSize=10&pageNow=" + pageNow;
        Logger.logInfo(pageName, "url:" + NEWS_HOME_URL);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, NEWS_HOME_URL, null, responseListener, errorListener);
        request.setTag(pageName);
        requestQueue.add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelled requests deliver no response, so neither listener touches views after the
        // fragment stops.
        requestQueue.cancelAll(pageName);
    }

    @Override
    public void onRefresh() {
        pageNow = 1;
        // Cancelling first keeps a slow response for an older page from landing after pageNow has
        // been reset to 1.
        requestQueue.cancelAll(pageName);
        // The empty payload goes out under this tag so that subscribers elsewhere reload their own
        // data on each refresh.
        EventBus.getDefault().post("", "mainactivity_gettodaydata");
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_text:
                searchInput.setText("");
                break;
            case R.id.ll_empty:
                // This clears the failure state right away; the reload starts 1000 ms later
                // through refreshRunnable, and the dialog stays up until a listener dismisses it.
                emptyImage.setVisibility(View.GONE);
                emptyText.setText("");
                progressDialog.show();
                handler.postDelayed(refreshRunnable, 1 * 1000);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read from the adapter's own data by position, and only its docTitle goes to
        // the detail screen under "entry".
        HomeData homeData = (HomeData) homeAdapter.getData().get(position);
        Intent intent = new Intent(getActivity(), EntryDetailActivity.class);
        intent.putExtra("entry", homeData.docTitle);
        getActivity().startActivity(intent);
    }


    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // The spinner and dialog are stopped before any parsing, so they stop even when
            // jsonObject is null or the status is not 1.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (jsonObject != null) {
                // optInt returns 0 when "status" is missing, so a reply without it takes the
                // failure branch below.
                int status = jsonObject.optInt("status");
                if (status == 1) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    if (array == null || array.length() == 0) {
                        // An empty page 1 offers a tap-to-retry. An empty later page ends paging
                        // by turning off load-more, and pageNow is not advanced.
                        if (pageNow == 1) {
                            emptyText.setText("没有词条数据，点击重试");
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showToast("没有更多了");
                            homeAdapter.setEnableLoadMore(false);
                        }
                        return;
                    }
                    Type type = new TypeToken<List<HomeData>>() {
                    }.getType();
                    List<HomeData> temp = gson.fromJson(array.toString(), type);
                    if (pageNow == 1) {
                        JSONArray cacheJsonArray = cacheManager.get("HOMEDATA_CACHE_KEY");
                        // The cache is rewritten only when it is missing, empty, or its JSON text
                        // differs from the new page 1, with 86400 passed as its lifetime. Later
                        // pages are never cached.
                        if (cacheJsonArray == null || cacheJsonArray.length() == 0 || !cacheJsonArray.toString().equals(array.toString())) {
                            //缓存
                            cacheManager.put("HOMEDATA_CACHE_KEY", array, 86400);
                        }
                        // Page 1 replaces the whole list, which also drops items added by earlier
                        // load-mores; later pages are appended and their load-more is marked
                        // complete.
                        homeAdapter.setNewData(temp);
                    } else {
                        homeAdapter.addData((Collection<HomeData>) temp);
                        homeAdapter.loadMoreComplete();
                    }

                    // pageNow advances only here, after a non-empty page has been applied.
                    pageNow++;
                } else {
                    // A non-1 status on a later page marks the load-more as failed; the list stays as it is.
                    if (pageNow == 1) {
                        emptyText.setText("加载失败，点击重试");
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        homeAdapter.loadMoreFail();
                    }
                }
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // This mirrors the failure branch of responseListener: page 1 shows the retry state,
            // and a later page marks load-more as failed without changing pageNow.
            if (pageNow == 1) {
                emptyText.setText("加载失败，点击重试");
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                homeAdapter.loadMoreFail();
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    //加载更多监听
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Load-more reuses loadData with the current pageNow, so it asks for the page after
            // the last one that loaded.
            loadData();
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is shown only while the box holds text; tapping it empties the box,
            // which hides the button again.
            if (TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The suggestion is read back from the adapter by position. A null entry does nothing
            // and keeps the typed text.
            SearchSuggestAdapter adapter = (SearchSuggestAdapter) searchInput.getAdapter();
            Entry entry = adapter.getEntry(position);
            if (entry != null) {
                Intent intent = new Intent(getActivity(), EntryDetailActivity.class);
                intent.putExtra("entry", entry.doc);
                // The suggestion path also sends flag 0, and the search path sends only "entry";
                // both clear the box after starting the activity.
                intent.putExtra("flag", 0);
                getActivity().startActivity(intent);
                searchInput.setText("");
            }
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed: it returns true even when the empty-text toast
            // is shown, and any other action returns false so the default handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String key = searchInput.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    ToastUtils.showToast("请输入词条名称");
                } else {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("entry", key);
                    getActivity().startActivity(intent);
                    searchInput.setText("");
                }
                return true;
            }
            return false;
        }
    };
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The same reset as onRefresh, but without cancelling pending requests or posting the
            // refresh event.
            pageNow = 1;
            loadData();
        }
    };
}
