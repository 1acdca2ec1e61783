/*
 * Shows a leaderboard of users for one mission. loadRanking builds a query from the stored user
 * identity and the "missioniden" extra, signs it with an MD5 hash and sends it with Volley.
 * rankListener parses the returned RANK array into RankInfo objects, sorts them by rank and shows
 * up to ten through RankAdapter, or shows the empty view instead. The loading dialog is shown
 * before the request and dismissed by either listener.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.ApiJsonObjectRequest;
import com.welnetro.base.util.AppUtils;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.AppInitProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingListActivity extends BaseActivity {
    /**
     * Filled only by rankListener and read by RankAdapter. One response per screen means it is
     * filled once.
     */
    private List<RankInfo> rankList = new ArrayList<>();
    private ProgressDialog2 loadingDialog;
    @BindView(R.id.lv_baike_task)
    ListView listView;

    @BindView(R.id.iv_title_left)
    ImageView iv_title_left;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.text_right)
    TextView text_right;

    @BindView(R.id.task_fragment_empty_view)
    View task_fragment_empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        ButterKnife.bind(this);

        loadRanking();
    }

    private void loadRanking() {
        // The activity itself handles clicks on the left title icon.
        iv_title_left.setOnClickListener(this);
        tv_title.setText("用户排行榜");

        text_right.setVisibility(View.GONE);

        Intent intent = getIntent();
        // userIden comes from a static field set elsewhere. missionIden is null if the extra is
        // missing, and StringBuffer.append then writes the text "null" into the query.
        String userIden = AppInitProvider.userIdentity;
        String missionIden = intent.getStringExtra("missioniden");

        RequestQueue requestQueue = VolleyUtils.getRequestQueue();
        loadingDialog = ProgressDialog2.createProgressDialog(RankingListActivity.this);
        loadingDialog.show();

        StringBuffer buffer = new StringBuffer("http://api.wikiservice.example/missionUserRank.do");
        buffer.append("?version=");
        buffer.append(1);
        buffer.append("&userIden=");
        buffer.append(userIden);
        buffer.append("&missionIden=");
        buffer.append(missionIden);
        Logger.logInfo(TAG, "buffer:" + buffer.toString());
        // the request is signed with an MD5 over the query and the private key
        String sign = AppUtils.md5(buffer.toString() + "&privateKey=YOUR_PRIVATE_KEY");
        Logger.logInfo(TAG, "sign:" + sign);
        String url = buffer.append("&sign=").append(sign).toString();
        ApiJsonObjectRequest heightReq = new ApiJsonObjectRequest(Request.Method.GET, url, null,
                rankListener, errorListener);
        heightReq.setTag(TAG);
        requestQueue.add(heightReq);
    }

    private Response.Listener<JSONObject> rankListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            handleResponse(response);
        }

        public void handleResponse(JSONObject response) {
            // Dismissed on any response, before checking whether it succeeded.
            loadingDialog.dismiss();

            if (response != null) {
                String content = response.optString("msg");

                // optString never returns null, so equals cannot throw here. Any msg other than
                // "success" leaves the list and both views untouched.
                if (content.equals("success")) {
                    JSONObject jsonObject = response.optJSONObject("resource");

                    try {
                        // getInt and getString throw JSONException when a field is missing. The
                        // catch then shows the empty view, but items parsed before the failure
                        // stay in rankList with no adapter set.
                        JSONArray jsonArray = jsonObject.getJSONArray("RANK");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            RankInfo rankInfo = new RankInfo();
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            rankInfo.successCount = object.getInt("USER_SUCCESS_COUNT");
                            rankInfo.nickName = object.getString("USER_NICK");
                            rankInfo.successRate = object.getInt("USER_SUCCESS_RATE");
                            rankInfo.rank = object.getInt("RANK");
                            rankList.add(rankInfo);
                        }

                        // Sorts by rank in ascending order. The else branch always yields 0
                        // because the ranks are equal there. Ranks 3, 1, 2 become 1, 2, 3, and
                        // because Collections.sort is stable, equal ranks keep their server order.
                        Comparator comparator = new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareRank((RankInfo) lhs, (RankInfo) rhs);
                            }

                            public int compareRank(RankInfo r1, RankInfo r2) {
                                if (r1.getRank() != r2.getRank()) {
                                    return (r1.getRank() - r2.getRank());
                                } else {
                                    return (r2.getRank() - r1.getRank());
                                }
                            }
                        };
                        Collections.sort(rankList, comparator);

                        // The adapter is only created when there is data. Otherwise the list view
                        // is hidden in favour of the empty view.
                        if (!rankList.isEmpty()) {
                            listView.setAdapter(new RankAdapter());
                            task_fragment_empty_view.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            task_fragment_empty_view.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listView.setVisibility(View.GONE);
                        task_fragment_empty_view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Only closes the dialog; the list and empty view stay as they were laid out.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
        }
    };

    /**
     * One parsed leaderboard row. successRate is shown with a percent sign appended.
     */
    class RankInfo {
        int rank;
        String nickName;
        int successCount;
        int successRate;

        public int getRank() {
            return this.rank;
        }
    }

    class RankAdapter extends BaseAdapter {

        /**
         * For example, 4 entries give a count of 4 and 25 entries give 10.
         */
        @Override
        public int getCount() {
            // at most the top ten are shown
            if (rankList.size() < 10) {
                return rankList.size();
            } else {
                return 10;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the RankInfo object, so callers must index rankList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so views are looked up once per inflated row and cached in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(RankingListActivity.this).inflate(
                        R.layout.layout_ranking_list, null);
                holder.rankImage = (ImageView) convertView.findViewById(R.id.img_rank);
                holder.rankNumber = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_rank_name);
                holder.passNumView = (TextView) convertView.findViewById(R.id.tv_rank_passnum);
                holder.passRateView = (TextView) convertView.findViewById(R.id.tv_rank_passrate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first three positions show a medal image and hide the number. Because a recycled
            // row may come from either kind of position, every branch sets both visibilities.
            if (position == 0) {
                holder.rankNumber.setVisibility(View.GONE);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_ranking_list_number_one));
            }
            if (position == 1) {
                holder.rankNumber.setVisibility(View.GONE);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_ranking_list_number_two));
            }
            if (position == 2) {
                holder.rankNumber.setVisibility(View.GONE);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_ranking_list_number_three));
            }
            if (position > 2) {
                holder.rankImage.setVisibility(View.GONE);
                holder.rankNumber.setVisibility(View.VISIBLE);
            }
            if (position < rankList.size()) {
                // The displayed number is position + 1 after sorting, not the server's RANK value.
                holder.rankNumber.setText(String.valueOf(position + 1));
                holder.nameView.setText(rankList.get(position).nickName);
                holder.passNumView.setText(String.valueOf(rankList.get(position).successCount));
                holder.passRateView.setText(rankList.get(position).successRate + "%");
            }

            return convertView;
        }

        class ViewHolder {
            ImageView rankImage;
            TextView rankNumber;
            TextView nameView;
            TextView passNumView;
            TextView passRateView;
        }

    }
}
