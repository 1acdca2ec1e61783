/*
 * A two-button confirmation dialog whose title, message, button labels and message gravity can be
 * set before or after its views exist. Each setter stores the value in a field and also pushes it
 * to the view if onCreate has already found it. onCreate copies the stored fields into the newly
 * found views, so either order gives the same result. Tapping either button dismisses the dialog
 * first and then calls the matching listener if one is set. show() hides the title whenever its
 * text is empty.
 */
package com.welnetro.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welnetro.base.R;

public class ConfirmDialog extends Dialog {


    /**
     * Called after dismissal when OK is tapped; when null, the tap only dismisses the dialog.
     */
    private OkListener okListener;

    private CancelListener cancelListener;

    private String message;

    private String okText;

    private String cancelText;

    private String title;

    private TextView titleView;

    private TextView contentView;

    private CheckBox reminderBox;

    private TextView okView;

    private TextView cancelView;

    /**
     * -1 means no gravity was requested, so the message keeps the gravity from the layout.
     */
    private int gravity = -1;

    /**
     * Only the five-argument constructor sets this; when false, the checkbox keeps the visibility
     * the layout gives it.
     */
    private boolean showReminder;

    public ConfirmDialog(Context context,String message,String okText,String cancelText) {
        super(context, R.style.CustomProgressDialog);
        okListener = null;
        cancelListener = null;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public ConfirmDialog(Context context,String message,String okText,String cancelText,boolean showReminder) {
        super(context, R.style.CustomProgressDialog);
        okListener = null;
        cancelListener = null;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        this.showReminder = showReminder;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog_layout);
        reminderBox = findViewById(R.id.cb_reminder);
        if(showReminder){
            reminderBox.setVisibility(View.VISIBLE);
        }
        titleView = findViewById(R.id.tv_title);
        // title stays null unless setTitle ran before onCreate; TextView shows null as empty text,
        // which show() then hides.
        titleView.setText(title);
        contentView = findViewById(R.id.tv_content);
        contentView.setText(message);
        if(gravity != -1){
            contentView.setGravity(gravity);
        }
        okView = (TextView) findViewById(R.id.tv_ok);
        okView.setText(okText);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(okListener != null) {
                    okListener.onOkClick();
                }
            }
        });
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setText(cancelText);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(cancelListener != null) {
                    cancelListener.onCancelClick();
                }
            }
        });
    }

    /**
     * Reads the checkbox found in onCreate, so this must only be called after the dialog has been
     * shown at least once.
     */
    public boolean isReminderChecked(){
        return reminderBox.isChecked();
    }

    public void setButtonTexts(String okText, String cancelText){
        this.okText = okText;
        if(okView != null){
            okView.setText(okText);
        }
        this.cancelText = cancelText;
        if(cancelView != null){
            cancelView.setText(cancelText);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title.toString();
        if(titleView != null){
            titleView.setText(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if(contentView != null){
            contentView.setText(message);
        }
    }

    /**
     * Stored as well as applied, so a value set before onCreate still reaches the message view
     * when it is created.
     */
    public void setGravity(int gravity){
        this.gravity = gravity;
        if(contentView !=null){
            contentView.setGravity(gravity);
        }
    }


    @Override
    public void show() {
        super.show();
        // super.show() runs first because the first show triggers onCreate, which assigns
        // titleView before it is read here.
        if(titleView.getText().toString().equals("")){
            titleView.setVisibility(View.GONE);
        }else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface OkListener {

        void onOkClick();
    }

    public interface CancelListener{

        void onCancelClick();
    }
}
