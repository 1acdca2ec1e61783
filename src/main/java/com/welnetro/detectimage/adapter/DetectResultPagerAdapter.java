/*
 * Pages through detection results, inflating one scrollable card per result. Each card is filled
 * from the result's image, title, category, summary, picture gallery and section menu. results and
 * cardViews are parallel lists kept the same length: addResult appends a null card slot,
 * instantiateItem fills it and destroyItem clears it again. As a result, getCardView returns null
 * for pages that are not currently alive. Most taps route through ARouter to the entry detail
 * screen with the result's doctitle; the gallery opens a picture browser instead.
 */
package com.welnetro.detectimage.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welnetro.base.util.AppUtils;
import com.welnetro.base.util.ImageLoader2;
import com.welnetro.base.util.Logger;
import com.welnetro.detectimage.R;
import com.welnetro.detectimage.bean.DetectResult;
import com.welnetro.detectimage.bean.Directory;
import com.welnetro.detectimage.view.MyGridLayoutManager;
import com.welnetro.detectimage.view.ReadMoreTextView;
import com.welnetro.detectimage.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DetectResultPagerAdapter extends PagerAdapter implements CardPagerSource{

    private List<DetectResult> results = new ArrayList<DetectResult>();

    private float elevation;

    /**
     * Index i holds the live CardView for page i, or null when that page is not instantiated.
     */
    private List<CardView> cardViews = new ArrayList<CardView>();

    public void addResult(DetectResult result){
        // Appending a placeholder with each result keeps the set(position, ...) call in
        // instantiateItem within bounds.
        cardViews.add(null);
        results.add(result);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    @Override
    public CardView getCardView(int position) {
        return cardViews.get(position);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false and then added explicitly, because this adapter itself
        // adds each page view to the container.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.detect_result_item_layout,container,false);
        container.addView(rootView);
        bindItem(results.get(position),rootView);
        CardView cardView = rootView.findViewById(R.id.cardView);
        // 0 means no card has been inflated yet; the first card's elevation becomes the base for
        // every later page and for getElevation.
        if(elevation == 0){
            elevation = cardView.getCardElevation();
        }
        // Reserves shadow room for up to four times the base, e.g. a base of 2 gives a maximum of
        // 8, so the elevation can be raised later within that limit.
        cardView.setMaxCardElevation(elevation*4);
        cardViews.set(position,cardView);
        return rootView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Clearing the slot stops getCardView from returning a view that has been removed from the
        // pager.
        cardViews.set(position,null);
    }

    private void bindItem(final DetectResult result, View rootView){
        //将scrollview 滑动至初始位置
        NestedScrollView scrollView = rootView.findViewById(R.id.scrollview);
        scrollView.smoothScrollTo(0,0);

        ImageView imageView = rootView.findViewById(R.id.iv_top_image);
        ImageView faceIv = rootView.findViewById(R.id.iv_top_face_image);
        // An empty category selects the plain entry image with its placeholder; any category
        // switches to the face image and face placeholder. The same test also shows or hides the
        // type label below.
        if(TextUtils.isEmpty(result.getCategory())){
            imageView.setVisibility(View.VISIBLE);
            faceIv.setVisibility(View.GONE);
            ImageLoader2.loadImageWithPlaceholder(rootView.getContext(),result.getImg_url(),imageView,R.drawable.default_entry_pic);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/app/EntryDetailActivity")
                            .withString("entry",result.getDoctitle()).navigation();
                }
            });
        }else {
            imageView.setVisibility(View.GONE);
            faceIv.setVisibility(View.VISIBLE);
            ImageLoader2.loadImageWithPlaceholder(rootView.getContext(),result.getImg_url(),faceIv,R.drawable.icon_detect_face_default);
            faceIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/app/EntryDetailActivity")
                            .withString("entry",result.getDoctitle()).navigation();
                }
            });
        }

        TextView tvName = rootView.findViewById(R.id.tv_name);
        if(result.getDoctitle() != null){
            String name;
            // Drops everything from the first '[' onward, e.g. "Oak[tree]" shows "Oak"; a title
            // that starts with '[' gives an empty name.
            if(result.getDoctitle().contains("[")){
                int position = result.getDoctitle().indexOf("[");
                name = result.getDoctitle().substring(0,position);
            }else {
                name = result.getDoctitle();
            }

            tvName.setText(name);
        }

        //分类信息
        TextView typeTextView = rootView.findViewById(R.id.tv_type);
        if(TextUtils.isEmpty(result.getCategory())){
            typeTextView.setVisibility(View.GONE);
        }else {
            typeTextView.setVisibility(View.VISIBLE);
            typeTextView.setText(result.getCategory());
        }

        ReadMoreTextView textView = rootView.findViewById(R.id.tv_digest);
        // Without a summary, the digest is hidden and the name becomes the tap target instead, so
        // the card still has a text link to the entry.
        if(TextUtils.isEmpty(result.getSummary())){
            textView.setVisibility(View.GONE);
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/app/EntryDetailActivity")
                            .withString("entry",result.getDoctitle()).navigation();
                }
            });
        }else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(result.getSummary());

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/app/EntryDetailActivity")
                            .withString("entry",result.getDoctitle()).navigation();
                }
            });
        }

        //是否有词条图集
        RelativeLayout wikiImageLayout = rootView.findViewById(R.id.rl_image);
        // The gallery needs at least three pictures because indices 0, 1 and 2 are each loaded;
        // with fewer, the whole row is hidden.
        if(result.getGrouppictures() != null && result.getGrouppictures().size() >=3){
            wikiImageLayout.setVisibility(View.VISIBLE);

            ImageView firstImage = rootView.findViewById(R.id.iv_first);
            ImageView secondImage = rootView.findViewById(R.id.iv_sec);
            ImageView thirdImage = rootView.findViewById(R.id.iv_third);

            ImageLoader2.loadImageWithPlaceholder(rootView.getContext(), result.getGrouppictures().get(0).getFirstphotourl(),firstImage);
            ImageLoader2.loadImageWithPlaceholder(rootView.getContext(), result.getGrouppictures().get(1).getFirstphotourl(),secondImage);
            Logger.logWiki("imageurl: " + result.getGrouppictures().get(0).getFirstphotourl() + "," + result.getGrouppictures().get(0).getTitle());

            // The third thumbnail goes straight through Glide so that a color filter in a5_black
            // can tint it, with the same placeholder and error image.
            Glide.with(rootView.getContext()).load(result.getGrouppictures().get(2).getFirstphotourl())
                    .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.ColorFilterTransformation(Glide.get(rootView.getContext()).getBitmapPool(),
                            rootView.getContext().getResources().getColor(R.color.a5_black))})
                    .placeholder(R.drawable.default_entry_pic)
                    .error(R.drawable.default_entry_pic).into(thirdImage);

            wikiImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the doctitle under the key doc, together with type set to 1.
                    ARouter.getInstance().build("/app/BrowserPicActivity").withString("doc",result.getDoctitle()).withInt("type",1).navigation();
                }
            });
        }else {
            wikiImageLayout.setVisibility(View.GONE);
        }

        //目录
        List<Directory> directoryList = result.getOnemenus();
        // A null or empty menu list leaves the directory RecyclerView as inflated, with no adapter
        // or layout manager.
        if(directoryList != null && directoryList.size() > 0){
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_directory);

            // A three-column grid; the decoration below adds 7dp spacing and is added only once,
            // because each bind works on a newly inflated view.
            MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(rootView.getContext(),3);
            recyclerView.setLayoutManager(gridLayoutManager);

            DirectoryAdapter directoryAdapter = new DirectoryAdapter(R.layout.rv_directory_item_layout,directoryList);

            recyclerView.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(recyclerView.getContext(),7)));

            recyclerView.setAdapter(directoryAdapter);
            // Nested scrolling is turned off so the grid scrolls with the outer NestedScrollView
            // rather than on its own.
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.SimpleClickListener(){
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    // The clicked menu's key, not its adapter position i, is sent as index
                    // alongside the doctitle.
                    int index = result.getOnemenus().get(i).getKey();
                    ARouter.getInstance().build("/app/EntryDetailActivity")
                            .withString("entry",result.getDoctitle()).withInt("index",index).navigation();
                }

                // The remaining callbacks are left empty, so only taps on whole items navigate.
                @Override
                public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                }

                @Override
                public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                }

                @Override
                public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                }
            });
        }


    }
}
