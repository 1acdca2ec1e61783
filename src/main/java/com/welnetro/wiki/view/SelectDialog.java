/*
 * Three NumberPickers serve both modes: type 0 shows the month and day pickers and hides the value
 * picker, and other types do the reverse. Each picker's value is an index into an array that
 * setData stores, so getSelectedValue needs setData first. The caller attaches the confirm action
 * to getConfirmButton and reads getSelectedValue there.
 */
package com.welnetro.wiki.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welnetro.baike3g.R;

/**
 * Bottom picker for the info-box editor. Type 0 picks a month and a day ("3月15日"); any other type
 * picks one value of the given list. The confirm button's action is set by the caller.
 */
public class SelectDialog extends Dialog {
    /**
     * Set at construction; setData and getSelectedValue branch on it.
     */
    private final int type;
    private final NumberPicker monthPicker;
    private final NumberPicker valuePicker;
    private final NumberPicker dayPicker;
    private final TextView confirmButton;
    /**
     * Stored so that getSelectedValue can turn picker indexes back into text. Only the arrays for
     * the current type are set.
     */
    private String[] months;
    private String[] values;
    private String[] days;

    public SelectDialog(Context context, int type) {
        super(context);
        this.type = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select);
        monthPicker = (NumberPicker) findViewById(R.id.np_select_month);
        valuePicker = (NumberPicker) findViewById(R.id.np_select_value);
        dayPicker = (NumberPicker) findViewById(R.id.np_select_day);
        confirmButton = (TextView) findViewById(R.id.tv_select_confirm);
        findViewById(R.id.tv_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * For type 0, null months or days mean all twelve months and 31 days. For the other types the
     * middle list is shown.
     */
    public void setData(String[] months, String[] values, String[] days) {
        if (type == 0) {
            // Null months give 1月 to 12月. The day list does not depend on the month, so 31 days
            // are offered for every month.
            this.months = months != null ? months : numbered(12, "月");
            this.days = days != null ? days : numbered(31, "日");
            fill(monthPicker, this.months);
            fill(dayPicker, this.days);
            valuePicker.setVisibility(View.GONE);
        } else {
            // A null list becomes one blank entry, so fill gets at least one item.
            this.values = values != null ? values : new String[]{""};
            fill(valuePicker, this.values);
            monthPicker.setVisibility(View.GONE);
            dayPicker.setVisibility(View.GONE);
        }
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public String getSelectedValue() {
        if (type == 0) {
            // With the default lists, month index 2 and day index 14 give 3月15日.
            return months[monthPicker.getValue()] + days[dayPicker.getValue()];
        }
        return values[valuePicker.getValue()];
    }

    private static String[] numbered(int count, String unit) {
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            // Labels start at 1, so count 12 gives 1月 to 12月.
            result[i] = (i + 1) + unit;
        }
        return result;
    }

    private static void fill(NumberPicker picker, String[] items) {
        // Clearing the displayed values first keeps the old array from being applied to the new
        // range while min and max change.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.length - 1);
        picker.setDisplayedValues(items);
        // No wrap-around, so scrolling stops at the first and last items.
        picker.setWrapSelectorWheel(false);
    }
}
