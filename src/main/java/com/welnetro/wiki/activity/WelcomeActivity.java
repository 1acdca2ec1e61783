/*
 * Runs the launch screen. On create it requests a remote splash config and two ad payloads in
 * parallel and schedules a 2 second jump to MainActivity. If the splash image loads, it cancels
 * that jump, shows the image with a skip button, may make it a tappable ad, and may run a
 * countdown that ends in the same jump. jumpRunnable is the exit shared by the fallback, the skip
 * button and the countdown, while an ad tap opens MainActivity with WebviewActivity on top.
 * onDestroy stops the timer, the pending jump and requests tagged with the class name.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.common.util.os.DelayHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.ActivityUtils;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.wiki.bean.SplashScreen;
import com.todddavies.components.progressbar.ProgressWheel;

public class WelcomeActivity
  extends BaseActivity
{
  /**
   * Tags the splash request so onDestroy can cancel it.
   */
  private final String tag = getClass().getSimpleName();
  @BindView(R.id.iv_splash)
  ImageView iv;
  @BindView(R.id.pw_spinner)
  ProgressWheel pwSpinner;
  @BindView(R.id.view_ad)
  View viewAd;
  /**
   * Null until the splash JSON parses; onClick reads its jump url, which is reachable only after
   * the image shows with the ad flag set.
   */
  private SplashScreen splashScreen;
  private DelayHandler handler = new DelayHandler();
  /**
   * Countdown length in milliseconds, derived from the config's show time.
   */
  private long countdownMillis;
  private RequestQueue requestQueue = VolleyUtils.getRequestQueue();
  private CountDownTimer countDownTimer;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.swipeFinishEnable = false;
    setContentView(R.layout.activity_welcome);
    ButterKnife.bind(this);
    fetchSplashScreen();
    fetchAds();
    // Fallback exit after 2 s, unless a splash image loads first and removes this post.
    this.handler.postDelayed(this.jumpRunnable, 2000L);
  }
  
  /**
   * Sends two GET requests, for ad slots 143 and 144, and stores each raw response under
   * feed_ad_key1 or feed_ad_key2. With no error listener, a failed request writes nothing.
   */
  private void fetchAds()
  {
    StringRequest stringRequest = new StringRequest("http://ads.encyclopedia.example/ad/fetchad?biztype=appNonSt&bizid=HDAPPNONST&location=143", new Response.Listener()
    {
      @Override
      public void onResponse(Object response)
      {
        saveAd((String)response);
      }
      
      public void saveAd(String response)
      {
        PreferenceUtils.putString("feed_ad_key1", response);
      }
    }, null);
    stringRequest.setTag(this);
    this.requestQueue.add(stringRequest);
    
    stringRequest = new StringRequest("http://ads.encyclopedia.example/ad/fetchad?biztype=appNonSt&bizid=HDAPPNONST&location=144", new Response.Listener()
    {
      @Override
      public void onResponse(Object response)
      {
        saveAd((String)response);
      }
      
      public void saveAd(String response)
      {
        PreferenceUtils.putString("feed_ad_key2", response);
      }
    }, null);
    stringRequest.setTag(this);
    this.requestQueue.add(stringRequest);
  }
  
  private void fetchSplashScreen()
  {
    // Method 0 is GET.
    StringRequest stringRequest = new StringRequest(0, "http://files.encyclopedia.example/hdbk_splash_screen.json", new Response.Listener()
    {
      @Override
      public void onResponse(Object response)
      {
        handleSplashScreen((String)response);
      }
      
      public void handleSplashScreen(String response)
      {
        // Empty bodies and responses that arrive after destroy are ignored.
        if (TextUtils.isEmpty(response)) {
          return;
        }
        if (ActivityUtils.isActivityDestroyed(WelcomeActivity.this)) {
          return;
        }
        try
        {
          // A parse failure is only logged; splashScreen then keeps its earlier value, normally
          // null, and the next check ends the handler.
          WelcomeActivity.this.splashScreen = new Gson().fromJson(response, SplashScreen.class);
        }
        catch (JsonSyntaxException|IllegalStateException e)
        {
          e.printStackTrace();
        }
        if (WelcomeActivity.this.splashScreen == null) {
          return;
        }
        // isShow is set to 1 just before the check, so the image is requested whenever the config
        // parses.
        WelcomeActivity.this.splashScreen.setIsShow(1);
        if (WelcomeActivity.this.splashScreen.getIsShow() == 1) {
          Glide.with(WelcomeActivity.this).load(WelcomeActivity.this.splashScreen.getPicUrl()).centerCrop().animate(R.anim.alpha_anim).into(new SimpleTarget<GlideDrawable>()
          {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation)
            {
              // The fallback is cancelled before the destroyed check, so no jump is left pending
              // either way.
              WelcomeActivity.this.handler.removeCallbacks(WelcomeActivity.this.jumpRunnable);
              if (ActivityUtils.isActivityDestroyed(WelcomeActivity.this)) {
                return;
              }
              WelcomeActivity.this.iv.setImageDrawable(resource);
              // Animated GIFs need an explicit start to play.
              if ((resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable)) {
                resource.start();
              }
              // The activity itself handles the clicks, in onClick; visibility 0 is View.VISIBLE.
              WelcomeActivity.this.pwSpinner.setOnClickListener(WelcomeActivity.this);
              WelcomeActivity.this.pwSpinner.setText("跳过");
              WelcomeActivity.this.pwSpinner.setVisibility(0);
              // isAd 1 makes the image tappable and shows the ad marker view.
              if (WelcomeActivity.this.splashScreen.getIsAd() == 1)
              {
                WelcomeActivity.this.iv.setOnClickListener(WelcomeActivity.this);
                WelcomeActivity.this.viewAd.setVisibility(0);
              }
              // Without isJump 1, no countdown runs, and since the fallback was removed the screen
              // stays until skip or the ad is tapped.
              if (WelcomeActivity.this.splashScreen.getIsJump() == 1)
              {
                // Show time is in seconds, with 0 meaning 5 s; showTime 3 gives 3000 ms.
                WelcomeActivity.this.countdownMillis = (WelcomeActivity.this.splashScreen.getShowTime() == 0 ? 5000L : WelcomeActivity.this.splashScreen.getShowTime() * 1000);
                // Ticks every countdownMillis/180 ms and adds 2 progress per tick, so about 180
                // ticks fill 360; for 3000 ms that is a tick every 16 ms. Ticks can be skipped, so
                // onFinish sets 360 outright before jumping.
                WelcomeActivity.this.countDownTimer = new CountDownTimer(WelcomeActivity.this.countdownMillis, WelcomeActivity.this.countdownMillis / 180L)
                {
                  @Override
                  public void onTick(long millisUntilFinished)
                  {
                    WelcomeActivity.this.pwSpinner.incrementProgress(2);
                  }
                  
                  @Override
                  public void onFinish()
                  {
                    WelcomeActivity.this.pwSpinner.setProgress(360);
                    WelcomeActivity.this.handler.post(WelcomeActivity.this.jumpRunnable);
                  }
                };
                WelcomeActivity.this.countDownTimer.start();
              }
            }
          });
        }
      }
    }, null);
    stringRequest.setTag(this.tag);
    this.requestQueue.add(stringRequest);
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    // The ad tap cancels the fallback and timer, then starts MainActivity and WebviewActivity
    // together so the web page is on top and back returns to the main screen. Flag 3 titles it
    // from the page, and type defaults to 0, so the url loads remotely.
    case R.id.iv_splash: 
      this.handler.removeCallbacks(this.jumpRunnable);
      if (this.countDownTimer != null) {
        this.countDownTimer.cancel();
      }
      Intent intent_main = new Intent(this, MainActivity.class);
      Intent webviewActivity = new Intent(this, WebviewActivity.class);
      webviewActivity.putExtra("url", this.splashScreen.getJumpUrl());
      
      webviewActivity.putExtra("flag", 3);
      startActivities(new Intent[] { intent_main, webviewActivity });
      finish();
      break;
    // The skip button leaves right away.
    case R.id.pw_spinner: 
      this.handler.post(this.jumpRunnable);
    }
  }
  
  /**
   * Cancels any countdown so its onFinish can't post a second jump, then opens MainActivity and
   * finishes.
   */
  private Runnable jumpRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (WelcomeActivity.this.countDownTimer != null) {
        WelcomeActivity.this.countDownTimer.cancel();
      }
      WelcomeActivity.this.startActivity(MainActivity.class);
      WelcomeActivity.this.finish();
    }
  };
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Stops timer ticks, the pending jump and the splash response from acting on the destroyed
    // activity.
    if (this.countDownTimer != null) {
      this.countDownTimer.cancel();
    }
    this.handler.removeCallbacks(this.jumpRunnable);
    this.requestQueue.cancelAll(this.tag);
  }
}
