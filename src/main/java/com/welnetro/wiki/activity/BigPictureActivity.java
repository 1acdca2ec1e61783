/*
 * Shows one picture full screen from the imagePath extra. The back button closes the screen, and
 * the delete button closes it with result code 1.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.welnetro.baike3g.R;

public class BigPictureActivity extends AppCompatActivity {

    @BindView(R.id.iv_title_left)
    ImageView imgBack;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.img_big_picture)
    ImageView imgBigPicture;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_picture);
        ButterKnife.bind(this);
        loadPicture();

    }


    private void loadPicture() {
        final Intent intent = getIntent();
        final String stringExtra = intent.getStringExtra("imagePath");

        // Glide loads the path asynchronously with animation turned off. If loading fails, the
        // icon_head drawable from the fm module is shown instead.
        Glide.with(this).load(stringExtra).error(com.welnetro.fm.R.drawable.icon_head).dontAnimate().into(imgBigPicture);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The launching intent is sent back, so the caller gets the same imagePath extra
                // to tell which picture to remove. The back button closes without setting a
                // result.
                setResult(1, intent);


                finish();
            }
        });

    }

}
