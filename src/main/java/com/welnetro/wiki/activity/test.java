package com.welnetro.wiki.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.welnetro.fm.R;
import com.jaeger.library.SelectableTextHelper;

public class test extends AppCompatActivity {
    EditText input;
    /**
     * As a field initializer this runs when the activity is constructed, before onCreate assigns
     * anything.
     */
    SelectableTextHelper tintManager = new SelectableTextHelper.Builder(input).setSelectedColor(getResources().getColor(R.color.a5_black)).setCursorHandleSizeInDp(20.0F).setCursorHandleColor(getResources().getColor(R.color.a5_black)).build();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String.valueOf(input.getText());
    }
}
