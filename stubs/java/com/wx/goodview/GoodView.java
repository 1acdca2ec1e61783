// Stand-in for GoodView 1.0 (com.wx.goodview, JCenter only; not on Maven Central): a "+1" that floats up from a view and fades.
package com.wx.goodview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup above a view showing a short text or an image that rises by 60dp and fades out in 800ms,
 * then closes itself.
 */
public class GoodView extends PopupWindow {

    private static final int DISTANCE_DP = 60;
    private static final int DURATION = 800;

    private final Context mContext;
    private final TextView mGood;

    public GoodView(Context context) {
        super(context);
        mContext = context;
        mGood = new TextView(context);
        mGood.setIncludeFontPadding(false);
        mGood.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mGood.setTextColor(0xFFFF4081);
        mGood.setText("+1");
        FrameLayout container = new FrameLayout(context);
        container.addView(mGood, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);
    }

    /** Text, colour and size (dp) shown. */
    public void setText(String text, int textColor, int textSize) {
        mGood.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mGood.setText(text);
        mGood.setTextColor(textColor);
        mGood.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /** The same as setText. */
    public void setTextInfo(String text, int textColor, int textSize) {
        setText(text, textColor, textSize);
    }

    /** Shows the drawable resource instead of text. */
    public void setImage(int resId) {
        Drawable drawable = ContextCompat.getDrawable(mContext, resId);
        mGood.setText("");
        mGood.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /** Pops up centred above the view and plays the rise-and-fade. */
    public void show(View v) {
        if (isShowing()) {
            dismiss();
        }
        mGood.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int distance = (int) (DISTANCE_DP * mContext.getResources().getDisplayMetrics().density);
        int width = mGood.getMeasuredWidth();
        int height = mGood.getMeasuredHeight() + distance;
        setWidth(width);
        setHeight(height);
        int offsetX = (v.getWidth() - width) / 2;
        int offsetY = -v.getHeight() - height;
        showAsDropDown(v, offsetX, offsetY);

        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(new TranslateAnimation(0, 0, 0, -distance));
        animation.addAnimation(new AlphaAnimation(1f, 0f));
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                mGood.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
            }
        });
        mGood.startAnimation(animation);
    }
}
