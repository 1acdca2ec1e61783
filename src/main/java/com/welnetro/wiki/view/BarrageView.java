/*
 * Each addBarrage call builds a styled single-line TextView, places it in a random row and runs a
 * linear translationX animation from the right edge until the text is off the left edge. The end
 * handler removes the text and checks the child count. Row choice and start position use getHeight
 * and getWidth. Before layout both are 0, so texts then land in the top row and start at the left
 * edge.
 */
package com.welnetro.wiki.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Shows texts that fly from the right edge to the left edge on random rows. A text is removed once
 * it has crossed; the listener of the text whose removal empties the view is told, so a caller can
 * start the next round.
 */
public class BarrageView extends RelativeLayout {
    /**
     * Row height in dp, converted to pixels on each call.
     */
    private static final int ROW_HEIGHT_DP = 36;
    /**
     * The crossing takes this long whatever the width, so a wider view makes texts move faster.
     */
    private static final long DURATION = 6000L;
    private final Random random = new Random();

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBarrage(Context context, String text, final OnFinishListener listener) {
        final TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setSingleLine(true);
        int padding = dp(6);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setBackgroundColor(Color.parseColor("#993B7CFF"));

        int rowHeight = dp(ROW_HEIGHT_DP);
        // With a 300px view and 36dp rows at density 2 (72px), this gives 4 rows with top margins
        // 0, 72, 144 and 216. The minimum of 1 keeps nextInt's bound positive for a view shorter
        // than one row.
        int rows = Math.max(1, getHeight() / rowHeight);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = random.nextInt(rows) * rowHeight;
        addView(textView, lp);

        // Width comes from the paint because the new view isn't laid out yet. padding * 4 covers
        // the two-padding margin on each side.
        float textWidth = textView.getPaint().measureText(text) + padding * 4;
        // Ending at -textWidth moves the whole text, padding included, past the left edge before
        // it is removed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "translationX", getWidth(), -textWidth);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(textView);
                // Only the listener of the text whose removal leaves no children is called; texts
                // that end earlier do not call theirs.
                if (getChildCount() == 0 && listener != null) {
                    listener.onFinish();
                }
            }
        });
        animator.start();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
