package com.welnetro.wiki.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.welnetro.baike3g.R;

/**
 * Tells the user that the picture could not be uploaded; the button closes it.
 */
public class UploadPicErrorDialog extends Dialog {

    public UploadPicErrorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upload_pic_error);
        findViewById(R.id.tv_upload_error_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
