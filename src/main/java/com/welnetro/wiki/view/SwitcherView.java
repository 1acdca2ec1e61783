/*
 * Cycles through a list of strings in a TextSwitcher, with HTML stripped before each one is shown.
 * makeView supplies single-line, ellipsized TextViews styled from attributes read at construction.
 * switchTask, when run, posts showNextItem through executor while autoPlay is set, and a finger
 * held down pauses that. nextIndex is shared by showNextItem, setResource and the getCurrent
 * methods.
 */
package com.welnetro.wiki.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.common.os.handler.DelayHandler;
import com.welnetro.baike3g.R;
import com.welnetro.wiki.util.CommonUtils;

import java.util.ArrayList;
import java.util.TimerTask;

public class SwitcherView extends TextSwitcher implements View.OnTouchListener, ViewSwitcher.ViewFactory{

	private TextView textView;
	private DelayHandler executor = new DelayHandler();
	private ArrayList<String> items = new ArrayList<>();
	/**
	 * Index of the item to show next. The item currently on screen is the one just before it.
	 */
	private int nextIndex = 0;

	private int textSize = 0;
	private int textColor = 0xff000000;

	private int interval = 3000;
	/**
	 * Cleared on touch down and set again on touch up; checked only when a posted switch runs.
	 */
	private boolean autoPlay = true;

	public SwitcherView(Context context) {
		this(context, null);
	}

	public SwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
		setFactory(this);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitcherView);
		// Attribute indices read: 1 for the text colour, 0 for the interval, and 2 for the text
		// size, which defaults to 16sp converted to pixels.
		textColor = array.getColor(1, textColor);
		interval = array.getInt(0, interval);
		textSize = array.getDimensionPixelSize(2, spToPx(16));
		array.recycle();
		setOnTouchListener(this);
	}

	@Override
	public View makeView() {
		textView = new TextView(getContext());
		// The size is given in pixels because initAttributes has already converted it.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(textColor);
		textView.setSingleLine();
		textView.setPadding(10,5,10,5);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		return textView;
	}

	/**
	 * @param list 这里需要设置一个数据集
	 */
	public void setResource(ArrayList<String> list) {
		// The list is stored as given, not copied. nextIndex is kept, or wraps to 0 if the new
		// list is too short for it.
		this.items = list;
		if(null != list && nextIndex >= list.size())
			nextIndex = 0;
	}

	private void showNextItem() {
		// Example with three items and nextIndex 2: item 2 is shown, nextIndex becomes 3, which
		// passes the last index and wraps to 0.
		if(null != items && items.size() > 0) {
			String value = items.get(nextIndex++);
			setText(CommonUtils.stripHtml(value));
			if(nextIndex > items.size() - 1)
				nextIndex = 0;
		}
	}

	public String getCurrentItem() {
		String item = "";
		if(null != items && items.size() > 0) {
			item = items.get(getCurrentIndex());
		}
		return item;
	}

	public int getCurrentIndex() {
		// nextIndex 0 means the last item shown was the final one, so the index wraps to size - 1.
		// An empty list gives -1, which getCurrentItem avoids by checking the size first.
		int index = nextIndex - 1;
		if(index < 0)
			index = items.size() - 1;
		return index;
	}

	TimerTask switchTask = new TimerTask() {
		@Override
		public void run() {
			if(null == executor)
				executor = new DelayHandler();
			// The switch is posted through executor rather than done on the timer's own thread.
			// autoPlay is checked only when the posted code runs.
			executor.post(new Runnable() {
				@Override
				public void run() {
					if (autoPlay) {
						showNextItem();
					}
				}
			});

		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			autoPlay = false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			autoPlay = true;
		}
		// Returning false leaves the touch to the view's other handling.
		return false;
	}

	public int spToPx(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}
}
