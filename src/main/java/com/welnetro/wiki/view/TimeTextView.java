/*
 * Shows a countdown in whole seconds to a target time in epoch milliseconds, refreshed once a
 * second by a Handler on the main looper. setTimes computes the remaining time and starts the
 * ticks, or hides the view if the target has already passed. onDetachedFromWindow drops any
 * pending tick.
 */
package com.welnetro.wiki.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTextView extends TextView {

	SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");

	private boolean running = true;
	
	/**
	 * Milliseconds left. setTimes sets it, and each tick lowers it by 1000.
	 */
	long remainingTime;
	
	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TimeTextView(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}

	@SuppressLint("NewApi")
	public void setTimes(long destinationTime) {
		Long currentTime = new Date().getTime();
		remainingTime = destinationTime - currentTime;
		if(remainingTime > 0){
			// Clearing pending ticks first keeps repeated calls from running two countdown chains
			// at once.
			tickHandler.removeMessages(0);
			tickHandler.sendEmptyMessage(0);
		}else{
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		tickHandler.removeMessages(0);
	}

	/**
	 * 每秒刷新一次剩余时间（remainingTime 以毫秒计）
	 * */
	@SuppressLint("NewApi")
	private Handler tickHandler = new Handler(Looper.getMainLooper()) {
		// Each tick shows the whole seconds left, subtracts 1000 and reposts itself one second
		// later. Example: 2500 ms shows 2s, then 1s, then 0s at 500 ms, after which -500 ends the
		// chain and the last text stays.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (running) {
					if (remainingTime > 0) {
						TimeTextView.this.setText("倒计时    还有" + remainingTime / 1000 + "s");
						remainingTime = remainingTime - 1000;
						tickHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}else {
					TimeTextView.this.setVisibility(View.GONE);
				}
			}
		};
	};

}
