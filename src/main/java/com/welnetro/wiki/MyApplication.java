/*
 * Application entry point that sets up routing, networking, crash reporting, the database, sharing
 * platforms, analytics, push and feedback SDKs when the process starts. It also fills the public
 * static fields with the package's version info and with the signed-in user restored from
 * preferences. Other classes read these statics directly, so `MyApplication.versionName` or
 * `userId` are only meaningful after onCreate has run. Push-notification listeners are registered
 * with the shared ServiceManager here, so they exist before any push broadcast is handled.
 */
package com.welnetro.wiki;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.welnetro.detectimage.bean.User;
import com.welnetro.wiki.core.AppHandler;
import com.welnetro.wiki.db.DbHelper;
import com.welnetro.wiki.utils.ChannelUtil;
import com.welnetro.wiki.utils.ContextHolder;
import com.welnetro.wiki.utils.LogUtil;
import com.welnetro.base.util.PreferenceUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends com.welnetro.base.BaseApplication {
    /**
     * This Application instance.
     */
    private static MyApplication instance;

    /**  版本号. */
    public static int versionCode;

    /**  版本名称. */
    public static String versionName;

    /** 应用名称. */
    public static String appLabel;

    /**  用户是否已登录. */
    public static boolean loggedIn;

    /**  登录用户Id. */
    public static String userId;

    /**  登陆用户身份. */
    public static String userIdentity;

    /**  登陆用户昵称. */
    public static String userNick = "";

    private final String logTag = this.getClass().getName();

    private IWXAPI wxApi; // 微信api接口

    /**
     * 获取当前类的实例this，以供其他类使用
     * @return
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so that getInstance and getAppInstance return this object
        // from code that the later init calls trigger.
        instance = this;
        com.alibaba.android.arouter.launcher.ARouter.init(this);
        com.welnetro.base.util.VolleyUtils.init(this);
        AppHandler.getInstance().init(this);
        // 友盟
        MobclickAgent.openActivityDurationTrack(false);
        // 初始化Fabric
        Fabric.with(
                new Fabric.Builder(this).kits(
                        new Crashlytics(),
                        new com.crashlytics.android.answers.Answers()
                ).debuggable(true)
                        .build());

        ContextHolder.init(this);


        // Fills versionCode, versionName and appLabel, which screens such as the about page read
        // from the static fields.
        this.loadVersionInfo(this);


        DbHelper.init(this);

        configurePlatforms();// 触发各个平台初始化信息


        initWeChat();

        if ( !"xiaomi".equals("baidu") && !"xiaomi".equals("qihu360"))
        {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this,
                    "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this)));
        }

        // Restores the saved user before push is started, so the login statics are already set
        // when later code runs.
        restoreUser();
        initJPush();
        // The JPush broadcasts reach these through base MyJPushReceiver (rank's registers itself in RankInitProvider).
        com.welnetro.base.ServiceManager.getInstance().addService(new com.welnetro.wiki.service.PushNotificationListener());
        com.welnetro.base.ServiceManager.getInstance().addService(new com.welnetro.lore.notification.NotificationOpenHandler());
        com.welnetro.base.ServiceManager.getInstance().addService(new com.welnetro.fm.notification.NotificationOpenHandler());


        FeedbackAPI.init(instance, "YOUR_FEEDBACK_APP_KEY");

    }

    /**
     * Rebuilds the login state from the JSON saved under USER_INFO_KEY, parsed with Gson into a
     * User. loggedIn is set to true only when both the id and the nickname are non-empty;
     * otherwise every login static keeps its default (false, null, and "" for userNick).
     */
    private void restoreUser() {
        String userSrt = PreferenceUtils.getString2("USER_INFO_KEY");
        if ( !TextUtils.isEmpty(userSrt)) {
            Gson gson = new Gson();
            User user = gson.fromJson(userSrt, User.class);
            if ( !TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(user.getUserNick())) {
                loggedIn = true;
                userId = user.getUserId();
                userIdentity = user.getUserIden();
                userNick = user.getUserNick();
            }
        }
    }

    /**
     * Returns the instance of this class.
     * 
     * @return the instance of this class.
     */
    public static MyApplication getAppInstance() {
        return instance;
    }

    /**
     * 读取版本信息.
     */
    private void loadVersionInfo(Context context) {
        // If the package lookup throws NameNotFoundException, the exception is swallowed.
        // versionCode and versionName then keep their defaults (0 and null), and appLabel is not
        // assigned, because that assignment follows the lookup inside the try.
        try {
            PackageInfo info_pkg =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info_pkg != null) {
                versionCode = info_pkg.versionCode;
                versionName = info_pkg.versionName;
            }
            appLabel = context.getApplicationInfo().loadLabel(getPackageManager()).toString();
            LogUtil.debug(logTag, "versioninfo : " + appLabel + " ," + versionName + "," + versionCode);
        } catch (PackageManager.NameNotFoundException e) {}
    }

    /**
     * 第三方平台初始化信息.
     */
    private void configurePlatforms() {
        // These keys are used by the social share library. They are registered at startup so they
        // are set before any share screen opens.
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
    }

    /**
     * jpush初始化
     */
    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this); // 初始化jpush
    }

    /**
     * 微信分享初始化.
     */
    private void initWeChat() {
        // The API object is created and registered with the same app id that configurePlatforms
        // gives the share library.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
