/*
 * Task hall screen: six tab labels sit in a horizontal strip above a ViewPager of six TaskFragment
 * pages, and each page gets its own "taskid" argument. Tapping a label moves the pager to that
 * label's index. Every page selection, by tap or swipe, highlights the matching label and pages
 * the strip left or right. Label order in textViews, fragment order in fragments and the indices
 * in onClick must agree, because page i is paired with label i only by position.
 */
package com.welnetro.wiki.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.wiki.fragment.TaskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务大厅页面
 */

public class TaskActivity extends BaseActivity {

    @BindView(R.id.tv_all_task)
    TextView tvAllTask;
    @BindView(R.id.tv_introudce_task)
    TextView tvIntroudceTask;
    @BindView(R.id.tv_advanced_task)
    TextView tvAdvancedTask;
    @BindView(R.id.tv_high_reward)
    TextView tvHighReward;
    @BindView(R.id.tv_activity_task)
    TextView tvActivityTask;
    @BindView(R.id.tv_school_task)
    TextView tvSchoolTask;
    @BindView(R.id.horizontalscrollview)
    HorizontalScrollView horizontalscrollview;
    @BindView(R.id.pager_task_list)
    ViewPager pager_task;
    @BindView(R.id.iv_title_left)
    ImageView iv_title_left;


    /**
     * Labels in page order: when page i is selected, index i turns #ff5500 and the rest turn
     * #333333.
     */
    private List<TextView> textViews = new ArrayList<TextView>();
    private List<TaskFragment> fragments = new ArrayList<TaskFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // Must run before initViews, which dereferences the fields this binding fills.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // The activity itself handles all seven clicks in onClick. The back arrow iv_title_left
        // has no case there and is left to super.onClick.
        tvAllTask.setOnClickListener(this);
        tvIntroudceTask.setOnClickListener(this);
        tvAdvancedTask.setOnClickListener(this);
        tvHighReward.setOnClickListener(this);
        tvActivityTask.setOnClickListener(this);
        tvSchoolTask.setOnClickListener(this);
        iv_title_left.setOnClickListener(this);

        textViews.add(tvAllTask);
        textViews.add(tvIntroudceTask);
        textViews.add(tvAdvancedTask);
        textViews.add(tvHighReward);
        textViews.add(tvActivityTask);
        textViews.add(tvSchoolTask);
        // Pages get taskid -1, 2, 1, 3, 4, 5 in that order. So the second label (index 1) shows
        // taskid 2 and the third shows taskid 1: the pager index is not the taskid.
        TaskFragment taskFragment = new TaskFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("taskid",-1);
        taskFragment.setArguments(bundle);
        fragments.add(taskFragment);
        taskFragment = new TaskFragment();
        bundle = new Bundle();
        bundle.putInt("taskid",2);
        taskFragment.setArguments(bundle);
        fragments.add(taskFragment);
        taskFragment = new TaskFragment();
        bundle = new Bundle();
        bundle.putInt("taskid",1);
        taskFragment.setArguments(bundle);
        fragments.add(taskFragment);
        taskFragment = new TaskFragment();
        bundle = new Bundle();
        bundle.putInt("taskid",3);
        taskFragment.setArguments(bundle);
        fragments.add(taskFragment);
        taskFragment = new TaskFragment();
        bundle = new Bundle();
        bundle.putInt("taskid",4);
        taskFragment.setArguments(bundle);
        fragments.add(taskFragment);
        taskFragment = new TaskFragment();
        bundle = new Bundle();
        bundle.putInt("taskid",5);
        taskFragment.setArguments(bundle);
        fragments.add(taskFragment);
        // The adapter keeps a reference to this same list, so the list must be complete before the
        // pager asks for pages.
        pager_task.setAdapter(new TaskPagerAdapter(getSupportFragmentManager(),fragments));
        pager_task.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 4 or 5 pages the label strip right, to bring the last two labels
                // into view; pages 0 to 3 page it back left.
                if (position > 3) {
                    horizontalscrollview.pageScroll(View.FOCUS_RIGHT);
                } else {
                    horizontalscrollview.pageScroll(View.FOCUS_LEFT);
                }
                // Recolors every label on each selection, so only the label at the selected index
                // stays highlighted.
                for (int i = 0; i < textViews.size(); i++) {
                    if (i == position) {
                        textViews.get(i).setTextColor(Color.parseColor("#ff5500"));
                    } else {
                        textViews.get(i).setTextColor(Color.parseColor("#333333"));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each label id maps to the index of its place in textViews. If the page changes,
        // setCurrentItem triggers onPageSelected, which does the highlighting.
        switch (v.getId()){
            case R.id.tv_all_task:
                pager_task.setCurrentItem(0);
                break;
            case R.id.tv_introudce_task:
                pager_task.setCurrentItem(1);
                break;
            case R.id.tv_advanced_task:
                pager_task.setCurrentItem(2);
                break;
            case R.id.tv_high_reward:
                pager_task.setCurrentItem(3);
                break;
            case R.id.tv_activity_task:
                pager_task.setCurrentItem(4);
                break;
            case R.id.tv_school_task:
                pager_task.setCurrentItem(5);
                break;
        }
    }

    /**
     * Serves pages from the activity's fragments list by position; FragmentPagerAdapter keeps each
     * created fragment in the FragmentManager.
     */
    class TaskPagerAdapter extends FragmentPagerAdapter {
        List<TaskFragment> fragments;

        public TaskPagerAdapter(FragmentManager fm, List<TaskFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            if (fragments != null) return fragments.size();
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so the index stays in range.
            return fragments.get(position);
        }
    }

}
