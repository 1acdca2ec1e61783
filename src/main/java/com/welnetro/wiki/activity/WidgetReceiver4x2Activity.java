/*
 * Configuration screen for a 4x2 home-screen widget: one slider picks a refresh interval from five
 * fixed choices, and another sets the alpha of a black background preview. Confirming stores both
 * values through PreferenceUtils, asks the bound TimeTickAndRefreshEntryService to reschedule if
 * its binder has arrived, returns the widget id and finishes; Back stores default values instead.
 * On creation it binds the service and starts a permission chain. On Android M and up a
 * battery-optimisation whitelist prompt comes first, and the fine-location prompt follows on every
 * path out of that step.
 */
package com.welnetro.wiki.activity;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.base.util.PreferenceUtils;
import com.welnetro.wiki.widget.TimeTickAndRefreshEntryService;

public class WidgetReceiver4x2Activity extends AppCompatActivity {

    /**
     * Set only in onServiceConnected, so it stays null until the asynchronous bind completes and
     * every caller checks it first.
     */
    private TimeTickAndRefreshEntryService refreshService;
    private ServiceConnection serviceConnection;
    /**
     * Row of intervalOptions chosen by the interval slider; it stays 0, the one-minute row, if
     * that slider is never moved.
     */
    private int selectedIndex;
    /**
     * Each row holds a display label and its interval in milliseconds as a string; both save paths
     * parse column 1.
     */
    private static final String[][] intervalOptions = {
            {"1分钟","60000"},
            {"2分钟","120000"},
            {"5分钟","300000"},
            {"10分钟","600000"},
            {"20分钟","1200000"}
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_receiver_4x2);
        // Lets the content draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final TextView intervalText = findViewById(R.id.tv_interval);
        AppCompatSeekBar seekBar = findViewById(R.id.sb_entry);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar p1, int progress, boolean p3) {
                // Each 20 progress points map to one row; for example progress 45 falls in [40,60)
                // and selects index 2, the five-minute row with 300000 ms, and any progress of 80
                // or more selects the last row.
                if (progress < 20) {
                        selectedIndex = 0;
                        intervalText.setText(intervalOptions[selectedIndex][0]);
                } else if (progress < 40 && progress >= 20) {
                        selectedIndex = 1;
                        intervalText.setText(intervalOptions[selectedIndex][0]);
                } else if (progress < 60 && progress >= 40) {
                        selectedIndex = 2;
                        intervalText.setText(intervalOptions[selectedIndex][0]);
                } else if (progress < 80 && progress >= 60) {
                        selectedIndex = 3;
                        intervalText.setText(intervalOptions[selectedIndex][0]);
                } else {
                        selectedIndex = 4;
                        intervalText.setText(intervalOptions[selectedIndex][0]);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {
            }
        });

        final ImageView backgroundView = findViewById(R.id.iv_background);
        AppCompatSeekBar backgroundSeekBar = findViewById(R.id.sb_background);
        // Set before the listener is attached, so this call does not itself repaint the preview.
        backgroundSeekBar.setProgress(25);
        backgroundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar p1, int progress, boolean p3) {
                // The slider value becomes the alpha of an otherwise black colour; see
                // percentToColor.
                backgroundView.setImageDrawable(new ColorDrawable(percentToColor(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // The interval string is parsed as an int and widened to long for storage, and the
                // stored colour is read back from the preview's ColorDrawable so it matches what
                // was shown.
                PreferenceUtils.putLong("entry_refresh_interval",Integer.parseInt(intervalOptions[selectedIndex][1]));
                PreferenceUtils.putInt("widget_4x2_background",((ColorDrawable)backgroundView.getDrawable()).getColor());
                // If the bind has not completed yet, only the stored preferences change and no
                // reschedule happens here.
                if (refreshService != null) {
                    refreshService.scheduleRefresh(Long.parseLong(intervalOptions[selectedIndex][1]));
                }
                // A widget host passes the widget id in the extras; echoing it with RESULT_OK
                // accepts the configuration, while without extras no result is set at all.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    Intent result = new Intent();
                    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID));
                    setResult(RESULT_OK,result);
                }
                finish();
            }
        });
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                refreshService = ((TimeTickAndRefreshEntryService.LocalBinder)service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName p1) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy releases this
        // binding.
        bindService(new Intent(this, TimeTickAndRefreshEntryService.class), serviceConnection, BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // An app that is already exempt skips straight to the location step.
            if(powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                requestLocationPermission();
            } else {
                // Avoids showing a dialog on an activity that is already closing.
                if(!this.isFinishing()) {
                    new AlertDialog.Builder(this)
                            .setTitle("权限申请")
                            .setMessage("请将知识宝典添加到电量优化白名单中，否则将导致插件无法更新，去添加吧")
                            .setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system screen that asks to exempt this package,
                                    // named by its package: URI.
                                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    // Falls back to the location step when no activity can handle
                                    // the request.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        // The return lands in onActivityResult, which continues
                                        // with the location step.
                                        startActivityForResult(intent,10);
                                    } else {
                                        requestLocationPermission();
                                    }
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestLocationPermission();
                        }
                    }).setCancelable(false).create().show();
                }
            }
        } else {
            // Before Android M there is no battery-optimisation exemption to ask for.
            requestLocationPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code; the only activity started for a result here is the
        // battery-optimisation screen with code 10.
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        // Prompts only while fine location is not granted; choosing the negative button just
        // closes the dialog and nothing asks again.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!isFinishing()) {
                new AlertDialog.Builder(this)
                        .setTitle("权限申请")
                        .setMessage("禁止定位权限会导致天气功能失效，去开启权限吧")
                        .setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(WidgetReceiver4x2Activity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},10);
                            }
                        }).setNegativeButton("否", null).setCancelable(false).create().show();
            }
        }
    }
    /**
     * 根据百分比得到颜色值
     * @param percentage 百分比
     * @return 颜色值
     */
    private int percentToColor(int percentage)
    {
       // Scales 0–100 to 0–255 with integer division: 25 gives 6375/100 = 63, hex "3f", and 100
       // gives "ff".
       String hexString = Integer.toHexString(percentage * 255/ 100);
        // Pads a one-digit value to two characters so the alpha stays one byte; 5 gives 12, which
        // is "c" and becomes "0c".
        if (hexString.length() == 1) {
            hexString = ("0" + hexString);
        }
        // Builds #AARRGGBB with black RGB; progress 25 yields #3f000000, the same colour
        // onBackPressed stores.
        hexString = ("#" + hexString + "000000");
        return Color.parseColor(hexString);

    }

    @Override
    public void onBackPressed() {
        // Back stores the one-minute interval and the alpha-0x3F black that percentToColor(25)
        // produces; no setResult is called, so the host receives the activity's default result.
        PreferenceUtils.putLong("entry_refresh_interval",Integer.parseInt(intervalOptions[0][1]));
        PreferenceUtils.putInt("widget_4x2_background",Color.parseColor("#3F000000"));
        if (refreshService != null) {
            refreshService.scheduleRefresh(Long.parseLong(intervalOptions[0][1]));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
