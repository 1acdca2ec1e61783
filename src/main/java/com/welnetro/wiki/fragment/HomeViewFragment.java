/*
 * Hosts the app's home page in a WebView and turns taps on links into native screens instead of
 * in-page navigation. initView wires everything in order: the views are bound, then the
 * pull-to-refresh and scroll listeners, the WebView settings, the ad buttons and the link router
 * are set up, and only then does the first load start. shouldOverrideUrlLoading matches the URL
 * against a fixed chain of prefixes and always returns true, so the WebView itself never follows a
 * link. onPageFinished ends the refresh animation and shows or hides the floating ad, whose margin
 * the scroll listener and adMarginRunnable also share through the handler.
 */
package com.welnetro.wiki.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseFragment;
import com.welnetro.base.base.MainBaseActivity;
import com.welnetro.base.util.ActivityUtils;
import com.welnetro.base.util.Logger;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.wiki.activity.AdDetailActivity;
import com.welnetro.wiki.activity.BrowserPicActivity;
import com.welnetro.wiki.activity.HistoryTodayActivity;
import com.welnetro.wiki.activity.JieMiListActivity;
import com.welnetro.wiki.activity.MainActivity;
import com.welnetro.wiki.activity.PlusMoreActivity;
import com.welnetro.wiki.activity.WebviewActivity;
import com.welnetro.wiki.util.CommonUtils;
import com.welnetro.wiki.view.ProgressWebView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import kotlin.Pair;

/**
 * Relies on the host activity being a MainBaseActivity, and in onPageFinished a MainActivity,
 * because both are cast without a check.
 */
public class HomeViewFragment extends BaseFragment{
    @BindView(R.id.fl_title)
    FrameLayout flTitle;
    @BindView(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.home_web_view)
    ProgressWebView homeWebView;
    private RelativeLayout adLayout;
    /**
     * Created on the thread that builds the fragment, so adMarginRunnable runs on that thread's
     * looper; the scroll listener posts to it and cancels through it.
     */
    private Handler handler = new Handler();

    @Override
    public View getFitsSystemView() {
        return flTitle;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView(Bundle savedInstanceState) {
        // Must run before any listener below touches smartRefreshLayout or homeWebView, which stay
        // null until bound.
        ButterKnife.bind(this,rootView);

        adLayout = (RelativeLayout) findView(R.id.rl_ad);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // When offline the refresh is ended as failed at once; otherwise reload() leads to
                // onPageFinished, which calls finishRefresh.
                if (!CommonUtils.isNetworkAvailable()) {
                    smartRefreshLayout.finishRefresh(false);
                    ToastUtils.showToastResId(R.string.check_network);
                    return;
                }
                homeWebView.reload();
            }
        });
        homeWebView.setOnScrollListener(new ProgressWebView.ScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                if(getActivity()==null || ActivityUtils.isActivityDestroyed(getActivity())){
                    return;
                }
                // Slide the ad aside while scrolling; it comes back 500 ms later
                handler.removeCallbacks(adMarginRunnable);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
                lp.setMargins(0,0, CommonUtils.dpToPx(getActivity(),-40), 0);
                adLayout.setLayoutParams(lp);
                handler.postDelayed(adMarginRunnable,500);
            }
        });

        WebSettings settings = homeWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The cache mode is chosen once, from the network state at creation; it does not change if
        // connectivity changes later while the fragment lives.
        if(CommonUtils.isNetworkAvailable()){
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }else{
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);
        //设置 缓存模式
        String cacheDir = getActivity().getFilesDir().getAbsolutePath() + "/webcache";
        settings.setDatabasePath(cacheDir);
        settings.setAppCachePath(cacheDir);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        findView(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the ad only until the next onPageFinished with enough progress, which sets
                // its visibility again.
                adLayout.setVisibility(View.GONE);
            }
        });

        findView(R.id.ad_item_content_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdDetailActivity.class);
                intent.putExtra("url","https://display.intdmp.com/site_login_ijf.htm?app_key=YOUR_APP_KEY&user_id=not_login&sign=YOUR_SIGN");
                getActivity().startActivity(intent);
            }
        });

        homeWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
                Logger.logInfo(pageName,"url:"+url);
                // Returning true here swallows the click, so a tap after the fragment is detached,
                // or with an empty URL, does nothing.
                if(getActivity()==null||TextUtils.isEmpty(url)){
                    return true;
                }
                if(url.startsWith("http://fm.wikisite.example")){ //跳转到FM播放页
                    ARouter.getInstance().build("/FM/FMPlayActivity").navigation();
                    return true;
                }
                if(url.startsWith("http://time.wikisite.example")){ //跳转到历史上的今天
                    Intent intent = new Intent(getActivity(), HistoryTodayActivity.class);
                    getActivity().startActivity(intent);
                    return true;
                }
                if(url.startsWith("http://plus.wikisite.example/articles/")){ //跳转到科普+
                    String str = url.substring("http://plus.wikisite.example/articles/".length());
                    // The id is the path tail up to its first dot: a tail of 123.html gives 123,
                    // and a tail with no dot is used whole.
                    String id = str.indexOf(".") == -1 ? str : str.substring(0,str.indexOf("."));
                    String plusUrl = "http://guancha.widget.wikisite.example/getArchivePlusForApp.do?action=getDetail&resouceId="+id;
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("url",plusUrl);
                    intent.putExtra("entry","科学 +");
                    getActivity().startActivity(intent);
                    return true;
                }
                // Matches anywhere in the URL, not only as a prefix, so it is checked after the
                // more specific article prefix above.
                if(url.contains("goto_plus_more")){ //跳转到更多科普+
                    getActivity().startActivity(new Intent(getActivity(),PlusMoreActivity.class));
                    return true;
                }
                if(url.startsWith("http://tupian.wikisite.example/3g/")){ //查看百科大图
                    String doc = null;
                    try{
                        if(url.contains("http://tupian.wikisite.example/3g/doc/")){ //从Wiki页面进入大图
                            doc = url.substring("http://tupian.wikisite.example/3g/doc/".length());
                            // The document name is the segment up to the next slash; if there is
                            // none, indexOf gives -1, substring throws, and the catch below shows
                            // the error toast.
                            doc = doc.substring(0,doc.indexOf("/"));
                            doc = URLDecoder.decode(doc,"UTF-8");
                            Logger.logInfo(pageName,"doc:"+doc);
                        }
                        // Splits on slashes, underscores and dots, so piece 0 is the scheme with
                        // its colon, piece 1 is the empty string between the two slashes, pieces 2
                        // to 4 are the three host labels and piece 5 is the 3g segment. That is
                        // why the image URL is rebuilt from strAry[0] plus two slashes, and why
                        // the doc paths, which add two more segments, read from index 8 instead of
                        // 6.
                        String[] strAry = url.split("(/|_|\\.)");
                        StringBuilder imgUrl = new StringBuilder();
                        if(url.startsWith("http://tupian.wikisite.example/3g/doc/")){ //从Wiki页面进入大图
                            if(url.contains("target=")){
                                String[] partAry = url.substring(url.indexOf("target=")).split("_");
                                // Only a target part that splits into exactly four underscore
                                // pieces builds a URL; any other count leaves imgUrl empty, so no
                                // viewer opens below.
                                if(partAry.length == 4){
                                    imgUrl.append(strAry[0])
                                            .append("//")
                                            .append(partAry[0]).append(".att.legacywiki.example/")
                                            .append(partAry[1]).append("/")
                                            .append(partAry[2]).append("/")
                                            .append(partAry[3]);
                                }
                            }else if(url.startsWith("http://tupian.wikisite.example/3g/doc/static")){
                                imgUrl.append(strAry[0])
                                        .append("//")
                                        .append(strAry[8]).append(".legacywiki.example/")
                                        .append(strAry[9]).append("/")
                                        .append(strAry[10]).append("/")
                                        .append(strAry[11])
                                        .append(".")
                                        .append(strAry[12]);
                            }else{
                                imgUrl.append(strAry[0])
                                        .append("//")
                                        .append(strAry[8]).append(".att.legacywiki.example/")
                                        .append(strAry[9]).append("/")
                                        .append(strAry[10]).append("/")
                                        .append(strAry[11])
                                        .append(".")
                                        .append(strAry[12]);
                            }
                        }else if(url.startsWith("http://tupian.wikisite.example/3g/static")){
                            imgUrl.append(strAry[0])
                                    .append("//")
                                    .append(strAry[6]).append(".legacywiki.example/")
                                    .append(strAry[7]).append("/")
                                    .append(strAry[8]).append("/")
                                    .append(strAry[9])
                                    .append(".")
                                    .append(strAry[10]);
                        }
                        else{
                            imgUrl.append(strAry[0])
                                    .append("//")
                                    .append(strAry[6]).append(".att.legacywiki.example/")
                                    .append(strAry[7]).append("/")
                                    .append(strAry[8]).append("/")
                                    .append(strAry[9])
                                    .append(".")
                                    .append(strAry[10]);
                        }

                        String originUrl = imgUrl.toString();
                        // The viewer opens only when both an image URL and a document name were
                        // found; doc is set only for the doc paths, so in every other branch the
                        // tap is consumed without opening anything.
                        if(!TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(doc)){
                            Intent intent = new Intent(getActivity(), BrowserPicActivity.class);
                            intent.putExtra("doc",doc);
                            intent.putExtra("url",originUrl);
                            getActivity().startActivity(intent);
                        }
                    }catch (Exception e){
                        Logger.logException(e);
                        ToastUtils.showToast("查看大图出错");
                    }

                    return true;
                }
                // The two list pages need exact matches, so a URL with extra query text falls
                // through to the later checks.
                if(url.equals("http://m.wikisite.example/mobile/wiki_app_tupian.jsp")){ //进入百科图片列表页面
                    ((MainBaseActivity)getActivity()).showFragment("WebViewFragment", "index_image_list",
                            new Pair<String, String>("entry", "百科图片"),
                            new Pair<String, String>("url", url));
                    return true;
                }
                if(url.equals("http://m.wikisite.example/mobile/inci_app.jsp")){ //进入IN词列表页面
                    ((MainBaseActivity)getActivity()).showFragment("WebViewFragment", "index_inci_list",
                            new Pair<String, String>("entry", "IN词"),
                            new Pair<String, String>("url", url));
                    return true;
                }
                // The six wiki prefixes are checked one by one so that openEntryDetail gets the
                // exact prefix length to cut off.
                if(url.startsWith("http://www.wikisite.example/wiki/")){
                    openEntryDetail(url,"http://www.wikisite.example/wiki/");
                    return true;
                }
                if(url.startsWith("http://www.legacywiki.example/wiki/")){
                    openEntryDetail(url,"http://www.legacywiki.example/wiki/");
                    return true;
                }
                if(url.startsWith("http://qiye.wikisite.example/wiki/")){
                    openEntryDetail(url,"http://qiye.wikisite.example/wiki/");
                    return true;
                }
                if(url.startsWith("http://www.wikisite.example/gwiki/")){
                    openEntryDetail(url,"http://www.wikisite.example/gwiki/");
                    return true;
                }
                if(url.startsWith("http://www.legacywiki.example/gwiki/")){
                    openEntryDetail(url,"http://www.legacywiki.example/gwiki/");
                    return true;
                }
                if(url.startsWith("http://qiye.wikisite.example/gwiki/")){
                    openEntryDetail(url,"http://qiye.wikisite.example/gwiki/");
                    return true;
                }
                if(url.startsWith("http://jiemi.wikisite.example/pa/detail?id=")){ //解密文章详情页
                    // Cuts from the last ?prd marker, so for example a URL ending in id=9?prd=home
                    // is parsed with id 9.
                    int idx = url.lastIndexOf("?prd");
                    if(idx!=-1){
                        url = url.substring(0,idx);
                    }
                    Uri uri = Uri.parse(url);
                    String id = uri.getQueryParameter("id");
                    String type = uri.getQueryParameter("type");
                    if(id == null){
                        return true;
                    }
                    // A missing type counts as 1, and type 2 is sent as 4; for example type=2&id=9
                    // builds a deep link with type 4 and para1 9.
                    if (type == null) {
                        type = "1";
                    }
                    if (type.equals("2")) {
                        type = "4";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wikijiemi://jump?type=" + type + "&para1=" + id));
                    PackageManager pm = getActivity().getPackageManager();
                    // Asks the package manager whether any installed activity handles the custom
                    // deep link; only then is it fired, since starting an unhandled intent would
                    // throw.
                    List<ResolveInfo> act = pm.queryIntentActivities(intent, 0);
                    if (act.size() > 0) {
                        startActivity(intent);
                    } else {
                        // Fallback when no app takes the link: type 4 opens the video article
                        // page, any other type the detail page, inside this app's web fragment.
                        String articleUrl;
                        if (type.equals("4")) {
                            articleUrl = "http://jiemi.wikisite.example/article/video/" + id;
                        } else {
                            articleUrl = "http://jiemi.wikisite.example/article/detail?id=" + id;
                        }
                        ((MainBaseActivity)getActivity()).showFragment("WebViewFragment", "jiemi_article",
                                new Pair<String, String>("entry", "百科解密"),
                                new Pair<String, String>("url", articleUrl));
                    }
                    return true;
                }
                else if (url.startsWith("http://plus.wikisite.example/m/nwikijiemi")) { //解密列表页
                    // Unlike the other branches this one has no return of its own and relies on
                    // the final return true below.
                    getActivity().startActivity(new Intent(getActivity(), JieMiListActivity.class));
                }
                else if(url.contains("www.wikisite.example/wiki/") || url.contains("www.wikisite.example/gwiki/")){ //抽取词条
                    // Reached only for wiki URLs whose scheme or host form missed the exact
                    // prefixes above; if no title can be pulled out, the page opens as an ad
                    // detail instead.
                    String wikiTitle = CommonUtils.extractWikiTitle(url);
                    if(TextUtils.isEmpty(wikiTitle)){
                        openAdDetail(url);
                        return true;
                    }
                    ((MainBaseActivity)getActivity()).showFragment("EntryDetailFragment",
                            new Pair<String, String>("entry", wikiTitle));
                }
                else{
                    // Every URL not matched above, including other hosts, opens in the ad detail
                    // activity.
                    openAdDetail(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Logger.logInfo(pageName,"onPageStarted");

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

                if(getActivity()==null || ActivityUtils.isActivityDestroyed(getActivity())){
                    return;
                }
                smartRefreshLayout.finishRefresh();
                // onPageFinished can fire for partial loads; the progress check keeps the ad and
                // the FM notification from acting on a barely started page.
                if(webView.getProgress() > 50){ // only once the page is mostly loaded
                    if(CommonUtils.isPromotionPeriod()){
                        adLayout.setVisibility(View.VISIBLE);
                    }else{
                        adLayout.setVisibility(View.GONE);
                    }

                    // The FM service may not be connected yet, so it is told the home page loaded
                    // only when it exists.
                    if(((MainActivity)getActivity()).fmService !=null){
                        ((MainActivity)getActivity()).fmService.onHomePageLoaded();
                    }

                }
            }
        });

        // Starts the refresh animation before the first load so the user sees loading state;
        // onPageFinished later ends it.
        smartRefreshLayout.autoRefresh();
        homeWebView.loadUrl("http://m.wikisite.example/mobile/wiki_app_index_2017.jsp");
    }

    /**
     * 打开活动详情
     */
    private void openAdDetail(String url) {
        // Guards against launching from a detached fragment or a destroyed activity, since
        // startActivity needs an attached host.
        if(getActivity()==null || ActivityUtils.isActivityDestroyed(getActivity())){
            return;
        }

        Intent intent = new Intent(getActivity(),AdDetailActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    /**
     * Pulls the entry name out of a wiki URL whose prefix is prex and opens it in the entry detail
     * fragment.
     */
    private void openEntryDetail(String url,String prex){
        if(getActivity()==null || ActivityUtils.isActivityDestroyed(getActivity())){
            return;
        }
        String entryName;
        // With a prd marker, the name runs from just after the prefix to the character before prd,
        // dropping the separator; for example prefix plus Apple?prd=x gives Apple. Without it, the
        // last path segment is used.
        if(url.contains("prd")){
            int index = url.indexOf("prd");
            entryName = url.substring(prex.length(),index-1);
        }else{
            entryName = url.substring(url.lastIndexOf("/")+1,url.length());
        }
        // Decodes only when byte count equals character count in the default charset, that is when
        // the name has no multi-byte characters; a name already holding such characters is left as
        // is.
        if(entryName.getBytes().length == entryName.length()){
            try {
                entryName = URLDecoder.decode(entryName,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        ((MainBaseActivity)getActivity()).showFragment("EntryDetailFragment", new Pair<String, String>("entry", entryName));
    }

    /**
     * Puts the ad's right margin back to 10 dp after scrolling stops; it checks the activity first
     * because it runs up to 500 ms after being posted.
     */
    Runnable adMarginRunnable = new Runnable() {
        @Override
        public void run() {
            if(getActivity()==null || ActivityUtils.isActivityDestroyed(getActivity())){
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
            lp.setMargins(0,0, CommonUtils.dpToPx(getActivity(),10), 0);
            adLayout.setLayoutParams(lp);
        }
    };


    /**
     * Both WebView helpers check for null because the field is cleared when the views are unbound.
     */
    public boolean canWebViewGoBack(){
        return this.homeWebView!=null && homeWebView.canGoBack();
    }

    public void goBackInWebView(){
        if(this.homeWebView != null){
            homeWebView.goBack();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Loading is stopped before destroy so no callbacks from a page still loading reach a
        // fragment that is going away.
        if(this.homeWebView != null){
            homeWebView.stopLoading();
            homeWebView.destroy();
        }

        Logger.logInfo(pageName,"onDestroy");
    }


}
