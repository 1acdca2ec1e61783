package com.welnetro.base.view;

import android.content.Context;

/**
 * ConfirmDialog under the name part of the callers use, with an OnConfirmListener that runs on the
 * OK button.
 */
public class HDAlertDialog extends ConfirmDialog {

    public HDAlertDialog(Context context, String message, String okText, String cancelText) {
        super(context, message, okText, cancelText);
    }

    public void setOnConfirmListener(final OnConfirmListener listener) {
        setOkListener(new OkListener() {
            @Override
            public void onOkClick() {
                listener.onConfirm();
            }
        });
    }

    public interface OkListener extends ConfirmDialog.OkListener {
    }

    public interface CancelListener extends ConfirmDialog.CancelListener {
    }

    public interface OnConfirmListener {

        void onConfirm();
    }
}
