/*
 * Shows a paged list of missions for one task id, loaded with Volley GET requests against a signed
 * query URL. initView reads taskid from the arguments and, when it is non-zero, loadTaskList
 * fetches the first page behind a progress dialog. onRefresh refetches page 1 and replaces the
 * list, while the adapter's load-more callback fetches page pageNum and appends it. Each kind of
 * request has its own success and error listener, and all of them share the missions list, the
 * adapter and pageNum. Requests are tagged with pageName so that onDestroy can cancel any that are
 * still pending.
 */
package com.welnetro.wiki.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseFragment;
import com.welnetro.base.util.ApiJsonObjectRequest;
import com.welnetro.base.util.AppUtils;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.LoadingLayout;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.activity.TaskDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class TaskFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener {
    private ProgressDialog2 loadingDialog;
    private RequestQueue requestQueue;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page to request. It starts at 1 and becomes 2 after the first page arrives, and each
     * appended page adds one, so loading pages 1 and 2 leaves 3.
     */
    private int pageNum = 1;
    private TextView tipView;
    /**
     * Read from the taskid argument; 0 means no task was given, and then nothing is loaded.
     */
    private int taskId = 0;
    /**
     * Backing list of the shown missions, also used to find a clicked row's mission id by its
     * position.
     */
    private List<MissionItem> missions = new ArrayList<>();
    private MissionAdapter adapter = new MissionAdapter();
    private LoadingLayout loadingLayout;

    /**
     * Handles the first page from loadTaskList: it dismisses the dialog, builds one MissionItem
     * per entry and hands the list to the adapter. An empty array sets the loading layout to state
     * 2 instead of 1, and a JSONException leaves the layout and pageNum as they were.
     */
    private Response.Listener<JSONObject> initialListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            loadingDialog.dismiss();
            if (response != null) {
                //处理数据
                try {
                    JSONArray missionSet = response.getJSONArray("MISSIONINFO");
                    if(missionSet != null && missionSet.length() > 0){
                        for(int i = 0; i < missionSet.length(); i++) {
                            JSONObject item = (JSONObject) missionSet.get(i);
                            MissionItem missionItem = new MissionItem();
                            String missionIden = item.getString("MISSION_IDEN");
                            String img = item.getString("MISSION_BANNER_HREF_URL");
                            String title = item.getString("MISSION_TITLE");
                            int finish = item.getInt("FINISH");
                            int userCount = item.getInt("MISSION_ATTEND_USER_COUNT");
                            //获取最大的获奖价值
                            JSONArray jsonArray = item.getJSONArray("GIFT_LIST");
                            // The award shown is the largest gift_credit_exchanged among the
                            // gifts, so credits 50, 200 and 100 give "200", and an empty GIFT_LIST
                            // gives "0". The refresh and load-more paths take MISSION_AWARD
                            // instead.
                            int max = 0;
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject object = (JSONObject) jsonArray.get(k);
                                if (max < object.getInt("gift_credit_exchanged")) {
                                    max = object.getInt("gift_credit_exchanged");
                                }
                            }
                            missionItem.missionId = missionIden;
                            missionItem.imageUrl = img;
                            missionItem.attendCount = userCount;
                            missionItem.title = title;
                            missionItem.award = String.valueOf(max);
                            missionItem.finished = finish;
                            // Appends without clearing first; only the refresh path empties
                            // missions before rebuilding it.
                            missions.add(missionItem);
                        }
                        adapter.setNewData(missions);
                        // Page 1 is now shown, so the next load-more asks for page 2.
                        pageNum++;
                        loadingLayout.setState(1);
                    } else {
                        loadingLayout.setState(2);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else {
                ToastUtils.showToast("请求失败");
            }
        }
    };

    /**
     * Used only by the initial load: it dismisses the dialog and sets the loading layout to state
     * 3, the same state initView uses when no task id is given.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            loadingLayout.setState(3);
            ToastUtils.showToast("请求失败");
        }
    };

    private Response.Listener<JSONObject> refreshListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Responses can arrive after the fragment has left its activity; the early return
            // keeps the code from touching views or showing a toast with no host.
            if (getActivity() == null)
                return;

            // Ends the refresh animation with no delay before parsing, so it stops even if parsing
            // fails.
            if(refreshLayout.isRefreshing())
                refreshLayout.finishRefresh(0);

            if (response != null) {
                try {
                    JSONArray missionSet = response.getJSONArray("MISSIONINFO");
                    // Unlike the initial load, an empty array still clears the list, so the view
                    // ends up empty rather than keeping the old rows.
                    if(missionSet != null) {
                        missions.clear();
                        for(int i = 0; i < missionSet.length(); i++) {
                            JSONObject item = (JSONObject) missionSet.get(i);
                            MissionItem missionItem = new MissionItem();
                            String missionIden = item.getString("MISSION_IDEN");
                            String img = item.getString("MISSION_BANNER_HREF_URL");
                            String award = item.getString("MISSION_AWARD");
                            String title = item.getString("MISSION_TITLE");
                            int finish = item.getInt("FINISH");
                            int userCount = item.getInt("MISSION_ATTEND_USER_COUNT");
                            missionItem.missionId = missionIden;
                            missionItem.imageUrl = img;
                            missionItem.attendCount = userCount;
                            missionItem.title = title;
                            missionItem.award = award;
                            missionItem.finished = finish;
                            missions.add(missionItem);
                        }
                        adapter.setNewData(missions);
                        // Refresh always fetches page 1, so the next load-more must ask for page
                        // 2, however many pages were loaded before.
                        pageNum = 2;
                        recyclerView.scrollToPosition(0);
                        // The tip reports the new list size, so 10 missions produce a message
                        // containing 10.
                        tipView.setText("成功为你推荐" + missions.size() + "条内容");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Response.ErrorListener refreshErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() == null)
                return;
            if(refreshLayout.isRefreshing())
                refreshLayout.finishRefresh();
            ToastUtils.showToast("获取推荐数据失败");
        }
    };
    /**
     * Appends one page from loadNextPage. A non-empty array is added, load-more is marked complete
     * and pageNum advances. An empty array calls loadMoreEnd, so the adapter treats the list as
     * finished.
     */
    private Response.Listener<JSONObject> loadMoreListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (getActivity() == null)
                return;

            if(refreshLayout.isRefreshing())
                refreshLayout.finishRefresh();

            if (response != null) {
                try {
                    JSONArray missionSet = response.getJSONArray("MISSIONINFO");
                    if(missionSet != null && missionSet.length() > 0){
                        List<MissionItem> newItems = new ArrayList<>();
                        for(int i = 0; i < missionSet.length(); i++) {
                            JSONObject item = (JSONObject) missionSet.get(i);
                            MissionItem missionItem = new MissionItem();
                            String missionIden = item.getString("MISSION_IDEN");
                            String img = item.getString("MISSION_BANNER_HREF_URL");
                            String award = item.getString("MISSION_AWARD");
                            String title = item.getString("MISSION_TITLE");
                            int finish = item.getInt("FINISH");
                            int userCount = item.getInt("MISSION_ATTEND_USER_COUNT");
                            missionItem.missionId = missionIden;
                            missionItem.imageUrl = img;
                            missionItem.attendCount = userCount;
                            missionItem.title = title;
                            missionItem.award = award;
                            missionItem.finished = finish;
                            newItems.add(missionItem);
                        }
                        adapter.addData(newItems);
                        tipView.setText("成功为你推荐" + missions.size() + "条内容");
                        adapter.loadMoreComplete();
                        loadingLayout.setState(1);
                        pageNum++;
                    } else {
                        adapter.loadMoreEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Marks the load-more footer as failed and leaves pageNum unchanged, so the next attempt
     * repeats the same page.
     */
    private Response.ErrorListener loadMoreErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() == null)
                return;
            adapter.loadMoreFail();
            if(refreshLayout.isRefreshing())
                refreshLayout.finishRefresh();
            ToastUtils.showToast("获取推荐数据失败");
        }
    };

    /**
     * Starts the first-page request. It creates the progress dialog that initialListener or
     * errorListener dismisses, and it stores the request queue that refreshTaskList and
     * loadNextPage reuse, so those two depend on this method having run first. The argument fills
     * the type value, while pageNow comes from the pageNum field.
     */
    private void loadTaskList(int taskId) {
        requestQueue = VolleyUtils.getRequestQueue();
        loadingDialog = ProgressDialog2.createProgressDialog(getActivity());
        loadingDialog.show();
        // The query fields are appended in a fixed order because the sign is the MD5 of exactly
        // this string followed by a privateKey parameter. Changing, reordering or adding a field
        // before signing changes the sign, which is then appended last and is not itself signed.
        StringBuffer params = new StringBuffer("http://api.encyclopedia.example/tasklist.do?");
        params.append("action=missionpackage4");
        params.append("&type="+taskId);
        params.append("&fromapp="+"1");
        params.append("&pageNow=" + pageNum);
        params.append("&perPage=" + "10");
        Logger.logInfo(pageName, "buffer:" + params.toString());
        String sign = AppUtils.md5(params.toString() + "&privateKey=YOUR_PRIVATE_KEY");
        Logger.logInfo(pageName, "sign:" + sign);
        String url = params.append("&sign=" + sign).toString();
        ApiJsonObjectRequest request = new ApiJsonObjectRequest(ApiJsonObjectRequest.Method.GET, url, null, initialListener, errorListener);
        request.setTag(pageName);
        requestQueue.add(request);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // When the base class reuses an existing view, setup and loading have already happened, so
        // nothing is repeated.
        if (viewReused)
            return;
        recyclerView = (RecyclerView) findView(R.id.lv_recycler_view);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, int position) {
                Intent intent = new Intent(getContext(), TaskDetailActivity.class);
                // The position indexes missions directly, which relies on it being the same list
                // the adapter shows.
                intent.putExtra("missionIden", missions.get(position).missionId);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_task);
        Bundle args = getArguments();
        // getArguments must be non-null here; a missing taskid key yields 0, which skips loading.
        taskId = args.getInt("taskid");
        loadingLayout = (LoadingLayout) findView(R.id.task_loading_layout);
        loadingLayout.setOnRetryListener(this);
        // tipView is inflated with no parent; the refresh and load-more listeners only update its
        // text.
        tipView = (TextView) View.inflate(getContext(), R.layout.lore_recommend_layout, null);

        if (taskId == 0) {
            loadingLayout.setState(3);
        } else {
            loadTaskList(taskId);
        }
    }

    @Override
    public void onRefresh() {
        refreshTaskList();
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    private void refreshTaskList(){
        // When offline, this posts an empty event tagged stop_bottom_gif on EventBus, shows a
        // toast and returns without sending a request.
        if(!AppUtils.isNetworkAvailable()){
            EventBus.getDefault().post("", "stop_bottom_gif");
            ToastUtils.showToast( "请检查网络连接");
            return ;
        }
        StringBuffer params = new StringBuffer("http://api.encyclopedia.example/tasklist.do?");
        params.append("action=missionpackage4");
        params.append("&type="+taskId);
        params.append("&fromapp="+"1");
        // Always page 1; refreshListener then sets pageNum to 2.
        params.append("&pageNow=" + 1);
        params.append("&perPage=" + "10");
        Logger.logInfo(pageName, "buffer:" + params.toString());
        String sign = AppUtils.md5(params.toString() + "&privateKey=YOUR_PRIVATE_KEY");
        Logger.logInfo(pageName, "sign:" + sign);
        String url = params.append("&sign=" + sign).toString();
        ApiJsonObjectRequest request = new ApiJsonObjectRequest(ApiJsonObjectRequest.Method.GET, url, null, refreshListener, refreshErrorListener);
        request.setTag(pageName);
        requestQueue.add(request);
    }

    @Override
    public void onRetry(int position) {
        loadingLayout.setState(0);
        loadTaskList(taskId);
    }

    private void loadNextPage(){
        if(!AppUtils.isNetworkAvailable()){
            // With nothing loaded yet (pageNum 1), the whole loading layout shows state 4;
            // otherwise only the load-more footer is marked failed and a toast is shown.
            if(pageNum == 1){
                loadingLayout.setState(4);
            }else{
                adapter.loadMoreFail();
                ToastUtils.showToast( "检查网络连接");
            }
            return;
        }
        StringBuffer params = new StringBuffer("http://api.encyclopedia.example/tasklist.do?");
        params.append("action=missionpackage4");
        params.append("&type="+taskId);
        params.append("&fromapp="+"1");
        params.append("&pageNow=" + pageNum);
        params.append("&perPage=" + "10");
        Logger.logInfo(pageName, "buffer:" + params.toString());
        String sign = AppUtils.md5(params.toString() + "&privateKey=YOUR_PRIVATE_KEY");
        Logger.logInfo(pageName, "sign:" + sign);
        String url = params.append("&sign=" + sign).toString();
        ApiJsonObjectRequest request = new ApiJsonObjectRequest(ApiJsonObjectRequest.Method.GET, url, null, loadMoreListener, loadMoreErrorListener);
        request.setTag(pageName);
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestQueue is still null if loadTaskList never ran, for example when taskId is 0.
        if (requestQueue != null)
            requestQueue.cancelAll(pageName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task;
    }

    /**
     * Binds each MissionItem into one row: an image loaded by Glide with icon_head as placeholder
     * and error image, the title, the award text and the attend count.
     */
    private class MissionAdapter extends BaseQuickAdapter<MissionItem, BaseViewHolder> {

        public MissionAdapter() {
            super(R.layout.task_fragment_lv_layout);
        }

        @Override
        protected void convert(BaseViewHolder helper, MissionItem item) {
            Glide.with(getActivity())
                    .load(item.imageUrl)
                    .placeholder(com.welnetro.fm.R.drawable.icon_head)
                    .error(com.welnetro.fm.R.drawable.icon_head)
                    .dontAnimate()
                    .into((ImageView) helper.getView(R.id.task_lv_img));
            helper.setText(R.id.task_lv_title, item.title);
            helper.setText(R.id.task_lv_price, item.award);
            helper.setText(R.id.task_lv_pass_num, String.valueOf(item.attendCount));
            // Only finished values 1 and 0 change the visibility of task_tv_img; any other value
            // leaves it as the reused row had it.
            if (item.finished == 1) {
                helper.getView(R.id.task_tv_img).setVisibility(View.VISIBLE);
            } else if (item.finished == 0) {
                helper.getView(R.id.task_tv_img).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder filled by the listeners from one MISSIONINFO entry; award is kept as text so it can
     * be set on the row directly.
     */
    class MissionItem {
        String imageUrl;
        String title;
        String award;
        String missionId;
        int finished;
        int attendCount;
    }
}
