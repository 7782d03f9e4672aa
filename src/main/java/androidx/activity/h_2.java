package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import com.evvedor.ahf.view.MainActivity;

/**
 * Task posted by the launch screen (kind 9): opens the main screen and finishes the launch screen.
 */
public final class h_2 implements Runnable {
    public final int kind;
    public final Activity activity;

    public h_2(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
