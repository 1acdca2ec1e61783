/*
 * Builds the app's centred loading dialog. createProgressDialog applies the CustomProgressDialog
 * theme, sets the progress_avld layout, centres the window and hides the message view. create
 * returns the same dialog under another name.
 */
package com.welnetro.base.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.welnetro.base.R;

/**
 * ProgressDialog2 without a message, under the name part of the callers use.
 */
public class ProgressDialog extends ProgressDialog2 {

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.progress_avld);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Throws NullPointerException if the layout has no view with the id message.
        dialog.findViewById(R.id.message).setVisibility(View.GONE);
        return dialog;
    }

    public static ProgressDialog create(Context context) {
        return createProgressDialog(context);
    }
}
