package com.welnetro.wiki.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 广告详情页：在应用内网页中打开广告链接（extra "url"），标题随网页标题更新。
 */
@Route(path = "/app/AdDetailActivity")
public class AdDetailActivity extends SimpleWebViewActivity {
}
