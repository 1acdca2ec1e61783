/*
 * Shows short toasts with a custom layout near the bottom of the screen, sending every message
 * through one Toast kept in a static field. The first call of either method inflates toast_view
 * and builds the Toast from the application context. Later calls only replace the text in the
 * existing view and show it again. Any exception is swallowed, so the message is simply not shown.
 */
package com.welnetro.base.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetro.base.BaseApplication;
import com.welnetro.base.R;

public class ToastUtils {
    /**
     * Created lazily on the first call and kept for the life of the process. It holds the
     * application context rather than an activity.
     */
    private static Toast toast;

    public static void showToast(String content) {
        if (TextUtils.isEmpty(content)) {
            // 内容不合法，无法显示
            return;
        }
        try {

            if (toast == null) {
                View mView = View.inflate(BaseApplication.getInstance(), R.layout.toast_view, null);
                TextView mTextView = (TextView) mView.findViewById(R.id.tv_toast_content);
                toast = new Toast(BaseApplication.getInstance());
                // 0 is the value of Toast.LENGTH_SHORT.
                toast.setDuration(0);
                mTextView.setText(content);
                toast.setView(mView);
                // The y offset of 100 is in pixels above the bottom edge.
                toast.setGravity(Gravity.BOTTOM, 0, 100);
            } else {
                // This relies on the view set when the toast was created, which is the only place
                // setView is called.
                TextView mTextView = (TextView) toast.getView().findViewById(R.id.tv_toast_content);
                mTextView.setText(content);
            }

            toast.show();
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Unlike showToast there is no empty check. An unknown resource id makes setText throw, which
     * the catch below swallows.
     */
    public static void showToastResId(int resId) {
        try {
            if (toast == null) {
                View mView = View.inflate(BaseApplication.getInstance(), R.layout.toast_view, null);
                TextView mTextView = (TextView) mView.findViewById(R.id.tv_toast_content);
                toast = new Toast(BaseApplication.getInstance());
                toast.setDuration(0);
                mTextView.setText(resId);
                toast.setView(mView);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
            } else {
                TextView mTextView = (TextView) toast.getView().findViewById(R.id.tv_toast_content);
                mTextView.setText(resId);
            }

            toast.show();
        } catch (Exception e) {
            return;
        }

    }
}
