// Stand-in for Umeng share 6.9 (com.umeng.socialize, Umeng repository only; not on Maven Central): the WeChat callback screen (on the served WeChat opensdk).
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Base of the app's wxapi.WXEntryActivity: WeChat starts it with a result intent, which is handed
 * to the WeChat API with the app id from PlatformConfig.setWeixin; the result arrives in
 * {@link #onResp}, after which the screen closes.
 */
public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    protected IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformConfig.Platform weixin = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN);
        mWxApi = WXAPIFactory.createWXAPI(getApplicationContext(), weixin == null ? null : weixin.appId, false);
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }
}
