/*
 * Shows the screen that follows a submitted edit to an entry, with a message naming the entry, a
 * finish button, a link to the user's entries and a share button. onCreate reads the entry's
 * title, image, summary and type from the intent, then asks the server for a list of document
 * titles for that entry. A progress dialog blocks the screen until that answer or an error
 * arrives. Each title is fed into the barrage view from a background thread, one every 500 ms, and
 * the row holding them is hidden when nothing usable comes back. Sharing opens a share window, and
 * the chosen platform is passed with the stored title, summary and image to the share screen.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.service.ShareService;
import com.welnetro.base.service.share.ShareCallback;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.view.BarrageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three buttons use this class's onClick. The bound fields below are filled by
 * ButterKnife.bind in onCreate and are null before that call.
 */
public class AddLinkResultActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.btn_check_word)
    Button btnCheckWord;

    @BindView(R.id.btn_share_friend)
    TextView btnShareFriend;

    @BindView(R.id.rly_btn_guess)
    LinearLayout rly_btn_guess;

    @BindView(R.id.barrageview)
    BarrageView barrageView;
    @BindView(R.id.tv_intrduce)
    TextView tvIntrduce;
    /**
     * These hold the entry data from the launching intent. When sharing with type 1, the summary
     * request can replace summary and imageUrl, and both are read only when a share platform is
     * chosen.
     */
    String title;
    String imageUrl;
    String summary;
    /**
     * onCreate reads this with a default of 3 when the extra is missing. Only the value 1 makes
     * sharing fetch a fresh summary first.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_link_result);
        // Binding must come before setClickListeners and loadCategory, because both use the bound
        // views.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        imageUrl = intent.getStringExtra("imgpath");
        summary = intent.getStringExtra("content");
        type = intent.getIntExtra("type", 3);

        setClickListeners();
        loadCategory();

    }

    private void setClickListeners() {
        tvFinish.setOnClickListener(this);
        btnCheckWord.setOnClickListener(this);
        btnShareFriend.setOnClickListener(this);
        tvIntrduce.setText("你编辑的" + title + "已提交审核,\n 成千上万的读者会因为您的贡献而受益匪浅!");



    }


    /**
     * Fetches the title list and drives the barrage. The dialog cannot be cancelled, so the user
     * waits until a listener dismisses it, and both the success and the error path dismiss it
     * first.
     */
    private void loadCategory() {
        final ProgressDialog2 progressDialog = ProgressDialog2.createProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The title is URL-encoded for the query, and the user id is appended in the form
        // AppInitProvider supplies.
        String url = "http://api.wiki-service.example/app/getcategory.do?docTitle=" + Uri.encode(title) + "&userIdEn=" + AppInitProvider.getEncodedUserIden();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        // An empty body hides the barrage row and skips parsing.
                        if (TextUtils.isEmpty(response)) {

                            rly_btn_guess.setVisibility(View.GONE);
                            return;
                        }

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // getBoolean throws when the key is missing or is not a boolean, and
                            // that lands in the outer catch. When success is false nothing
                            // changes, so the row stays visible.
                            Boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONObject obj = jsonObject.optJSONObject("obj");
                                if (obj == null) {
                                    rly_btn_guess.setVisibility(View.GONE);
                                } else {

                                    // A missing or empty doclist hides the row, so the thread
                                    // starts only when there is at least one title.
                                    final JSONArray array = obj.optJSONArray("doclist");
                                    if (array==null  || array.length() == 0)
                                    {
                                        rly_btn_guess.setVisibility(View.GONE);
                                        return;
                                    }
                                    // The loop runs off the main thread so it can sleep between
                                    // items, and it posts each view change back with
                                    // runOnUiThread.
                                    Thread myThread= new Thread(new Runnable()//实现多线程代码
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Items are posted 500 ms apart, so a list of 10
                                            // titles takes about 5 seconds to finish posting.
                                            for(int i=0;i<array.length();i++)
                                            {
                                                final int index = i;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            // Every item gets the same finish listener, so each
                                                            // item's callback starts a replay of the whole list.
                                                            barrageView.addBarrage(AddLinkResultActivity.this, (String) array.get(index), new BarrageView.OnFinishListener() {
                                                                @Override
                                                                public void onFinish() {

                                                                    // show the list once more when the barrage view calls back
                                                                    showBarrages(array);
                                                                }
                                                            });
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                try
                                                {
                                                    // An interrupt is only printed, and the loop goes on
                                                    // to the next item without that pause.
                                                    Thread.sleep(500);
                                                }
                                                catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                    }
                                    );
                                    myThread.start();




                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // A network or server error hides the row, the same as an empty answer.
                        rly_btn_guess.setVisibility(View.GONE);
                    }
                });
        // The tag lets the queue cancel this request through cancelAll with the same tag.
        request.setTag(TAG);
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * Replays the titles with the same 500 ms spacing as loadCategory. The finish listener here is
     * empty, so these replays do not start further rounds.
     */
    private void showBarrages(final JSONArray array) {

        Thread myThread1=new Thread(new Runnable()//实现多线程代码
        {
            @Override
            public void run()
            {
                for(int i=0;i<array.length();i++)
                {
                    final int index = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                barrageView.addBarrage(AddLinkResultActivity.this, (String) array.get(index), new BarrageView.OnFinishListener() {
                                    @Override
                                    public void onFinish() {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        );
        myThread1.start();


    }

    @Override
    public void onClick(View v) {


        // BaseActivity sees the click before the switch handles the ids registered in
        // setClickListeners.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_finish:
                finish();
                // This is called right after finish, so the closing animation replaces the default
                // exit transition.
                overridePendingTransition(0, R.anim.activity_close);
                break;
            case R.id.btn_check_word:
                Intent intent = new Intent(AddLinkResultActivity.this, MyEntriesActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_share_friend:


                // For type 1 the summary and first image are requested again. The request runs
                // asynchronously, and the share window below opens without waiting for it.
                if (type == 1) {
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                            "http://api.wiki-service.example/commonApi.do?Action=getValidateDocSummary&type=92&from=hdapp&dataType=json&doc_title=" + Uri.encode(title), (JSONObject) null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    handleSummary(response);
                                }

                                private void handleSummary(JSONObject response) {
                                    if (response == null) {
                                        return;
                                    }
                                    try {
                                        // Both fields are overwritten when the answer arrives. If
                                        // summary is present but firstimg is missing, summary is
                                        // already updated by the time the exception is thrown.
                                        summary = response.getString("summary");
                                        imageUrl = response.getString("firstimg");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtils.showToast("请求失败");
                        }

                    }
                    );

                    // Here this refers to the activity, so this request is tagged with the
                    // activity instance rather than TAG.
                    jsonObjectRequest.setTag(this);
                    VolleyUtils.getRequestQueue().add(jsonObjectRequest);

                }

                // ARouter looks up the share service by its route path, and the result is cast to
                // ShareService.
                ShareService service = (ShareService) ARouter.getInstance().build("/share/ShareService").navigation();

                // The window is anchored at the bottom of the rly view.
                service.createShareWindow(this, 4, new ShareCallback() {
                    @Override
                    public void onPlatformSelected(int platform) {


                        // The values are read when a platform is picked, so a summary answer that
                        // has already arrived is what gets shared. The platform index is passed on
                        // as position.
                        ARouter.getInstance().build("/share/ShareActionActivity")
                                .withString("title", "我参与编辑了" + title + ",快来围观")
                                .withString("content", summary)
                                .withString("target_url", "http://www.wiki-portal.example/gwiki/" + title)
                                .withString("image_url", imageUrl)
                                .withInt("position", platform)
                                .navigation(AddLinkResultActivity.this);

                    }
                }).showAtLocation((View) findViewById(R.id.rly), Gravity.BOTTOM, 0, 0);

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same close animation as the finish button.
        overridePendingTransition(0, R.anim.activity_close);
    }


}
