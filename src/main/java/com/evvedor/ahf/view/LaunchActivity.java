/*
 * Shows the launch layout, then after 1500 ms on the main thread's looper runs an OpenMainTask
 * that holds this activity.
 */
package com.evvedor.ahf.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evvedor.ahf.R;

public final class LaunchActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        new Handler(Looper.getMainLooper()).postDelayed(new OpenMainTask(this), 1500);
    }
}
