/*
 * Activity that builds an EditText in code without setting any content view and attaches a
 * SelectableTextHelper to it.
 */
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
     * Built in onCreate, once the context is attached and input has been assigned.
     */
    SelectableTextHelper tintManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        input = new EditText(this);
        // Uses a5_black for both the selection highlight and the cursor handles, with 20 dp
        // handles.
        tintManager = new SelectableTextHelper.Builder(input).setSelectedColor(getResources().getColor(R.color.a5_black)).setCursorHandleSizeInDp(20.0F).setCursorHandleColor(getResources().getColor(R.color.a5_black)).build();
        String.valueOf(input.getText());
    }
}
