// Stand-in for jaeger SelectableTextHelper (github laobie/SelectableTextView, unpublished; a fork variant): selects a word on long press.
package com.jaeger.library;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Long-pressing the TextView selects the word under the finger (a run of letters or digits, or a
 * single other character such as one Chinese character), highlights it with the selected colour
 * and reports it to the OnSelectListener. A tap clears the highlight. The selection handles of the
 * original (colour and size kept here) are not drawn.
 */
public class SelectableTextHelper {

    private final TextView mTextView;
    private final int mSelectedColor;
    private final int mCursorHandleColor;
    private final int mCursorHandleSize;
    private final OnSelectListener mSelectListener;
    private BackgroundColorSpan mSpan;
    private int mTouchX;
    private int mTouchY;

    public SelectableTextHelper(Builder builder) {
        mTextView = builder.mTextView;
        mSelectedColor = builder.mSelectedColor;
        mCursorHandleColor = builder.mCursorHandleColor;
        mCursorHandleSize = (int) (builder.mCursorHandleSizeInDp * mTextView.getResources().getDisplayMetrics().density);
        mSelectListener = builder.mSelectListener;
        init();
    }

    private void init() {
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
        mTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchX = (int) event.getX();
                mTouchY = (int) event.getY();
                return false;
            }
        });
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectAt(mTouchX, mTouchY);
                return true;
            }
        });
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelectionInfo();
            }
        });
    }

    private void selectAt(int x, int y) {
        Layout layout = mTextView.getLayout();
        CharSequence text = mTextView.getText();
        if (layout == null || text.length() == 0) {
            return;
        }
        int line = layout.getLineForVertical(y - mTextView.getTotalPaddingTop() + mTextView.getScrollY());
        int offset = layout.getOffsetForHorizontal(line, x - mTextView.getTotalPaddingLeft() + mTextView.getScrollX());
        offset = Math.min(offset, text.length() - 1);
        int start = offset;
        int end = offset + 1;
        if (Character.isLetterOrDigit(text.charAt(offset)) && text.charAt(offset) < 0x2E80) {
            while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1)) && text.charAt(start - 1) < 0x2E80) {
                start--;
            }
            while (end < text.length() && Character.isLetterOrDigit(text.charAt(end)) && text.charAt(end) < 0x2E80) {
                end++;
            }
        }
        resetSelectionInfo();
        if (text instanceof Spannable) {
            mSpan = new BackgroundColorSpan(mSelectedColor);
            ((Spannable) text).setSpan(mSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (mSelectListener != null) {
            mSelectListener.onTextSelected(text.subSequence(start, end).toString(), start, end);
        }
    }

    /** Removes the highlight of the current selection. */
    public void resetSelectionInfo() {
        CharSequence text = mTextView.getText();
        if (mSpan != null && text instanceof Spannable) {
            ((Spannable) text).removeSpan(mSpan);
        }
        mSpan = null;
    }

    /** The selection callback. */
    public interface OnSelectListener {
        /** The selected text and its start (inclusive) and end (exclusive) offsets in the TextView's text. */
        void onTextSelected(String content, int start, int end);
    }

    public static class Builder {
        private final TextView mTextView;
        private int mCursorHandleColor = 0xFF1379D6;
        private int mSelectedColor = 0xFFAFE1F4;
        private float mCursorHandleSizeInDp = 24;
        private OnSelectListener mSelectListener;

        public Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            mCursorHandleColor = cursorHandleColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
            mCursorHandleSizeInDp = cursorHandleSizeInDp;
            return this;
        }

        public Builder setSelectedColor(int selectedBgColor) {
            mSelectedColor = selectedBgColor;
            return this;
        }

        public Builder setOnSelectListener(OnSelectListener listener) {
            mSelectListener = listener;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
