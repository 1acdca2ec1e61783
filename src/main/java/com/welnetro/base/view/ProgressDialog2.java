/*
 * Builds a centered, themed progress dialog with an optional message line. The shorter factory
 * overloads fill in defaults, an empty title and cancelable true. They then chain down to the
 * four-argument version, which inflates the layout and returns the dialog without showing it.
 */
package com.welnetro.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetro.base.R;

public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context, int theme) {
        super(context, theme);
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        setOwnerActivity((Activity)context);
    }

    public static ProgressDialog2 createProgressDialog(Context context, String title, String message, boolean cancelable) {
        ProgressDialog2 mProgressDialog = new ProgressDialog2(context, R.style.CustomProgressDialog);
        mProgressDialog.setContentView(R.layout.progress_avld);
        mProgressDialog.setCancelable(cancelable);
        WindowManager.LayoutParams wlmp = mProgressDialog.getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER;

        TextView messageText = (TextView) mProgressDialog.findViewById(R.id.message);

        // A null or empty message hides the text view entirely instead of leaving a blank line.
        if (message == null || "".equals(message)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(message);
        }
        return mProgressDialog;
    }

    public static ProgressDialog2 createProgressDialog(Context context, String message) {
        return createProgressDialog(context, "", message, true);
    }

    public static ProgressDialog2 createProgressDialog(Context context) {
        return createProgressDialog(context, "");
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
