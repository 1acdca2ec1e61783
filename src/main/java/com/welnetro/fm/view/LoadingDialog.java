/*
 * Builds a centred loading dialog that the user cannot cancel; instances come only from create,
 * which applies the custom style, the progress layout and the window gravity.
 */
package com.welnetro.fm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.welnetro.fm.R;

/**
 * 不可取消、居中显示的加载对话框
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        // The cast means the context passed in must be an Activity, otherwise construction throws
        // ClassCastException.
        setOwnerActivity((Activity) context);
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.progress_fm);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }
}
