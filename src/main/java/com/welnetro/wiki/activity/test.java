package com.welnetro.wiki.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.welnetro.fm.R;
import com.jaeger.library.b;

public class test extends AppCompatActivity {
    EditText input;
    /**
     * As a field initializer this runs when the activity is constructed, before onCreate assigns
     * anything.
     */
    b tintManager = new b.b_2(input).b(getResources().getColor(R.color.a5_black)).a(20.0F).a(getResources().getColor(R.color.a5_black)).a();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String.valueOf(input.getText());
    }
}
