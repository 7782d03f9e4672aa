package com.evvedor.ahf.view;

import android.app.Activity;
import android.content.Intent;

/**
 * Task posted by the launch screen: opens the main screen and finishes the launch screen.
 */
public final class OpenMainTask implements Runnable {
    public final Activity activity;

    public OpenMainTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
