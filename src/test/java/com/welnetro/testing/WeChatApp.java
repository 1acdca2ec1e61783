package com.welnetro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The WeChat app, which can't be had here, played by the test: it is installed on the device as the opensdk checks it
 * (package com.tencent.mm, its signature, the open-sdk version and pay screen in its meta-data), it receives the request the app sends
 * (the started intent), and it answers by starting the app's wxapi screen with the intent WeChat builds.
 */
public final class WeChatApp {
    private static final String PACKAGE = "com.tencent.mm";
    private static final String TOKEN = "com.tencent.mm.openapi.token";
    private static final int VERSION = com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;

    private WeChatApp() {
    }

    public static void install() throws Exception {
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) sign.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", VERSION);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The request the app sent to WeChat last (its extras hold the Req's bundle), or null. */
    public static Intent request(long millis) {
        Intent[] sent = new Intent[1];
        Screens.runUntil(millis, () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && PACKAGE.equals(next.getComponent().getPackageName())) sent[0] = next;
            }
            return sent[0] != null;
        });
        return sent[0];
    }

    /** WeChat's answer: the Resp in the intent, started on the app's screen (e.g. ".wxapi.WXEntryActivity"). */
    public static <T extends Activity> T answer(Class<T> screen, BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName())
                .putExtras(extras)
                .putExtra("_mmessage_sdkVersion", VERSION)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", b.a(content, VERSION, PACKAGE))
                .putExtra("wx_token_key", TOKEN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
