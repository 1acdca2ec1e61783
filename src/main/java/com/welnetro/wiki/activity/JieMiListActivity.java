/*
 * Shows a paged, pull-to-refresh list of articles fetched with Volley, with an optional ad row in
 * the list and a floating ad banner. A refresh first requests the ad feed, and both its success
 * and error listeners then request page 1; scrolling to the end requests the next page through
 * loadPage. The list reply is parsed with Gson in onResponse, which replaces the data on a refresh
 * or appends it on a load more. The loading flag and the page counter are shared by loadPage and
 * the two reply callbacks, and each request carries TAG so it can be cancelled together with the
 * others.
 */
package com.welnetro.wiki.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.wiki.adapter.JieMiAdapter;
import com.welnetro.wiki.bean.JieMi;
import com.welnetro.wiki.bean.JieMiResult;
import com.welnetro.wiki.util.CommonUtils;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JieMiListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, Response.Listener<String>, Response.ErrorListener, BaseQuickAdapter.RequestLoadMoreListener {
	private JieMiAdapter adapter;
	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R.id.empty_view)
	LinearLayout llEmpty;
	@BindView(R.id.tv_empty)
	TextView tvEmpty;
	@BindView(R.id.iv_empty)
	ImageView ivEmpty;
	@BindView(R.id.rl_ad)
	RelativeLayout rlAd;
	private boolean loading;
	private Gson gson;
	/**
	 * Number of the last page applied to the list; a refreshed reply resets it to 1 and each
	 * load-more reply adds one, so onLoadMoreRequested asks for page + 1.
	 */
	private int page = 1;
	private RequestQueue volleyQueue;

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jie_mi_list);
		updateTitle("百科解密", true);
		ButterKnife.bind(this);
		volleyQueue = VolleyUtils.getRequestQueue();
		gson = new Gson();
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(com.welnetro.base.R.color.colorPrimaryDark));
		swipeRefreshLayout.setOnRefreshListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new JieMiAdapter();
		recyclerView.setAdapter(adapter);
		adapter.setOnLoadMoreListener(this, recyclerView);
		// Runs after onCreate returns and starts the first load through the same path as a
		// pull-to-refresh; setRefreshing(true) must come first because onResponse treats a reply
		// as a refresh only while the spinner is showing.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				onRefresh();
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				Logger.logWiki("newState:" + newState);
				// Slide the ad partly out of view while the list is scrolling
				int margin = 0;
				// Idle gives 0 dp, while dragging or settling gives -40 dp, which is converted to
				// pixels and applied as the banner's right margin.
				if (newState != RecyclerView.SCROLL_STATE_IDLE) {
					if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
						margin = -40;
					}
				}
				CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) rlAd.getLayoutParams();
				params.setMargins(0, 0, CommonUtils.dpToPx(JieMiListActivity.this, margin), 0);
				rlAd.setLayoutParams(params);

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				Logger.logWiki("dy:" + dy);
			}
		});
	}

	/**
	 * Handles the ad feed: when result is 1 and resource has at least one entry, the first entry
	 * becomes adResult, marked with isAd 1. Any other reply, or a JSON error, leaves adResult as
	 * it was, including an ad from an earlier refresh. Page 1 is requested in every case.
	 */
	Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.d(getClass().getSimpleName(), "response:" + response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.optInt("result") == 1) {
					JSONArray resourceArray = jsonObject.optJSONArray("resource");
					if (resourceArray != null && resourceArray.length() > 0) {
						adResult = new JieMiResult();
						adResult.setArticle_title(resourceArray.getJSONObject(0).optString("adTitle"));
						adResult.setArticle_img(resourceArray.getJSONObject(0).optString("adImg"));
						adResult.setArticle_url(resourceArray.getJSONObject(0).optString("adUrl"));
						adResult.setIsAd(1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			loadPage(1);
		}
	};
	/**
	 * A failed ad request still loads page 1, so the list does not depend on the ad feed.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError e) {
			Log.d(getClass().getSimpleName(), "VolleyError:" + e.getMessage());
			loadPage(1);
		}
	};

	/**
	 * Ad row built by responseListener and inserted into the first page at index 2.
	 */
	JieMiResult adResult;

	/**
	 * Tagged with TAG so the cancelAll in onDestroy also drops it.
	 */
	private void loadAd() {
		StringRequest request = new StringRequest("http://api.wiki.example/adFeedsApi.do", responseListener, errorListener);
		request.setTag(TAG);
		volleyQueue.add(request);
	}

	private void loadPage(int toPage) {
		// Drops a load-more request while another page load is in flight; page 1 cancels the
		// in-flight load instead. The flag is cleared only in onResponse and onErrorResponse.
		if (loading) {
			if (toPage != 1) {
				return;
			}
			volleyQueue.cancelAll(TAG);
		}
		loading = true;
		// The activity itself is both the listener and the error listener, so replies reach
		// onResponse and onErrorResponse below.
		StringRequest request = new StringRequest("http://plus.wiki.example/getJiemiForWap.do?action=getListDataFirst2&page=" + toPage, this, this);
		request.setTag(TAG);
		volleyQueue.add(request);
	}

	@Override
	public void onResponse(String response) {
		llEmpty.setVisibility(View.GONE);
		JieMi jieMi = null;
		try {
			jieMi = gson.fromJson(response, JieMi.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		// Gson yields null for an empty body as well as on a syntax error. An empty list shows the
		// empty state; otherwise the current items stay, the footer fails and a toast is shown.
		if (jieMi == null) {
			if (adapter.getData().size() == 0) {
				showEmptyState();
			} else {
				adapter.loadMoreFail();
				ToastUtils.showToast("加载失败");
			}
		} else {
			// During the promotion period the banner is made visible here; this method never hides
			// it.
			if (CommonUtils.isPromotionPeriod()) {
				if (rlAd.getVisibility() == View.GONE) {
					rlAd.setVisibility(View.VISIBLE);
				}
			}
			List<JieMiResult> result = jieMi.getResult();

			// The spinner tells a refresh from a load more: it shows from the pull or the posted
			// runnable until a reply clears it.
			if (swipeRefreshLayout.isRefreshing()) {
				page = 1;
				if (result == null || result.size() == 0) {
					showEmptyState();
				} else {
					// The size check keeps index 2 in range: with two items the ad is appended as
					// the third row, while with one item add(2, ...) would throw. With five items
					// the ad becomes the third row and the rest shift down.
					if (adResult != null && result.size() > 1) {
						result.add(2, adResult);
					}
					adapter.setNewData(result);
				}
			} else {
				// After a refresh page is 1, load more asks for 2, and this makes page 2 so the
				// next request is for 3. An empty page ends load more through loadMoreEnd, and
				// page still advances.
				page++;
				if (result == null || result.size() == 0) {
					adapter.loadMoreEnd();
				} else {
					// Appends the new items and re-enables the load-more footer for the next page.
					adapter.addData((Collection) result);
					adapter.loadMoreComplete();
				}
			}
		}
		// Both are cleared on every reply path, so the next load more is not dropped by loadPage.
		swipeRefreshLayout.setRefreshing(false);
		loading = false;
	}

	/**
	 * Mirrors the null-body branch of onResponse: an empty list shows the empty state, otherwise
	 * the footer shows a failure and a toast appears.
	 */
	@Override
	public void onErrorResponse(VolleyError e) {
		swipeRefreshLayout.setRefreshing(false);
		loading = false;
		if (adapter.getData().size() == 0) {
			showEmptyState();
		} else {
			adapter.loadMoreFail();
			ToastUtils.showToast("加载失败");
		}

	}

	/**
	 * Called by the pull gesture and by the posted runnable in onCreate; it always starts with the
	 * ad request, which then loads page 1.
	 */
	@Override
	public void onRefresh() {
		loadAd();
	}

	@Override
	public void onLoadMoreRequested() {
		loadPage(page + 1);
	}

	/**
	 * The empty view stays until the next list reply hides it at the top of onResponse.
	 */
	private void showEmptyState() {
		llEmpty.setVisibility(View.VISIBLE);
		ivEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText("加载失败");
	}

	@Override
	protected void onDestroy() {
		// Cancels every request tagged TAG so Volley does not deliver replies to the views of a
		// destroyed activity.
		volleyQueue.cancelAll(TAG);
		super.onDestroy();
	}

	/**
	 * Closing hides the banner for this activity instance; tapping the ad calls startActivity with
	 * AdDetailActivity and a "url" pair.
	 */
	@OnClick({R.id.iv_finish, R.id.ww_ad})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_finish:
				rlAd.setVisibility(View.GONE);
				break;
			case R.id.ww_ad:
				startActivity(AdDetailActivity.class, "url", "https://display.intdmp.com/site_login_ijf.htm?app_key=YOUR_APP_KEY&user_id=not_login&sign=YOUR_SIGN");
				break;
		}
	}
}
