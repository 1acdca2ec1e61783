/*
 * Shows one gift reward. It reads giftid, imgpath, price and marktname from the fragment
 * arguments, loads the image with Glide and sets the price and market texts. Clicking the exchange
 * view opens ShopGoodsDetailActivity with the gift id under the extra key gift_id. All setup is
 * skipped when the base class reports a reused view.
 */
package com.welnetro.wiki.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseFragment;
import com.welnetro.wiki.activity.ShopGoodsDetailActivity;

public class TaskGiftListFragment extends BaseFragment {
    @Override
    public void initView(Bundle savedInstanceState) {
        if(viewReused)
            return;
        ImageView imageView = (ImageView) findView(R.id.task_gift_list_img);
        TextView baike = (TextView) findView(R.id.task_gift_list_baike);
        TextView market = (TextView) findView(R.id.task_gift_list_market);
        TextView exchange = (TextView) findView(R.id.task_gift_list_exchange);
        // giftid is final so the click listener can capture it; getArguments must be non-null for
        // any of these reads.
        final String giftid = getArguments().getString("giftid");
        String imgpath = getArguments().getString("imgpath");
        String price = getArguments().getString("price");
        String marktname = getArguments().getString("marktname");
        Glide.with(getContext()).load(imgpath).placeholder(com.welnetro.fm.R.drawable.icon_head).error(com.welnetro.fm.R.drawable.icon_head).dontAnimate().into(imageView);
        baike.setText(price);
        market.setText(marktname);
        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ShopGoodsDetailActivity.class);
                intent.putExtra("gift_id", giftid);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_gift_list_fragmen_layout;
    }
}
