/*
 * Shows either browse history (flag 1) or the local collection (any other flag) as a vertical
 * swipeable list read from the matching DAO. It loads 20 entries first, then 10 more each time
 * scrolling stops on the last item, until a page comes back empty. The entries list is passed to
 * RecentEntryAdapter. Paging, clearing and EventBus events then change that list in place and call
 * notifyDataSetChanged. EventBus registration happens in initView and is undone in onDestroy.
 * Clearing goes through a ConfirmDialog that deletes every row of the chosen table and empties the
 * list.
 */
package com.welnetro.wiki.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.util.Attributes;
import com.google.zxing.R;
import com.welnetro.base.base.BaseFragment;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.view.ConfirmDialog;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.adapter.RecentEntryAdapter;
import com.welnetro.wiki.bean.Entry;
import com.welnetro.wiki.db.dao.BrowseDao;
import com.welnetro.wiki.db.dao.CollectionDao;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CollectionFragment extends BaseFragment implements View.OnClickListener {

  private List<Entry> entries = new ArrayList<>();
  private RecyclerView recyclerView;
  private RecyclerView.Adapter adapter;
  private TextView titleText;
  @BindView(com.welnetro.fm.R.id.iv_empty)
  ImageView ivEmpty;
  @BindView(com.welnetro.baike3g.R.id.ll_empty)
  LinearLayout llEmpty;
  private BrowseDao browseDao;
  private CollectionDao collectionDao;
  private TextView emptyText;
  /**
   * Set once a page comes back empty. After that, scroll events do nothing for the rest of this
   * fragment's life.
   */
  private boolean reachedEnd;
  /**
   * 1 selects browse history and any other value the collection. It stays 0 when no arguments are
   * given.
   */
  private int flag;
  ConfirmDialog confirmDialog;

  @Override
  public int getLayoutId() {
    return com.welnetro.baike3g.R.layout.fragment_collection;
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    // Must run before ivEmpty is touched below, since Butter Knife fills that field.
    ButterKnife.bind(this, rootView);
    if(getArguments() != null){
      flag = getArguments().getInt("flag");
    }
    // Needed for the @Subscriber methods to receive events, and balanced by unregister in
    // onDestroy.
    EventBus.getDefault().register(this);
    titleText = (TextView) findView(R.id.tv_title);
    emptyText = (TextView) findView(com.welnetro.fm.R.id.tv_empty);
    browseDao = AppInitProvider.database.browseDao();
    collectionDao = AppInitProvider.database.collectionDao();
    ImageView ivBack = (ImageView) findView(com.welnetro.lore.R.id.iv_back);
    ivBack.setVisibility(View.VISIBLE);
    ivBack.setOnClickListener(this);
    if(flag == 1){
      titleText.setText("浏览历史");
      entries = browseDao.query(0, 20);

    }else{
      titleText.setText("本地收藏");
      entries = collectionDao.query(0, 20);
    }
    // The empty state is decided only from the first page. EventBus updates hide it again when an
    // entry arrives.
    if(entries.size() == 0){
      ivEmpty.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.VISIBLE);
      if(flag == 1){
        emptyText.setText("暂无浏览历史");
      }else{
        emptyText.setText("暂无收藏记录");
      }
    }
    Logger.logInfo(pageName, "entries:" + entries.size());
    recyclerView = (RecyclerView) findView(R.id.recyclerview);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    adapter = new RecentEntryAdapter(getActivity(), recyclerView, entries, flag);
    ((RecentEntryAdapter) adapter).setMode(Attributes.Mode.Single);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(scrollListener);
    TextView tvClear = (TextView) findView(R.id.tv_clear);
    tvClear.setOnClickListener(this);

  }

  /**
   * Built once and kept in confirmDialog. onClick reuses it and replaces its message after show()
   * to match the current flag.
   */
  private void showClearDialog() {
    confirmDialog = new ConfirmDialog(getActivity(), "是否确认退出该页面?", "确定", "取消");
    confirmDialog.setCancelable(true);
    confirmDialog.setOkListener(new ConfirmDialog.OkListener() {
      @Override
      public void onOkClick() {
        if(flag == 1){
          emptyText.setText("暂无浏览历史");
          browseDao.deleteAll();
        }else{
          emptyText.setText("暂无收藏记录");
          collectionDao.deleteAll();
        }
        emptyText.setVisibility(View.VISIBLE);
        ivEmpty.setVisibility(View.VISIBLE);
        // The database rows are deleted first, then the in-memory list is cleared so the adapter
        // shows nothing.
        entries.clear();
        adapter.notifyDataSetChanged();
      }
    });
  }

  RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      if(reachedEnd){
        return;
      }
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      // Load the next page once scrolling stops on the last item
      if (newState == RecyclerView.SCROLL_STATE_IDLE &&
          layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1){
        List<Entry> list = null;
        if(flag == 1){
          titleText.setText("浏览历史");
          // Using entries.size() as the offset makes each page start right after the rows already
          // loaded.
          list = browseDao.query(entries.size(), 10);
          Logger.logInfo(pageName, "browses:" + list.size());
          // An empty page ends paging for good: a toast is shown, reachedEnd is set, and no
          // refresh happens.
          if(list == null || list.size() == 0){
            ToastUtils.showToast("没有更多浏览记录了");
            reachedEnd = true;
            return;
          }else{
            entries.addAll(list);
          }

        }else{
          titleText.setText("本地收藏");
          list = collectionDao.query(entries.size(), 10);
          if(list == null || list.size() == 0){
            ToastUtils.showToast("没有更多收藏记录了");
            reachedEnd = true;
            return;
          }else{
            entries.addAll(list);
          }
        }
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
    }
  };



  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case com.welnetro.lore.R.id.iv_back:
        getActivity().finish();
        break;
      case R.id.tv_clear:
        // With nothing listed, only a toast is shown and the dialog is never opened.
        if(entries.size() == 0){
          if(flag == 1){
            ToastUtils.showToast("暂无浏览历史");
          }else{
            ToastUtils.showToast("暂无收藏记录");
          }
          return;
        }
        if(confirmDialog == null){
          showClearDialog();
        }
        confirmDialog.show();
        if(flag == 1){
          confirmDialog.setMessage("是否清空浏览历史");
        }else{
          confirmDialog.setMessage("是否清空收藏列表?");
        }
        break;
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

  }

  @Subscriber(tag = "updatecollection")
  private void updateCollection(Entry entry){
    // Only collection mode with flag exactly 0 accepts this event, and the entry is appended at
    // the end of the list.
    if(flag == 0 && entries != null){
      emptyText.setVisibility(View.GONE);
      ivEmpty.setVisibility(View.GONE);
      entries.add(entry);
      adapter.notifyDataSetChanged();
    }
  }

  @Subscriber(tag = "updatebrowse")
  private void updateBrowse(Entry entry){
    if(flag == 1 && entries != null){
      emptyText.setVisibility(View.GONE);
      ivEmpty.setVisibility(View.GONE);
      // Removing an equal entry first and then inserting at index 0 moves a revisited entry to the
      // top instead of listing it twice.
      entries.remove(entry);
      entries.add(0, entry);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
}
