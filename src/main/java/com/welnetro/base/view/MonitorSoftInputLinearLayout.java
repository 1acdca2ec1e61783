/*
 * Infers soft keyboard visibility from this layout's height changes and reports it to an optional
 * listener. A shrink marks the keyboard as shown and reports the keyboard height as fullHeight
 * minus the current height. Growing back to exactly fullHeight marks it as hidden.
 */
package com.welnetro.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MonitorSoftInputLinearLayout extends LinearLayout {

    // 首次测得的非零高度，视为软键盘未弹出时的完整高度
    private int fullHeight;
    // 记录软键盘的状态，是否显示出来
    private boolean keyboardVisible;

    private OnSoftInputListener listener;

    public MonitorSoftInputLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置监听，监听输入法状态变化
     */
    public void setOnSoftInputListener(OnSoftInputListener listener) {
        this.listener = listener;
    }

    public boolean isKeyboardVisible(){
        return keyboardVisible;
    }
    /**
     * 用来截获当View尺寸改变时回调，来告诉宿主 Activity 软键盘弹出状态
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Set only once. Example: fullHeight 1800 and a new height of 1100 report a keyboard
        // height of 700.
        if (fullHeight == 0 && h != 0) {
            fullHeight = h;
        }
        // Skips the first layout, where the old size is 0x0, and width-only changes. Without a
        // listener, keyboardVisible is never updated.
        if (listener != null && !(oldw == 0 && oldh == 0) && h != oldh) {
            if (h < oldh) {
                if (!keyboardVisible) {
                    keyboardVisible = true;
                    listener.onSoftInputShown();
                }
                listener.onSoftInputHeightChanged(fullHeight - h);
            } else if (h > oldh) {
                // A height above fullHeight, such as after a layout change, takes the else branch
                // and reports a negative keyboard height.
                if (h == fullHeight) {
                    keyboardVisible = false;
                    listener.onSoftInputHidden();
                } else {
                    // 高度变大但未恢复完整高度，键盘仍显示
                    listener.onSoftInputHeightChanged(fullHeight - h);
                }
            }
        }
    }

    public interface OnSoftInputListener {

        public void onSoftInputShown();

        public void onSoftInputHeightChanged(int keyboardHeight);

        public void onSoftInputHidden();
    }
}
