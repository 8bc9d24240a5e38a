/*
 * Home screen with four buttons. One starts logging an entry for the current moment; the other
 * three each open a screen on top of this one: the history calendar, the weekly report and the
 * settings. It keeps no state of its own.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.brarono.pooplog.R;

import java.util.Date;

import app.helpers.AppUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The launcher: logs an entry, or opens the history calendar, the weekly report or the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wrapping, as in the other activities here, so inflation interceptors reach this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.main_log_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log-type choice is left to AppUtils; new Date() dates the entry at the
                // moment of the tap.
                AppUtils.showLogTypeDialog(MainActivity.this, new Date());
            }
        });
        findViewById(R.id.main_calendar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HistoryCalendarActivity.class));
            }
        });
        findViewById(R.id.main_report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WeeklyReportActivity.class));
            }
        });
        findViewById(R.id.main_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }
}
