/*
 * Shows the current user's messages in a paged list with pull-to-refresh and load-more.
 * loadMessages sends a signed GET request for the page held in page. responseListener fills or
 * extends the adapter and advances page; errorListener shows a retry state or marks the load-more
 * as failed. The first page of a successful response is also written to a per-user cache, and
 * loadCachedMessages shows that cache when the device is offline. initView must bind the views
 * before setupViews uses them.
 */
package com.welnetro.wiki.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetro.base.BaseApplication;
import com.welnetro.base.R;
import com.welnetro.base.base.BaseFragment;
import com.welnetro.base.util.AppUtils;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.activity.EntryDetailActivity;
import com.welnetro.wiki.adapter.MessageAdapter;
import com.welnetro.wiki.bean.Message;
import com.welnetro.wiki.net.HttpGetRequest;
import com.welnetro.wiki.util.CacheManager;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private Gson gson;
    @BindView(com.welnetro.baike3g.R.id.message_recycler_view)
    RecyclerView messageRecyclerView;
    @BindView(com.welnetro.baike3g.R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    private TextView emptyText;
    private ImageView emptyImage;
    private ProgressDialog2 loadingDialog;
    private MessageAdapter adapter;
    /**
     * The 1-based number of the next page to request. It grows only after a non-empty successful
     * page, and onRefresh resets it to 1.
     */
    private int page = 1;
    private CacheManager cacheManager;
    private RequestQueue requestQueue;
    /**
     * Fetches the page after the last one loaded. Paging state lives entirely in page.
     */
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            loadMessages();
        }
    };
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // Every response clears the dialog and refresh spinner. A null body does nothing
            // further, and page is left unchanged.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            if (jsonObject != null) {
                int status = jsonObject.optInt("status");
                // Only status 1 counts as success. A failed first page shows the retry text; a
                // failed later page marks the load-more as failed.
                if (status == 1) {
                    JSONArray array = jsonObject.optJSONArray("msgList");
                    // An empty first page shows the empty message. An empty later page ends paging
                    // by turning load-more off.
                    if (array == null || array.length() == 0) {
                        if (page == 1) {
                            emptyText.setText("\u5728\u8fd9\u4e2a\u661f\u7403\u627e\u4e0d\u5230\n\u4efb\u4f55\u4fe1\u606f");
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showToast("\u6ca1\u6709\u66f4\u591a\u4e86");
                            adapter.setEnableLoadMore(false);
                        }
                        return;
                    }
                    Type type = new TypeToken<List<Message>>() {
                    }.getType();
                    List<Message> cards = gson.fromJson(array.toString(), type);
                    // Replaces the cache only when it is missing, empty or differs as JSON text
                    // from the new first page, which avoids rewriting identical data.
                    if (page == 1) {
                        JSONArray cacheArray = cacheManager.get("memessage_cache_" + AppInitProvider.userIdentity);
                        if (cacheArray == null || cacheArray.length() == 0 || !cacheArray.toString().equals(array.toString())) {
                            cacheManager.put("memessage_cache_" + AppInitProvider.userIdentity, array);
                        }
                        adapter.setNewData(cards);
                    } else {
                        adapter.addData((Collection<Message>) cards);
                        adapter.loadMoreComplete();
                    }
                    // For example, after pages 1 and 2 load, page is 3, so the next load-more asks
                    // for pageNow=3.
                    page++;
                } else {
                    if (page == 1) {
                        emptyText.setText("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5");
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        adapter.loadMoreFail();
                    }
                }
            }
        }
    };
    /**
     * Network or server failures: the first page shows the retry text in the empty view, and later
     * pages mark load-more as failed so the adapter can offer a retry.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            if (page == 1) {
                emptyText.setText("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5");
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                adapter.loadMoreFail();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return com.welnetro.baike3g.R.layout.fragment_message;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Binding must come first, because setupViews uses the bound RecyclerView and
        // SwipeRefreshLayout.
        ButterKnife.bind(this, rootView);
        setupViews();
        loadMessages();
    }

    private void setupViews() {
        gson = new Gson();
        cacheManager = CacheManager.getInstance(BaseApplication.getInstance());
        loadingDialog = ProgressDialog2.createProgressDialog(getActivity());
        requestQueue = VolleyUtils.getRequestQueue();
        swipeLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        swipeLayout.setOnRefreshListener(this);
        adapter = new MessageAdapter(getActivity(), com.welnetro.baike3g.R.layout.message_item_layout);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        messageRecyclerView.setLayoutManager(manager);
        messageRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        View emptyView = View.inflate(getActivity(), com.welnetro.baike3g.R.layout.empty_view_message, null);
        View emptyLayout = emptyView.findViewById(com.welnetro.baike3g.R.id.fl_empty);
        emptyLayout.setOnClickListener(this);
        emptyText = (TextView) emptyView.findViewById(com.welnetro.fm.R.id.tv_empty);
        emptyImage = (ImageView) emptyView.findViewById(com.welnetro.fm.R.id.iv_empty);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.setEmptyView(emptyView);
        adapter.setOnLoadMoreListener(loadMoreListener, messageRecyclerView);
        // Posted so the spinner is set after layout. onRefresh cancels any still-pending tagged
        // request, such as the one initView sends, so page 1 is not loaded twice.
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
        // Cancels in-flight requests tagged with pageName, so a late reply for an old page cannot
        // be applied after page is reset to 1.
        requestQueue.cancelAll(pageName);
        page = 1;
        loadMessages();
    }

    @Override
    public void onClick(View view) {
        // Tapping the empty view clears the message and retries the current page with the loading
        // dialog shown.
        emptyText.setText("");
        emptyImage.setVisibility(View.GONE);
        loadingDialog.show();
        loadMessages();
    }

    private void loadMessages() {
        // Offline, the cached list is shown for the first page (a later page fails its load-more)
        // and all busy indicators are cleared, with no request.
        if (!AppUtils.isNetworkAvailable()) {
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            ToastUtils.showToastResId(com.welnetro.baike3g.R.string.check_network);
            if (page > 1) {
                adapter.loadMoreFail();
            } else {
                loadCachedMessages();
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            return;
        }
        // The request URL is built in this order: action, then user identity, then the signature,
        // then the page number.
        StringBuffer buffer = new StringBuffer("http://api.wiki.example/mobile/getAppInfos.do");
        buffer.append("?action=getMyMsg");
        buffer.append("&userIden=");
        buffer.append(AppInitProvider.userIdentity);
        String key = "&privateKey=PRIVATE_KEY_PLACEHOLDER";
        // The signature is the MD5 of the URL so far plus the key string. pageNow is appended
        // after hashing, so the page number is not covered by the sign.
        String sign = AppUtils.md5(buffer.toString() + key);
        buffer.append("&sign=").append(sign);
        buffer.append("&pageNow=").append(page);
        HttpGetRequest request = new HttpGetRequest(0, buffer.toString(), null, responseListener, errorListener);
        // The tag lets onRefresh cancel this request by pageName.
        request.setTag(pageName);
        requestQueue.add(request);
    }

    private void loadCachedMessages() {
        JSONArray cacheArray = cacheManager.get("memessage_cache_" + AppInitProvider.userIdentity);
        if (cacheArray == null || cacheArray.length() == 0) {
            // With no cache, the check-network message is shown in the empty view. Otherwise the
            // cached first page is shown as the list.
            adapter.setEnableLoadMore(true);
            emptyText.setText("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            Type type = new TypeToken<List<Message>>() {
            }.getType();
            List<Message> cards = gson.fromJson(cacheArray.toString(), type);
            adapter.setNewData(cards);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(pageName, "hidden:" + hidden);
        // Each time the fragment becomes visible, the spinner is shown and page 1 is reloaded.
        if (!hidden) {
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
        Message card = (Message) this.adapter.getData().get(pos);
        // Only messages of type 2 that carry a document title open the entry screen. Taps on other
        // messages do nothing.
        if (card.type == 2 && !TextUtils.isEmpty(card.docTitle)) {
            Intent intent = new Intent(getActivity(), EntryDetailActivity.class);
            intent.putExtra("entry", card.docTitle);
            getActivity().startActivity(intent);
        }
    }
}
