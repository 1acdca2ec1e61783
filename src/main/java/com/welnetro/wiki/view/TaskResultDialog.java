package com.welnetro.wiki.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.welnetro.baike3g.R;

/**
 * Result of submitting a task: on success the button claims the task's gift package, otherwise it
 * only closes the dialog. The button's action is set by the caller.
 */
public class TaskResultDialog extends Dialog {
    private final TextView startButton;

    public TaskResultDialog(Context context, boolean success, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_task_result);
        ((TextView) findViewById(R.id.tv_task_result_title)).setText(success ? "任务完成" : "任务未完成");
        ((TextView) findViewById(R.id.tv_task_result_msg)).setText(msg);
        startButton = (TextView) findViewById(R.id.tv_task_result_start);
        startButton.setText(success ? "领取礼包" : "我知道了");
    }

    public TextView getStartButton() {
        return startButton;
    }
}
