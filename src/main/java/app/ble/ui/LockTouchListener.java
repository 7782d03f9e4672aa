/*
 * Drives hold-to-unlock on the lock screen. A press records the start time in the activity and
 * posts a ProgressRunnable on a main-looper handler, and each tick reads that time. A release
 * tears down the handler so that no pending tick runs. The listener and ProgressRunnable share
 * state only through the activity's binding, handler, lastActionTime and unlockTimeMs fields.
 */
package app.ble.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evvedor.ahf.R;
import com.evvedor.ahf.view.LockActivity;

import app.databinding.ActivityLockBinding;
import app.resources.DrawableLoader;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hold to unlock. Pressing starts a progress loop that ticks every 100 ms. Releasing, or a cancel
 * from the system, resets the bar and cancels the loop.
 */
public final class LockTouchListener implements View.OnTouchListener {

    private final LockActivity activity;
    public LockTouchListener(LockActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        LockActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");

        // Switch on motion event type.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                ActivityLockBinding b = activity.binding;
                if (b == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The drawable is set on press and removed on release, so the ring is visible only
                // during a hold.
                b.progressbarUnlock.setProgressDrawable(DrawableLoader.load(activity, R.drawable.circular_progress_bar));
                Log.d("TAG", "progressbarMax = " + activity.unlockTimeMs);
                // Press start time. ProgressRunnable compares the elapsed ms since this against
                // unlockTimeMs.
                activity.lastActionTime = System.currentTimeMillis();
                // The handler is created lazily and set back to null on release, so each new hold
                // normally starts with a fresh one on the main looper.
                if (activity.handler == null) {
                    activity.handler = new Handler(Looper.getMainLooper());
                }
                ProgressRunnable runnable = new ProgressRunnable(activity);
                Handler handler = activity.handler;
                if (handler != null) {
                    handler.postDelayed(runnable, 100L);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ActivityLockBinding b2 = activity.binding;
                if (b2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                b2.progressbarUnlock.setProgress(0);
                b2 = activity.binding;
                if (b2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                b2.progressbarUnlock.setProgressDrawable(null);
                Handler handler2 = activity.handler;
                if (handler2 != null) {
                    // A null token removes every pending callback, including the queued
                    // ProgressRunnable. Nulling the field below also stops a tick that is already
                    // running from reposting, since it posts only through a non-null handler.
                    handler2.removeCallbacksAndMessages(null);
                }
                activity.handler = null;
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
