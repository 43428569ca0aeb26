package com.zalverel.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's base activity. Its screens extend it to get the AppCompat support action bar,
 * support fragments and the rest of AppCompatActivity.
 */
public class BaseFragmentActivity extends AppCompatActivity {
}
