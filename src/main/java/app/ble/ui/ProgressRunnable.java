package app.ble.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.evvedor.ahf.view.LockActivity;

import app.databinding.ActivityLockBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * One tick of the hold-to-unlock loop. It reposts itself every 100 ms until the hold has lasted
 * unlockTimeMs ms.
 */
public final class ProgressRunnable implements Runnable {
    private final LockActivity activity;
    public ProgressRunnable(LockActivity lockActivity) {
        this.activity = lockActivity;
    }
    @Override
    public final void run() {
        long currentTime = System.currentTimeMillis();
        long pressTime = this.activity.lastActionTime;
        // Example: with unlockTimeMs 3000 and a press at t=0, the first tick at or after t=3000
        // finishes. Earlier ticks show the elapsed ms as progress.
        if (currentTime - pressTime >= this.activity.unlockTimeMs) {
            ActivityLockBinding b = this.activity.binding;
            if (b == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            b.progressbarUnlock.setProgress(this.activity.unlockTimeMs);
            Handler handler = this.activity.handler;
            if (handler != null) {
                handler.removeCallbacks(this);
            }
            this.activity.handler = null;
            Intent intent = new Intent();
            // The caller learns whether to reconnect from needToReconnect, which BtStatusObserver
            // sets.
            intent.putExtra("need_to_reconnect", this.activity.needToReconnect);
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.getSettingPrefs().prefs.edit().putBoolean("come_back_from_other", true).apply();
            this.activity.finish();
        } else {
            ActivityLockBinding b = this.activity.binding;
            if (b == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            b.progressbarUnlock.setProgress((int)(System.currentTimeMillis() - activity.lastActionTime));
            Handler handler = this.activity.handler;
            if (handler != null) {
                // If a release already cleared the handler, the loop stops here.
                handler.postDelayed(this, 100L);
            }
        }
    }
}
