/*
 * Holds the lock screen's root layout, unlock button and progress bar. All three come in through
 * the constructor rather than by id lookup, so each field is exactly the view the caller passed.
 */
package app.databinding;

import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_lock, bound by LockActivity.
 */
public final class ActivityLockBinding {
    public final ConstraintLayout root;
    public final ImageButton ibUnlock;
    public final ProgressBar progressbarUnlock;

    public ActivityLockBinding(ConstraintLayout root, ImageButton ibUnlock, ProgressBar progressbarUnlock) {
        this.root = root;
        this.ibUnlock = ibUnlock;
        this.progressbarUnlock = progressbarUnlock;
    }
}
