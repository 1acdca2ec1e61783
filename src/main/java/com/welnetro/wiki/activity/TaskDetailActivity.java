/*
 * Shows one mission and lets the user claim it, work on its documents, submit it or abandon it. A
 * signed detail request fills the header image, countdown, gift carousel, summary counts, user
 * stats and an HTML description; a later login or submit re-requests the same detail to refresh
 * only part of the screen. The document list is rebuilt in three places: the first detail load, a
 * successful claim and the post-login refresh. Each row's start button records its index in
 * selectedPosition, so an "edit_entry_success" event can mark that row. The shared loadingDialog
 * is replaced by every detail-style request and dismissed by whichever listener answers; both
 * timers and the EventBus registration are released in onDestroy.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.ApiJsonObjectRequest;
import com.welnetro.base.util.AppUtils;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.fragment.TaskGiftListFragment;
import com.welnetro.wiki.view.TaskResultDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 任务详情界面
 */
public class TaskDetailActivity extends BaseActivity {

    /**
     * One dot per parsed gift, in the same order as gifts, so dot i stands for gift i.
     * onPageSelected and setupGiftPager both rely on this size matching the gift count.
     */
    private List<TextView> indicatorViews = new ArrayList<>();
    /**
     * Created only when there is more than one gift. It fires every 5000 ms to advance the
     * carousel.
     */
    private Timer giftTimer;
    /**
     * The last page index reported by onPageSelected. The page-switch handler advances from this
     * value rather than from the adapter.
     */
    private int currentPosition;
    /**
     * Filled from GIFT_LIST by the detail response, in server order, and then handed to
     * setupGiftPager.
     */
    private List<GiftItem> gifts = new ArrayList<>();
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * Messages sent from the Timer's background thread are therefore handled on the UI thread,
     * where the ViewPager may be changed.
     */
    private Handler pageSwitchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 is the only message code sent, and only the carousel TimerTask sends it.
            if (msg.what == 1){
                // setCurrentItem fires onPageSelected, which stores the new index in
                // currentPosition. Successive ticks therefore keep moving forward: 0→1, then 1→2,
                // and so on.
                pagerTaskGift.setCurrentItem(currentPosition+1);
            }
        }
    };
    /**
     * Started only when the mission has not ended and its status is not 1. onDestroy cancels it if
     * it exists.
     */
    private GiftCountDownTimer countDownTimer;
    /**
     * Shared by several requests. loadTaskDetail, loadLogin and refreshTaskStatus each overwrite
     * it with a new dialog, and the detail, claim and error listeners dismiss whatever it holds
     * when they run.
     */
    private ProgressDialog2 loadingDialog;
    /**
     * Read from the launching intent in initView. It goes into every mission request and is passed
     * on to the ranking screen.
     */
    private String missionIden;

    @BindView(R.id.text_right)
    TextView textRight; //ActionBar右边Button，这里不用

    @BindView(R.id.iv_title_left)
    ImageView iv_title_left; //ActionBar左边返回箭头
    @BindView(R.id.tv_title)
    TextView tv_title;          //ActionBar标题
    /*-------------图片处理-------------*/
    @BindView(R.id.topPicture)
    ImageView topPicture;         //详情页 上面加载的图片
    @BindView(R.id.tv_top_nopicture)
    TextView tv_top_nopicture;    // 详情页 过期部分
    @BindView(R.id.tv_task_name)
    TextView tv_task_name;    // 任务名字
    //倒计时控件
    @BindView(R.id.tv_task_time_day)
    TextView tv_task_time_day;      // 天数
    @BindView(R.id.tv_task_time_hour)
    TextView tv_task_time_hour;     // 小时
    @BindView(R.id.tv_task_time_minute)
    TextView tv_task_time_minute;   // 分钟
    @BindView(R.id.tv_task_time_second)
    TextView tv_task_time_second;   // 秒

    /**
     * Its label doubles as state. The click handler set in the detail response acts only while the
     * text is "领取任务"; the expired label "已结束" makes clicks do nothing.
     */
    @BindView(R.id.btn_task_detail)
    Button btn_task_detail;
    /**
     * Shown instead of btn_task_detail once the mission is claimed (server tag 1 or a successful
     * claim), and hidden again after a successful submit or give-up.
     */
    @BindView(R.id.rly_task_list)
    RelativeLayout rlyTaskList;
    @BindView(R.id.btn_give_up_task_list)
    Button btnGiveUpTaskList;
    @BindView(R.id.btn_submit_task_list)
    Button btnSubmitTaskList;
    /**
     * Holds one inflated row per document, in server array order. The row index must equal the
     * array index because edit_entry_success looks a row up by selectedPosition.
     */
    @BindView(R.id.ly_task_list)
    LinearLayout ly_task_list;
    /**
     * The indicator dots are added here at runtime, one per gift.
     */
    @BindView(R.id.ly_radio_button)
    LinearLayout ly_radio_button; //点的集合

    //任务人数
    @BindView(R.id.tv_join_num)
    TextView tvJoinNum;
    //我的排名
    @BindView(R.id.tv_my_park)
    TextView tvMyPark;
    //已领礼包数量
    @BindView(R.id.tv_task_packknum)
    TextView tv_task_packknum;
    //任务类型
    @BindView(R.id.tv_task_type)
    TextView tv_task_type;
    //适合人群
    @BindView(R.id.tv_task_limit)
    TextView tv_task_limit;
    @BindView(R.id.tv_task_packknum_all)
    TextView tv_task_packknum_all;
    //任务详情
    @BindView(R.id.img_takeup)
    ImageView img_takeup;
    /**
     * Its text is the expand/collapse state that onClick compares against "点击查看" and "收起".
     */
    @BindView(R.id.tv_takeup)
    TextView tv_takeup;
    @BindView(R.id.tv_ranking_list)
    TextView tv_ranking_list;            //排行榜的点击事件
    /**
     * Shows the mission description HTML built in the detail response. onClick toggles its
     * visibility.
     */
    @BindView(R.id.webview_task_detail)
    WebView webviewTaskDetail;

    //用户信息
    @BindView(R.id.user_image_head)
    CircleImageView user_image_head;  //头像
    @BindView(R.id.tv_task_detail_user)
    TextView tv_task_detail_user;    //用户名
    @BindView(R.id.tv_task_body_package)
    TextView tv_task_body_package;
    @BindView(R.id.tv_task_body_passrate)
    TextView tv_task_body_passrate;

    /**
     * Gift carousel whose adapter maps any position onto giftFragments by remainder.
     */
    @BindView(R.id.viewpager_task_gift)
    ViewPager pagerTaskGift;

    /**
     * May hold repeated copies of the same gifts, so its size can exceed gifts.size(). See
     * setupGiftPager.
     */
    private  List<TaskGiftListFragment> giftFragments =new ArrayList<>();

    /**
     * Binding must happen before initView, which touches bound views. initView must run before
     * loadTaskDetail, which needs missionIden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // Has to follow setContentView, because the @BindView fields are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        // Registered here so the login and edit subscribers receive events. The matching
        // unregister call is in onDestroy.
        EventBus.getDefault().register(this);

        initView();
        loadTaskDetail();
    }

    /*-------------初始化View-------------*/
    private void initView() {
        // The listed views all use the activity as their click listener, so their clicks are
        // routed through the id switch in onClick.
        textRight.setVisibility(View.GONE);     //右边不显示
        tv_title.setText("任务详情");             //标题
        tv_takeup.setOnClickListener(this);
        img_takeup.setOnClickListener(this);
        tv_ranking_list.setOnClickListener(this);
        iv_title_left.setOnClickListener(this);
        btnGiveUpTaskList.setOnClickListener(this);
        btnSubmitTaskList.setOnClickListener(this);
        // Keeps currentPosition in step with the pager and moves the highlight to the matching
        // dot.
        pagerTaskGift.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition= position;
                // The dot index is the page position modulo the dot count. With 3 dots, position 7
                // gives 7 % 3 = 1, so dot 1 gets the darker grey and the others the lighter one.
                for (int i = 0; i<indicatorViews.size();i++){
                    if (position%indicatorViews.size() == i){
                        indicatorViews.get(i).setBackgroundColor(Color.parseColor("#ffcccccc"));
                    }else {
                        indicatorViews.get(i).setBackgroundColor(Color.parseColor("#ffeaeaea"));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Intent intent = getIntent();
        // Set before loadTaskDetail runs, since the request URL includes it.
        missionIden = intent.getStringExtra("missionIden");
    }

    private void loadTaskDetail() {
        // Builds a signed GET query with version, user id and mission id. It shows a fresh
        // loadingDialog and hands the JSON result to detailResponseListener or
        // detailErrorListener.
        RequestQueue requestQueue = VolleyUtils.getRequestQueue();
        loadingDialog = ProgressDialog2.createProgressDialog(TaskDetailActivity.this);
        loadingDialog.show();
        StringBuffer sb = new StringBuffer("http://api.wiki.example/missionDetail.do");
        sb.append("?version=");
        sb.append("1");
        sb.append("&userIden=");
        sb.append(AppInitProvider.userIdentity);
        sb.append("&missionIden=");
        sb.append(missionIden);
        // The digest covers the URL built so far plus a fixed suffix that is not itself sent. It
        // must be computed before "&sign=" is appended, or the signed text would include the
        // signature.
        String sign = AppUtils.md5(sb.toString() + "&privateKey=PRIVATE_KEY_PLACEHOLDER");
        sb.append("&sign=");
        sb.append(sign);
        ApiJsonObjectRequest request = new ApiJsonObjectRequest(Request.Method.GET,sb.toString(),null,detailResponseListener
                ,detailErrorListener);
        // Tagging with TAG lets a RequestQueue.cancelAll(TAG) call reach this request.
        request.setTag(TAG);
        requestQueue.add(request);

    }

    /**
     * Volley delivers this callback on the main thread, so the handler below updates views
     * directly.
     */
    private Response.Listener<JSONObject> detailResponseListener  = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            handleDetailResponse(jsonObject);
        }
        // Parses only when "msg" equals "success"; any other message shows a failure toast. A null
        // object skips straight to dismissing the dialog.
        public void handleDetailResponse(JSONObject jsonObject){
            if (jsonObject != null){
                String msg = jsonObject.optString("msg");
                if (msg.equals("success")) {

                    JSONObject resource = jsonObject.optJSONObject("resource");
                    // The try exists because JSONArray.get declares JSONException; the opt*
                    // lookups used elsewhere return defaults instead of throwing.
                    try {

                        //用户头像
                        String userIconUrl = resource.optString("USER_HEAD_IMAGE");
                        // The default head drawable is used both while loading and if the load
                        // fails, so the avatar never stays blank.
                        Glide.with(TaskDetailActivity.this)
                                .load(userIconUrl)
                                .placeholder(R.drawable.icon_my_default_head)
                                .error(R.drawable.icon_my_default_head)
                                .dontAnimate()
                                .into(user_image_head);


                        //礼物列表
                        JSONArray giftArray = resource.optJSONArray("GIFT_LIST");
                        // Each gift yields one GiftItem and one indicator dot. This keeps
                        // indicatorViews.size() equal to the number of gifts, which the page
                        // listener's modulo relies on.
                        for (int i = 0; i < giftArray.length(); i++) {
                            GiftItem item = new GiftItem();
                            JSONObject gift= (JSONObject) giftArray.get(i);
                            item.giftId = gift.optString("gift_id");
                            item.picUrl = gift.optString("gift_pic_url");
                            item.giftName = gift.optString("gift_name");
                            // Pre-formats the price label. For example, gift_price "99" becomes
                            // "市场价99元".
                            item.priceText = "市场价"+gift.optString("gift_price")+"元";
                            //动态添加指示器
                            TextView view = new TextView(TaskDetailActivity.this);
                            // Each dot is an empty TextView sized to 8 dp square. Its background
                            // colour, set later, makes it visible.
                            view.setWidth(AppUtils.dpToPx(TaskDetailActivity.this, 8));
                            view.setHeight(AppUtils.dpToPx(TaskDetailActivity.this, 8));
                            LinearLayout.LayoutParams params = new LinearLayout
                                    .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // setMargins takes pixels, so the 20 here is not scaled by density the
                            // way the 8 dp size is.
                            params.setMargins(20, 0, 20, 0);
                            view.setLayoutParams(params);
                            ly_radio_button.addView(view);
                            indicatorViews.add(view);

                            gifts.add(item);
                        }

                        // Runs after every dot has been added, because setupGiftPager colours the
                        // dots.
                        setupGiftPager(gifts);

                        //顶部图片
                        final JSONObject mission = resource.optJSONObject("mission");
                        String missionPicture = mission.optString("MISSION_FOCUS_IMG_URL");

                          // Posting defers the work until after layout, when getWidth returns the
                          // measured width. For a width of 1080 the height becomes 1080*2/3 = 720.
                          topPicture.post(new Runnable() {
                                @Override
                                public void run() {
                                   FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topPicture.getLayoutParams();
                                   params.height = topPicture.getWidth()*2/3;
                                   topPicture.setLayoutParams(params);
                                   // The same params object is applied to the no-picture overlay,
                                   // so the overlay covers exactly the image area.
                                   tv_top_nopicture.setLayoutParams(params);
                                }
                           });
                            //顶部图片控制
                            Glide.with(TaskDetailActivity.this)
                                    .load(missionPicture)
                                    .placeholder(com.welnetro.lore.R.drawable.default_news_cat_pic)
                                    .dontAnimate()
                                    .into(topPicture);

                        String missionTitle = mission.optString("MissionPackageTitle");
                        tv_task_name.setText(missionTitle); // 任务的标题

                        //按钮和时间
                        long endDate = mission.optLong("MISSION_END_TIME");
                        String finishStatus = mission.optString("MISSION_ACCOMPLISH_STATUS");
                        long endTime = System.currentTimeMillis();
                        // The end time is compared in epoch milliseconds against the device clock.
                        // The mission counts as active only if that moment has not passed and its
                        // accomplish status is not 1.
                        if (endDate >= endTime && Integer.parseInt(finishStatus) != 1) {
                            tv_top_nopicture.setVisibility(View.GONE);  //  未过期隐藏
                            // The first argument is the remaining time and the second the 1000 ms
                            // tick. For example, 90,061,000 ms left first shows days 01, hours 01,
                            // minutes 01, seconds 01.
                            countDownTimer = new GiftCountDownTimer(endDate - endTime, 1000);
                            countDownTimer.start();
                            // This exact text is what the click handler below checks before
                            // claiming.
                            btn_task_detail.setText("领取任务");
                            btn_task_detail.setBackground(getResources().getDrawable(R.drawable.circle_tv));
                        } else {
                            tv_top_nopicture.setVisibility(View.VISIBLE);  //  过期显示
                            btn_task_detail.setText("已结束");
                            btn_task_detail.setBackground(getResources().getDrawable(R.drawable.circle_tv_end));
                        }
                        // A logged-out user is sent to LoginActivity instead of claiming. A later
                        // "login_success" event then refreshes the screen through loadLogin.
                        btn_task_detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (btn_task_detail.getText().equals("领取任务")){
                                    if (AppInitProvider.loggedIn){
                                        applyPackage();
                                    }else {
                                        Intent intent = new Intent(TaskDetailActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                        // tag 0 (also the optInt default when the key is missing) means not yet
                        // claimed, so the claim button shows. tag 1 means claimed, so the document
                        // list replaces the button. Any other value leaves both views as they
                        // were.
                        int tag = resource.optInt("tag");
                        if (tag == 0) {  //领取任务显示领取按钮
                            btn_task_detail.setVisibility(View.VISIBLE);
                            rlyTaskList.setVisibility(View.GONE);
                        } else if (tag == 1) {  //点击开始按钮，出现的词条
                            JSONArray userPackageArray = resource.optJSONArray("USERPACKAGE");
                            // The dialog is dismissed here because this early return skips the
                            // dismiss at the end of the handler.
                            if (userPackageArray == null) {
                                loadingDialog.dismiss();
                                return;
                            }
                            // Clears the previous rows so a rebuild does not duplicate them.
                            ly_task_list.removeAllViews();
                            for (int i = 0; i < userPackageArray.length(); i++) {
                                View view = LayoutInflater.from(TaskDetailActivity.this).inflate(R.layout.task_deteil_lv_layout,
                                        null);
                                ImageView states = (ImageView) view.findViewById(R.id.task_detail_states);   // 状态图片的id
                                TextView shipName = (TextView) view.findViewById(R.id.task_detail_name);       // 名称的id
                                Button startButton = (Button) view.findViewById(R.id.task_detail_start);       // 开始的id

                                JSONObject obj = (JSONObject) userPackageArray.get(i);
                                String ACCOMPLISH_STATUS = obj.optString("DOC_ACCOMPLISH_STATUS");    //判断的状态
                                // Status 0 switches the row to the result icon; status 1 and any
                                // other value keep the layout's default image.
                                if (Integer.parseInt(ACCOMPLISH_STATUS) == 1){
                                }else if (Integer.parseInt(ACCOMPLISH_STATUS) == 0){
                                    states.setImageDrawable(getResources().getDrawable(R.drawable.icon_task_detail_result_on));   //任务结果出现
                                }

                                final String docTitle = obj.optString("DOC_TITLE");   //标题名字
                                shipName.setText(docTitle);   //每一行的标题
                                final String missionType = obj.optString("MISSION_TYPE");
                                // Captured as final for the listener. Storing it in
                                // selectedPosition on click tells edit_entry_success which row to
                                // mark.
                                final int position = i;
                                startButton.setOnClickListener(new View.OnClickListener() {    //带词条的开始
                                    @Override
                                    public void onClick(View view) {
                                        selectedPosition = position;
                                        // DOC_INFO_TEMPLATE documents first fetch their edit
                                        // modules, and SUMMARY documents open the summary editor
                                        // with type 1. Any other type makes the start button do
                                        // nothing.
                                        if (missionType.equals("DOC_INFO_TEMPLATE")) {  //信息模板
                                            loadEditButtons(docTitle);

                                        } else if (missionType.equals("SUMMARY")) {     //开始下面的摘要
                                           Intent summaryIntent = new Intent(TaskDetailActivity.this, EditEntryActivity.class);
                                            summaryIntent.putExtra("doc", docTitle);
                                            summaryIntent.putExtra("type", 1);
                                            startActivity(summaryIntent);
                                        }

                                    }
                                });
                                ly_task_list.addView(view);
                            }
                            btn_task_detail.setVisibility(View.GONE);
                            rlyTaskList.setVisibility(View.VISIBLE);
                        }

                        //任务简介
                        String apply_package_count = mission.optString("APPLY_PACKAGE_COUNT");
                        //可能为空
                        if (TextUtils.isEmpty(apply_package_count)) {
                            tv_task_packknum.setText("0");
                        } else {
                            tv_task_packknum.setText(apply_package_count);
                        }

                        String joinNum = mission.optString("MISSION_ATTEND_USER_COUNT");   //任务人数
                        tvJoinNum.setText("" + joinNum );

                        String typeMission = mission.optString("MISSION_TYPE");   // 任务的类型
                        tv_task_type.setText(typeMission);

                        String rolePerson = mission.optString("role");    //任务限制的人
                        tv_task_limit.setText(rolePerson);

                        String packageNum = mission.optString("PACKAGE_NUM");     //礼包总数
                        // Shown beside the claimed count, so "12" and "/50" read as 12 out of 50.
                        tv_task_packknum_all.setText("/" + packageNum);

                        //刷新用户信息
                        if (AppInitProvider.loggedIn) {
                            String userNick = resource.optString("USERNICK");
                            //用户存在
                            if (TextUtils.isEmpty(userNick)) {
                                tv_task_detail_user.setText("匿名用户");
                            } else {
                                tv_task_detail_user.setText(userNick);
                            }

                            String rank = resource.optString("MYRANK");
                            if (TextUtils.isEmpty(rank)) {
                                tvMyPark.setText("暂无");
                            } else {
                                tvMyPark.setText(rank);
                            }
                            //已经申请礼包数量
                            String commitCount = resource.optString("COMMITCOUNT");
                            if (TextUtils.isEmpty(commitCount)) {
                                tv_task_body_package.setText("0");
                            } else {
                                tv_task_body_package.setText(commitCount);
                            }
                            //通过率
                            String rate = resource.optString("MYRATE");
                            if (TextUtils.isEmpty(commitCount)) {
                                tv_task_body_passrate.setText("0%");
                            } else {
                                // The server's "暂无" rate is displayed as "0%" so the rate field
                                // always looks like a percentage.
                                if (rate.equals("暂无")){
                                    tv_task_body_passrate.setText("0%");
                                }else {
                                    tv_task_body_passrate.setText(rate);
                                }
                            }
                        } else {
                            //用户为空
                            tv_task_detail_user.setText("匿名用户");
                            tvMyPark.setText("暂无");
                            tv_task_body_package.setText("0");
                            tv_task_body_passrate.setText("0%");
                        }
                        //任务详情描述
                        String MISSION_DESCRIPTION = "<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=0\"></head><body>"
                                + mission.optString("MISSION_SUB_DESCRIPTION") + "</body></html>";
                        webviewTaskDetail.loadData(MISSION_DESCRIPTION, "text/html; charset=UTF-8", "utf-8"); //加载文字

                        // 拦截页面内的链接跳转
                        webviewTaskDetail.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view,
                                                                    String url) {

                                return true;
                            }
                        });
                        WebSettings settings = webviewTaskDetail.getSettings();
                        settings.setJavaScriptEnabled(true); // 支持webview设置js
                        settings.setJavaScriptEnabled(true);
                        // A wide viewport is enabled and zoom is turned off, so the description
                        // lays out at device width without pinch or zoom controls.
                        settings.setUseWideViewPort(true);
                        settings.setSupportZoom(false);
                        settings.setDisplayZoomControls(false);

                        // Consuming the long click stops the WebView from starting text selection
                        // or showing its context menu.
                        webviewTaskDetail.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });
                        webviewTaskDetail.getSettings().setCacheMode(
                                WebSettings.LOAD_NO_CACHE);//不使用缓存


                    } catch (JSONException e) {
                        ToastUtils.showToast("请求失败");
                        e.printStackTrace();
                    }
                }else {
                    ToastUtils.showToast("请求失败");
                }
            }
            // Reached on success, on a non-"success" message, after a parse error and on a null
            // response. Only the tag-1 early return bypasses it.
            loadingDialog.dismiss();
        }
    };

    private Response.ErrorListener detailErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Network or parse errors from Volley close the dialog and show the generic failure
            // toast.
            loadingDialog.dismiss();
            ToastUtils.showToast("请求失败");
        }
    };


    /**
     * Index into ly_task_list of the row whose start button was tapped last. It defaults to 0.
     */
    int selectedPosition = 0;

    //加载编辑按钮
    private void loadEditButtons(final String docTitle) {
        // The dialog is local and non-cancelable, so the user waits until the response or the
        // error listener dismisses it.
        final ProgressDialog2 dialog = ProgressDialog2.createProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();

        // The title is URI-encoded because document titles may contain spaces or non-ASCII text.
        // This lookup carries no sign parameter.
        String url = "http://api.wiki.example/app/editbuttonList.do?" +
                "docTitle=" + Uri.encode(docTitle) + "&" +
                "userIdEn=" + AppInitProvider.userIdentity;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleEditButtons(response);
            }

            public void handleEditButtons(String response){
                // Dismissing first means every exit path below closes the dialog, including the
                // parse-error catch.
                dialog.dismiss();

                if (TextUtils.isEmpty(response)) {
                    ToastUtils.showToast("请求失败");
                    return;
                }
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    // optBoolean yields false when "success" is missing or not a boolean, which
                    // leads to the failure toast.
                    boolean success = Boolean.valueOf(result.optBoolean("success"));
                    if (success) {
                        JSONObject resultObj = result.optJSONObject("obj");
                        JSONArray modules = resultObj.optJSONArray("Module");
                        List<String> moduleNames = new ArrayList<String>();
                        // When "Module" is missing, nothing happens at all: no navigation and no
                        // toast.
                        if (modules != null) {
                            // Slot 0 always holds the summary entry and modules follow from slot
                            // 1, so the size is the module count plus one. One module gives size 2
                            // and opens EditMessageActivity on it; three give size 4 and open
                            // EntryDetailActivity; an empty array gives size 1 and shows the
                            // no-module toast.
                            moduleNames.add("摘要");
                            for (int i = 0; i < modules.length(); i++) {
                                moduleNames.add(i + 1, (String) modules.get(i));
                            }

                            if (moduleNames.size() == 2) {//只有一个模块，直接进入
                                Intent msgIntent = new Intent(TaskDetailActivity.this, EditMessageActivity.class);
                                msgIntent.putExtra("doc", docTitle);
                                msgIntent.putExtra("moudle", moduleNames.get(1));
                                msgIntent.putExtra("type", 1);
                                startActivity(msgIntent);
                            } else if (moduleNames.size() > 2) {//有多个模块
                                Intent detailIntent = new Intent(TaskDetailActivity.this, EntryDetailActivity.class);
                                detailIntent.putExtra("entry", docTitle);
                                // Here "type" is put as the String "2", unlike the int type 1
                                // passed to the other editors.
                                detailIntent.putExtra("type", "2");
                                startActivity(detailIntent);
                            } else {
                                ToastUtils.showToast("该词条暂无模块");
                            }

                        }
                    } else {//请求失败
                        ToastUtils.showToast("请求失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastUtils.showToast("请求失败");
            }
        });
        request.setTag(TAG);
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * 领取任务
     */
    private void applyPackage() {
        // The sign is computed over the query-string form of user id and mission id, but those
        // values are sent as POST form fields along with the sign. No dialog is shown here;
        // responseListener dismisses whatever loadingDialog currently holds.
        StringBuffer sb = new StringBuffer("http://api.wiki.example/applyPackage.do");
        sb.append("?userIden=");
        sb.append(AppInitProvider.userIdentity);
        sb.append("&missionIden=");
        sb.append(missionIden);
        // Declared final so the anonymous request subclass below can capture it in getParams.
        final String sign = AppUtils.md5(sb.toString() + "&privateKey=PRIVATE_KEY_PLACEHOLDER");

        // Volley sends the map returned by getParams as the POST body, URL-encoded as form data.
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.wiki.example/applyPackage.do", responseListener, errorListener) {
            //表单提交的参数
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userIden", AppInitProvider.userIdentity);
                params.put("missionIden", missionIden);
                params.put("sign", sign);
                return  params;
            }
        };
        request.setTag(TAG);
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * On success it rebuilds the document list from "docList" and switches to the list view;
     * otherwise it shows the server's msg. The row construction mirrors the tag-1 branch of the
     * detail response.
     */
    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onResponse(String s) {
            handleApplyResponse(s);
        }
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void handleApplyResponse(String s){
            loadingDialog.dismiss();
            if (TextUtils.isEmpty(s)) {
                ToastUtils.showToast("请求失败");
                return;
            }
            JSONObject result = null;
            try {
                result = new JSONObject(s);
                // getBoolean and getJSONArray throw when their keys are missing. The catch below
                // only logs, so such a response leaves the screen unchanged and shows no toast.
                boolean success = result.getBoolean("success");
                if (success) {
                    JSONArray userPackageArray = result.getJSONArray("docList");
                    ly_task_list.removeAllViews();
                    for (int i = 0; i < userPackageArray.length(); i++) {
                        View view = LayoutInflater.from(TaskDetailActivity.this).inflate(R.layout.task_deteil_lv_layout,
                                null);
                        ImageView states = (ImageView) view.findViewById(R.id.task_detail_states);   // 状态图片的id
                        TextView shipName = (TextView) view.findViewById(R.id.task_detail_name);       // 名称的id
                        Button startButton = (Button) view.findViewById(R.id.task_detail_start);       // 开始的id

                        JSONObject obj = (JSONObject) userPackageArray.get(i);
                        String docStatus = obj.optString("DOC_ACCOMPLISH_STATUS");
                        if (Integer.parseInt(docStatus) == 1) {
                        }else if (Integer.parseInt(docStatus) == 0){
                            states.setImageDrawable(getResources().getDrawable(R.drawable.icon_task_detail_result_on));   //任务结果出现
                        }
                        final String docTitle = obj.optString("DOC_TITLE");   //标题名字
                        shipName.setText(docTitle);
                        final String missionType = obj.optString("MISSION_TYPE");
                        final int position = i;
                        startButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectedPosition = position;
                                if (missionType.equals("DOC_INFO_TEMPLATE")){
                                    loadEditButtons(docTitle);

                                }else if(missionType.equals("SUMMARY")){
                                    Intent summaryIntent =  new Intent(TaskDetailActivity.this,EditEntryActivity.class);
                                    summaryIntent.putExtra("doc",docTitle);
                                    summaryIntent.putExtra("type",1);
                                    startActivity(summaryIntent);
                                }

                            }
                        });
                        ly_task_list.addView(view);
                    }
                    btn_task_detail.setVisibility(View.GONE);
                    rlyTaskList.setVisibility(View.VISIBLE);
                }else {
                    // On failure, the server-supplied message text is shown as the toast.
                    ToastUtils.showToast(result.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shared failure path for the claim request: it closes the current loadingDialog and shows the
     * generic failure toast.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            loadingDialog.dismiss();
            ToastUtils.showToast("请求失败");
        }
    };

     /*------------编辑词条之后更改状态-------------*/

    @Subscriber(tag = "edit_entry_success")
    private void edit_entry_success(String str) {
        // Relies on ly_task_list still having a row at selectedPosition, that is, no rebuild that
        // shrank the list since the start button was tapped. It swaps that row's status icon to
        // the finished icon.
        ImageView states = (ImageView) ly_task_list.getChildAt(selectedPosition).findViewById(R.id.task_detail_states);   // 状态图片的id
        states.setImageDrawable(getResources().getDrawable(R.drawable.icon_task_dateil_finish));
    }

    //登入之后
    @Subscriber(tag = "login_success")
    private void login_success(String str){
     // The event payload is ignored; a login only triggers a user-specific refresh of this
     // mission.
     loadLogin();
    }

     //登入之后的刷新
     private void loadLogin(){
         // Sends the same signed detail request as loadTaskDetail but routes the result to
         // loginDetailResponseListener. That listener refreshes only the avatar, stats and claim
         // state, leaving the gifts, dots, carousel, header and countdown from the first load
         // untouched.
         RequestQueue requestQueue = VolleyUtils.getRequestQueue();
         loadingDialog = ProgressDialog2.createProgressDialog(TaskDetailActivity.this);
         loadingDialog.show();
         StringBuffer sb = new StringBuffer("http://api.wiki.example/missionDetail.do");
         sb.append("?version=");
         sb.append("1");
         sb.append("&userIden=");
         sb.append(AppInitProvider.userIdentity);
         sb.append("&missionIden=");
         sb.append(missionIden);
         String sign = AppUtils.md5(sb.toString() + "&privateKey=PRIVATE_KEY_PLACEHOLDER");
         sb.append("&sign=");
         sb.append(sign);
         ApiJsonObjectRequest request = new ApiJsonObjectRequest(Request.Method.GET,sb.toString(),null,loginDetailResponseListener
                 ,loginErrorListener);
         request.setTag(TAG);
         requestQueue.add(request);
     }
    private Response.Listener<JSONObject> loginDetailResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            handleLoginDetailResponse(jsonObject);
        }
        public void handleLoginDetailResponse(JSONObject jsonObject){
            // Dismissed before any parsing, so the early return further down also leaves no dialog
            // on screen.
            loadingDialog.dismiss();
            if (jsonObject != null){
                String msg = jsonObject.optString("msg");
                if (msg.equals("success")) {
                    JSONObject resource = jsonObject.optJSONObject("resource");
                        String tu = resource.optString("USER_HEAD_IMAGE");
                        Glide.with(TaskDetailActivity.this).load(tu)
                                .placeholder(R.drawable.icon_my_default_head)
                                .error(R.drawable.icon_my_default_head)
                                .dontAnimate()
                                .into(user_image_head);
                    String userNick = resource.optString("USERNICK");
                    //用户存在
                    if (TextUtils.isEmpty(userNick)) {
                        tv_task_detail_user.setText("匿名用户");
                    } else {
                        tv_task_detail_user.setText(userNick);
                    }

                    String rank = resource.optString("MYRANK");
                    if (TextUtils.isEmpty(rank)) {
                        tvMyPark.setText("暂无");
                    } else {
                        tvMyPark.setText(rank);
                    }
                    //已经申请礼包数量
                    String commitCount = resource.optString("COMMITCOUNT");
                    if (TextUtils.isEmpty(commitCount)) {
                        tv_task_body_package.setText("0");
                    } else {
                        tv_task_body_package.setText(commitCount);
                    }
                    //通过率
                    String rate = resource.optString("MYRATE");
                    if (TextUtils.isEmpty(commitCount)) {
                        tv_task_body_passrate.setText("0%");
                    } else {
                        if (rate.equals("暂无")){
                            tv_task_body_passrate.setText("0%");
                        }else {
                            tv_task_body_passrate.setText(rate);
                        }
                    }
                    // Same tag rule as the first load: 0 shows the claim button, 1 rebuilds the
                    // document list, and other values change nothing.
                    int tag = resource.optInt("tag");
                    if (tag == 0) {  //领取任务显示领取按钮
                        btn_task_detail.setVisibility(View.VISIBLE);
                        rlyTaskList.setVisibility(View.GONE);
                    } else if (tag == 1) {  //点击开始按钮，出现的词条
                        JSONArray userPackageArray = resource.optJSONArray("USERPACKAGE");
                        // A claimed mission without a document array leaves the previous list and
                        // visibility as they were.
                        if (userPackageArray == null)
                            return;
                        ly_task_list.removeAllViews();
                        for (int i = 0; i < userPackageArray.length(); i++) {
                            View view = LayoutInflater.from(TaskDetailActivity.this).inflate(R.layout.task_deteil_lv_layout,
                                    null);
                            ImageView states = (ImageView) view.findViewById(R.id.task_detail_states);   // 状态图片的id
                            TextView shipName = (TextView) view.findViewById(R.id.task_detail_name);       // 名称的id
                            Button startButton = (Button) view.findViewById(R.id.task_detail_start);       // 开始的id

                            JSONObject obj = null;
                            // This listener has no enclosing try, so the checked JSONArray.get is
                            // wrapped locally.
                            try {
                                obj = (JSONObject) userPackageArray.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String ACCOMPLISH_STATUS = obj.optString("DOC_ACCOMPLISH_STATUS");    //判断的状态
                            if (Integer.parseInt(ACCOMPLISH_STATUS) == 1){
                            }else if (Integer.parseInt(ACCOMPLISH_STATUS) == 0){
                                states.setImageDrawable(getResources().getDrawable(R.drawable.icon_task_detail_result_on));   //任务结果出现
                            }

                            final String docTitle = obj.optString("DOC_TITLE");   //标题名字
                            shipName.setText(docTitle);   //每一行的标题
                            final String missionType = obj.optString("MISSION_TYPE");
                            final int position = i;
                            startButton.setOnClickListener(new View.OnClickListener() {    //带词条的开始
                                @Override
                                public void onClick(View view) {
                                    // Records the tapped row for edit_entry_success, just as the
                                    // rows built by the other two list builders do.
                                    selectedPosition = position;
                                    if (missionType.equals("DOC_INFO_TEMPLATE")) {  //信息模板
                                        loadEditButtons(docTitle);

                                    } else if (missionType.equals("SUMMARY")) {     //开始下面的摘要
                                        Intent summaryIntent = new Intent(TaskDetailActivity.this, EditEntryActivity.class);
                                        summaryIntent.putExtra("doc", docTitle);
                                        summaryIntent.putExtra("type", 1);
                                        startActivity(summaryIntent);
                                    }

                                }
                            });
                            ly_task_list.addView(view);
                        }
                        btn_task_detail.setVisibility(View.GONE);
                        rlyTaskList.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };


    //刷新错误的
    private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A failed refresh only closes the dialog; no toast is shown and the screen keeps its
            // previous values.
            loadingDialog.dismiss();
        }
    };


    /**
     * 刷新任务状态
     */
    private void refreshTaskStatus() {
        // Repeats the signed detail request after a successful submit. Its listener updates only
        // the claimed package count, the user's commit count and the pass rate.
        RequestQueue requestQueue = VolleyUtils.getRequestQueue();
        loadingDialog = ProgressDialog2.createProgressDialog(TaskDetailActivity.this);
        loadingDialog.show();
        StringBuffer sb = new StringBuffer("http://api.wiki.example/missionDetail.do");
        sb.append("?version=");
        sb.append("1");
        sb.append("&userIden=");
        sb.append(AppInitProvider.userIdentity);
        sb.append("&missionIden=");
        sb.append(missionIden);
        String sign = AppUtils.md5(sb.toString() + "&privateKey=PRIVATE_KEY_PLACEHOLDER");
        sb.append("&sign=");
        sb.append(sign);
        ApiJsonObjectRequest request = new ApiJsonObjectRequest(Request.Method.GET,sb.toString(),null,refreshResponseListener
                ,refreshErrorListener);
        request.setTag(TAG);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> refreshResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            handleRefreshResponse(jsonObject);
        }
        public void handleRefreshResponse(JSONObject jsonObject){
            // Dismissed first so every path, including a non-success message, closes the dialog.
            loadingDialog.dismiss();
            if (jsonObject != null){
                String msg = jsonObject.optString("msg");
                if (msg.equals("success")){
                    JSONObject resource = jsonObject.optJSONObject("resource");
                    JSONObject mission = resource.optJSONObject("mission");
                    // The empty-count rule matches the first load: an absent APPLY_PACKAGE_COUNT
                    // is shown as "0".
                    String apply_package_count = mission.optString("APPLY_PACKAGE_COUNT");
                    //可能为空
                    if (TextUtils.isEmpty(apply_package_count)) {
                        tv_task_packknum.setText("0");
                    } else {
                        tv_task_packknum.setText(apply_package_count);
                    }
                    //已经申请礼包数量
                    String commitCount = resource.optString("COMMITCOUNT");
                    if (TextUtils.isEmpty(commitCount)) {
                        tv_task_body_package.setText("0");
                    } else {
                        tv_task_body_package.setText(commitCount);
                    }
                    //通过率
                    String rate = resource.optString("MYRATE");
                    if (TextUtils.isEmpty(commitCount)) {
                        tv_task_body_passrate.setText("0%");
                    } else {
                        if (rate.equals("暂无")){
                            tv_task_body_passrate.setText("0%");
                        }else {
                            tv_task_body_passrate.setText(rate);
                        }
                    }
                }
            }
        }
    };

    //刷新错误的
    private Response.ErrorListener refreshErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            loadingDialog.dismiss();
        }
    };

    /**
     * 任务提交
     */
    private void submitTask() {
        // Signed GET to the commit endpoint, built the same way as the detail query. No loading
        // dialog is shown for this request.
        StringBuffer sb = new StringBuffer("http://api.wiki.example/missionCommit.do");
        sb.append("?version=");
        sb.append("1");
        sb.append("&userIden=");
        sb.append(AppInitProvider.userIdentity);
        sb.append("&missionIden=");
        sb.append(missionIden);
        String sign = AppUtils.md5(sb.toString() + "&privateKey=PRIVATE_KEY_PLACEHOLDER");
        sb.append("&sign=");
        sb.append(sign);
        String requestUrl = sb.toString();
        StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                handleSubmitResponse(s);
            }
            public void handleSubmitResponse(String s){
                // An empty body counts as a failed submit and shows the submit-failure toast.
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToast("任务提交失败");
                    return;
                }
                JSONObject result = null;
                try {
                    result = new JSONObject(s);
                    String msg = result.optString("msg");
                    String msgResult = result.optString("result");
                    JSONObject resource = result.optJSONObject("resource");
                    // Success needs both msg "success" and a result of 1. Any other combination
                    // opens the failure dialog with the server's tip.
                    if (msg.equals("success") && Integer.parseInt(msgResult) == 1){
                        // The pass message and ranking message are joined and wrapped in the same
                        // minimal HTML page used for the description.
                        String passMsg =  resource.optString("passMsg") + resource.optString("rank_pk_msg");
                        String result_passMsg = "<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\"" +
                                " content=\"width=device-width,initial-scale=1,user-scalable=0\"></head><body>"
                                + passMsg + "</body></html>";
                        // After a successful submit the screen returns to the unclaimed state:
                        // rows are cleared and the claim button is shown.
                        ly_task_list.removeAllViews();
                        btn_task_detail.setVisibility(View.VISIBLE);
                        rlyTaskList.setVisibility(View.GONE);

                        // The dialog's start button claims the mission again through applyPackage,
                        // then closes the dialog.
                        final TaskResultDialog dialog = new TaskResultDialog(TaskDetailActivity.this,true,result_passMsg);
                        dialog.getStartButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                applyPackage();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        //刷新任务的信息
                        refreshTaskStatus();

                    }else {  //任务没有完成
                        String tip = resource.optString("tip");
                        // For an incomplete mission, the dialog's button only closes it.
                        final TaskResultDialog dialog = new TaskResultDialog(TaskDetailActivity.this,false,tip);
                        dialog.getStartButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast("任务提交失败");
            }
        });
        // Tagged with the activity object rather than TAG, so only cancelAll called with this
        // instance would match it.
        request.setTag(this);
        //获取到队列，提交请求
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * 放弃任务
     */
    private void giveUpTask() {
        // Signed GET to the drop endpoint. On success the list is cleared and the claim button
        // returns.
        StringBuffer sb = new StringBuffer("http://api.wiki.example/missionDrop.do");
        sb.append("?version=");
        sb.append("1");
        sb.append("&userIden=");
        sb.append(AppInitProvider.userIdentity);
        sb.append("&missionIden=");
        sb.append(missionIden);
        String sign = AppUtils.md5(sb.toString() + "&privateKey=PRIVATE_KEY_PLACEHOLDER");
        sb.append("&sign=");
        sb.append(sign);
        String requestUrl = sb.toString();
        StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                handleGiveUpResponse(s);
            }
            public void handleGiveUpResponse(String s){
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToast("任务放弃失败");
                    return;
                }
                JSONObject result = null;
                try {
                    result = new JSONObject(s);
                    // Unlike the other endpoints, "msg" is read as a boolean here. For example,
                    // {"msg":true,"result":1} counts as success; a missing key throws and lands in
                    // the catch.
                    boolean msg = result.getBoolean("msg");
                    int msgResult = result.getInt("result");
                    if (msgResult == 1  && msg == true){
                        ly_task_list.removeAllViews();
                        btn_task_detail.setVisibility(View.VISIBLE);
                        rlyTaskList.setVisibility(View.GONE);
                    }else {  //任务放弃失败
                        ToastUtils.showToast("任务放弃失败");
                    }
                } catch (JSONException e) {
                    // Parse errors give the same failure toast as a rejected drop, so the user
                    // always gets feedback.
                    e.printStackTrace();
                    ToastUtils.showToast("任务放弃失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast("任务放弃失败");
            }
        });
        request.setTag(this);
        //获取到队列，提交请求
        VolleyUtils.getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then this switch handles the ids registered in initView.
        super.onClick(v);
        switch (v.getId()){
            case R.id.img_takeup:
            case R.id.tv_takeup:
                // The current label decides the direction: "点击查看" expands and "收起" collapses. Any
                // other text leaves the section as it is.
                if (tv_takeup.getText().equals("点击查看")) {
                    tv_takeup.setText("收起");
                    img_takeup.setImageDrawable(getResources().getDrawable(R.drawable.icon_take_up));
                    webviewTaskDetail.setVisibility(View.VISIBLE);
                } else if (tv_takeup.getText().equals("收起")) {
                    tv_takeup.setText("点击查看");
                    img_takeup.setImageDrawable(getResources().getDrawable(R.drawable.icon_zhankai));
                    webviewTaskDetail.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_ranking_list:
                Intent ranking_list_intent = new Intent(TaskDetailActivity.this, RankingListActivity.class);
                // The mission id is passed under the lowercase key "missioniden".
                ranking_list_intent.putExtra("missioniden",missionIden);
                startActivity(ranking_list_intent);
                break;
            case R.id.btn_give_up_task_list:
                giveUpTask();
                break;
            case R.id.btn_submit_task_list:
                submitTask();
                break;
        }
    }

    /**
     * Holds one gift from GIFT_LIST, with the price already formatted for display.
     */
    class  GiftItem{
        String giftId;
        String picUrl;
        String giftName;
        String priceText;
    }

    /**
     * Maps an unbounded position range onto a finite fragment list by remainder, so the carousel
     * can keep advancing forward.
     */
    class GiftPagerAdapter extends FragmentPagerAdapter{

        List<TaskGiftListFragment> fragments;
        public GiftPagerAdapter(FragmentManager fm,List<TaskGiftListFragment> giftFragments) {
            super(fm);
            fragments = giftFragments;
        }

        @Override
        public int getCount() {
            // A single fragment gives a count of 1, so there is no endless scrolling. More than
            // one gives Integer.MAX_VALUE so the timer can advance indefinitely, and a null list
            // gives 0.
            if (fragments != null){
                if (fragments.size()==1){
                    return 1;
                }
                return Integer.MAX_VALUE;
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names fragments by this id, so positions with the same
            // remainder reuse one fragment instance. With 4 fragments, positions 1, 5 and 9 all
            // map to id 1.
            return position%fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Uses the same remainder as getItemId, so the id and the returned fragment always
            // agree.
            return fragments.get(position%fragments.size());
        }
    }

    private void setupGiftPager(List<GiftItem> gifts){
        // An empty list matches neither branch, so no adapter, timer or dot colouring is set up.
        if (gifts.size() == 1) {
            // Runs exactly once. A single gift gets one page, with no timer and no dot
            // highlighting.
            for (int i = 0; i < gifts.size(); i++) {
                GiftItem item = gifts.get(i);
                TaskGiftListFragment fragment = new TaskGiftListFragment();
                // Each fragment receives its gift's fields as arguments under these keys.
                Bundle bundle = new Bundle();
                bundle.putString("giftid", item.giftId);
                bundle.putString("imgpath", item.picUrl);
                bundle.putString("price", item.giftName);
                bundle.putString("marktname",item.priceText);
                fragment.setArguments(bundle);
                giftFragments.add(fragment);
            }
            pagerTaskGift.setAdapter(new TaskDetailActivity.GiftPagerAdapter(getSupportFragmentManager(), giftFragments));

        } else if (gifts.size() > 0) {
            // The whole gift list is repeated until there are at least four fragments: 2 gifts
            // give 4, 3 give 6, 4 give 4, 5 give 5. Fragment k shows gift k % gifts.size(), and
            // any three consecutive positions map to different ids. Because the fragment count is
            // a multiple of the gift count, position % dots still selects the right dot.
            while (giftFragments.size() < 4) {
                for (int i = 0; i < gifts.size(); i++) {
                    GiftItem item = gifts.get(i);
                    TaskGiftListFragment fragment = new TaskGiftListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("giftid", item.giftId);
                    bundle.putString("imgpath", item.picUrl);
                    bundle.putString("price", item.giftName);
                    bundle.putString("marktname",item.priceText);
                    fragment.setArguments(bundle);
                    giftFragments.add(fragment);
                }
            }
            pagerTaskGift.setAdapter(new TaskDetailActivity.GiftPagerAdapter(getSupportFragmentManager(), giftFragments));
            // With zero delay the first tick fires at once and moves the pager from 0 to 1; later
            // ticks follow every 5000 ms.
            giftTimer = new Timer();
            giftTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    pageSwitchHandler.sendMessage(msg);
                }
            }, 0, 5000);

            // The pager starts at position 0, so dot 0 is highlighted and the rest are dimmed to
            // match.
            for (int i = 0;i < indicatorViews.size();i++){
                if (i == 0){
                    indicatorViews.get(i).setBackgroundColor(Color.parseColor("#ffcccccc"));

                }else {
                    indicatorViews.get(i).setBackgroundColor(Color.parseColor("#ffeaeaea"));
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are stopped here so they do not keep updating views of a destroyed screen;
        // Timer.cancel drops the pending carousel task.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        if (giftTimer != null){
            giftTimer.cancel();
        }
        // The WebView is released and the EventBus registration from onCreate is undone.
        webviewTaskDetail.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * WebView可以后退时，返回WebView的上级页面，而不是直接退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView's own history if it has any; otherwise
        // the default handling runs.
        if (keyCode==KeyEvent.KEYCODE_BACK && webviewTaskDetail.canGoBack()) {
            webviewTaskDetail.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 倒计时间实现
     */
    class GiftCountDownTimer extends CountDownTimer {
        /**
         * The first argument is the total duration and the second the tick interval, both in
         * milliseconds, passed straight to CountDownTimer.
         */
        GiftCountDownTimer(long day, long hour) {
            super(day, hour);
        }

        /**
         * Splits the remaining milliseconds into days, hours, minutes and seconds. For example,
         * 90,061,000 ms gives s=90061, min=1501, hour=25, day=1, leaving hour 1, minute 1 and
         * second 1.
         */
        @Override
        public void onTick(long sss) {
            //sss 是ms为单位
            long s = sss / 1000;
            long min = s / 60;
            long hour = min / 60;
            long day = hour / 24;
            long yhour = hour % 24;
            long ymin = min % 60;
            long ss = s % 60;
            // Pads single-digit days with a leading zero, so 3 shows as "03". 100 or more days
            // show in full.
            if (day < 10) {
                tv_task_time_day.setText(String.valueOf("0" + day));
            } else {
                tv_task_time_day.setText(String.valueOf(day));
            }

            if (yhour < 10) {
                tv_task_time_hour.setText(String.valueOf("0" + yhour));
            } else {
                tv_task_time_hour.setText(String.valueOf(yhour));
            }

            //显示小时
            tv_task_time_hour.setText(String.format("%02d", yhour));
            //显示分钟
            tv_task_time_minute.setText(String.format("%02d", ymin));
            //显示秒
            tv_task_time_second.setText(String.format("%02d", ss));
        }

        @Override
        public void onFinish() {
            // When the time runs out, every field is reset to "00", since onTick may have stopped
            // with up to a second still shown.
            tv_task_time_day.setText("00");
            tv_task_time_hour.setText("00");
            tv_task_time_minute.setText("00");
            tv_task_time_second.setText("00");
        }
    }
}
