// Stand-in for GSYVideoPlayer 6.x (com.shuyu:gsyVideoPlayer-java, JCenter/JitPack only; not on Maven Central): the player view.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * A video view with a cover (thumb), title, back, start and fullscreen controls. This stand-in has
 * no decoder: pressing start prepares the source through GSYVideoManager and then reports a play
 * error, so the player goes back to showing its cover. Fullscreen puts a copy of the player over
 * the activity's content.
 *
 * The controls come from the layout of {@link #getLayoutId()} by their id names "start", "title",
 * "back", "fullscreen" and "thumb" (the thumb container); any the layout lacks are created here.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int FULLSCREEN_ID = View.generateViewId();

    /** -1 until setUp is called. */
    protected int mCurrentState = -1;
    protected boolean mIfCurrentIsFullscreen = false;

    protected View mStartButton;
    protected ViewGroup mThumbImageViewLayout;
    protected View mThumbImageView;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;

    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected String mPlayTag = "";
    protected int mPlayPosition = -22;
    /**
     * Each of these flags is stored by its setter but read nowhere in this stub, which has no
     * swipe gestures, no rotation handling, no fullscreen animation and no lock button; the
     * library's player acts on them.
     */
    protected boolean mIsTouchWiget = true;
    protected boolean mRotateViewAuto = true;
    protected boolean mLockLand = false;
    protected boolean mShowFullAnimation = true;
    protected boolean mNeedLockFull = false;
    protected float mSeekRatio = 1;

    protected VideoAllCallBack mVideoAllCallBack;
    /**
     * Neither listener is ever called in this stub, since it reports no progress and shows no lock
     * button, unlike the library's player.
     */
    protected LockClickListener mLockClickListener;
    protected GSYVideoProgressListener mGSYVideoProgressListener;

    /** On an inline player: its fullscreen copy while shown. On a fullscreen copy: the inline player. */
    private GSYBaseVideoPlayer mFullPlayer;
    private GSYBaseVideoPlayer mSmallPlayer;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout with the player's controls, or 0 for controls built in code. */
    public abstract int getLayoutId();

    protected void init(Context context) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            View.inflate(context, layoutId, this);
        }
        mThumbImageViewLayout = findByName("thumb");
        if (mThumbImageViewLayout == null) {
            mThumbImageViewLayout = new RelativeLayout(context);
            addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mTitleTextView = findByName("title");
        if (mTitleTextView == null) {
            mTitleTextView = new TextView(context);
            mTitleTextView.setTextColor(Color.WHITE);
            mTitleTextView.setPadding(dp(48), dp(12), dp(12), dp(12));
            addView(mTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        mBackButton = findByName("back");
        if (mBackButton == null) {
            mBackButton = new ImageView(context);
            mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
            addView(mBackButton, new LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.START));
        }
        mStartButton = findByName("start");
        if (mStartButton == null) {
            mStartButton = new ImageView(context);
            addView(mStartButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));
        }
        mFullscreenButton = findByName("fullscreen");
        if (mFullscreenButton == null) {
            mFullscreenButton = new ImageView(context);
            mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
            addView(mFullscreenButton, new LayoutParams(dp(48), dp(48), Gravity.BOTTOM | Gravity.END));
        }
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartIcon();
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIfCurrentIsFullscreen) {
                    leaveFullscreen();
                } else {
                    startWindowFullscreen(getContext(), true, true);
                }
            }
        });
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIfCurrentIsFullscreen) {
                    leaveFullscreen();
                }
            }
        });
        updateStartImage();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findByName(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------- setup

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mOriginUrl = url;
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Like setUp; the source would only be opened on start. */
    public boolean setUpLazy(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, title);
    }

    public void setThumbImageView(View view) {
        if (mThumbImageView != null && mThumbImageView.getParent() == mThumbImageViewLayout) {
            mThumbImageViewLayout.removeView(mThumbImageView);
        }
        mThumbImageView = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mThumbImageViewLayout.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setSeekRatio(float seekRatio) {
        mSeekRatio = seekRatio;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    // ---------------------------------------------------------------- playback

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        boolean showCover = state != CURRENT_STATE_PLAYING && state != CURRENT_STATE_PAUSE;
        mThumbImageViewLayout.setVisibility(showCover ? VISIBLE : INVISIBLE);
        updateStartImage();
    }

    /**
     * Shows pause while playing, error after an error, else play on the start button: the app's
     * drawables video_click_pause_selector, video_click_error_selector and video_click_play_selector
     * where it has them, else the platform's media icons.
     */
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            int image;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                image = drawableByName("video_click_pause_selector", android.R.drawable.ic_media_pause);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                image = drawableByName("video_click_error_selector", drawableByName("video_click_play_selector", android.R.drawable.ic_media_play));
            } else {
                image = drawableByName("video_click_play_selector", android.R.drawable.ic_media_play);
            }
            ((ImageView) mStartButton).setImageResource(image);
        }
    }

    private int drawableByName(String name, int fallback) {
        int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        return id != 0 ? id : fallback;
    }

    protected void clickStartIcon() {
        if (mUrl == null || mUrl.isEmpty()) {
            return;
        }
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartIcon(mOriginUrl, mTitle, this);
            }
            prepareVideo();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        }
    }

    /** Becomes the manager's current player, then fails: there is no decoder in this stand-in. */
    protected void prepareVideo() {
        GSYVideoManager.instance().prepare(this, mPlayTag, mPlayPosition);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentState != CURRENT_STATE_PREPAREING) {
                    return;
                }
                setStateAndUi(CURRENT_STATE_ERROR);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, GSYBaseVideoPlayer.this);
                }
            }
        });
    }

    /**
     * In this file's code, PLAYING is set only in onVideoResume from PAUSE, and PAUSE only here
     * from PLAYING, while prepareVideo always ends in ERROR, so pause and resume change nothing
     * here; the library pauses and resumes real playback.
     */
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /**
     * The seek flag is ignored in this stub; the library uses it to return playback to the
     * position saved at pause.
     */
    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Called by GSYVideoManager when another player takes over or all players are released. */
    public void onCompletion() {
        if (mCurrentState != -1) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
    }

    public void release() {
        if (GSYVideoManager.instance().isCurrent(this)) {
            GSYVideoManager.releaseAllVideos();
        }
    }

    // ---------------------------------------------------------------- fullscreen

    /** The fullscreen copy while it is shown, else null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return (GSYVideoPlayer) mFullPlayer;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    private static Activity scanForActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Puts a fullscreen copy of this player (same class, built with fullFlag true) over the
     * activity's content, optionally hiding the action bar and the status bar.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = scanForActivity(context);
        if (activity == null) {
            return null;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View old = content.findViewById(FULLSCREEN_ID);
        if (old != null) {
            content.removeView(old);
        }
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor for fullscreen", e);
        }
        full.setId(FULLSCREEN_ID);
        full.setBackgroundColor(Color.BLACK);
        full.mSmallPlayer = this;
        full.mPlayTag = mPlayTag;
        full.mPlayPosition = mPlayPosition;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mLockClickListener = mLockClickListener;
        full.mGSYVideoProgressListener = mGSYVideoProgressListener;
        full.setUp(mOriginUrl, mCache, mTitle);
        full.setStateAndUi(mCurrentState);
        content.addView(full, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFullPlayer = full;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        }
        return full;
    }

    /** On the fullscreen copy: removes it and gives control back to the inline player. */
    private void leaveFullscreen() {
        if (mSmallPlayer != null) {
            mSmallPlayer.clearFullscreen();
        }
    }

    /** Removes this player's fullscreen copy; false when none is shown. */
    protected boolean clearFullscreen() {
        GSYBaseVideoPlayer full = mFullPlayer;
        if (full == null) {
            return false;
        }
        Activity activity = scanForActivity(full.getContext());
        if (full.getParent() instanceof ViewGroup) {
            ((ViewGroup) full.getParent()).removeView(full);
        }
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (activity instanceof AppCompatActivity) {
                ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                if (bar != null) {
                    bar.show();
                }
            }
        }
        mFullPlayer = null;
        setStateAndUi(full.mCurrentState == -1 ? mCurrentState : full.mCurrentState);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
        }
        return true;
    }

    /** Removes a fullscreen player shown in the activity; false when none is shown. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = scanForActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View full = content == null ? null : content.findViewById(FULLSCREEN_ID);
        if (full instanceof GSYBaseVideoPlayer && ((GSYBaseVideoPlayer) full).mSmallPlayer != null) {
            return ((GSYBaseVideoPlayer) full).mSmallPlayer.clearFullscreen();
        }
        return false;
    }

    /** Landscape shows the fullscreen copy, portrait takes it away. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mFullPlayer == null) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else {
            clearFullscreen();
            if (orientationUtils != null) {
                orientationUtils.setEnable(true);
            }
        }
    }
}
