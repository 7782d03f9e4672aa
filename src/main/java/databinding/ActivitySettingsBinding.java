/*
 * Carries the settings screen's views as final fields, all supplied through the constructor
 * instead of found by id. The binding does no lookup or inflation of its own, and each field is
 * exactly the view passed in, null included.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Views of activity_settings, bound by SettingsActivity.
 */
public final class ActivitySettingsBinding {
    public final CoordinatorLayout root;
    public final RelativeLayout automaticLockLayout;
    public final ConstraintLayout bottomSheetTime;
    public final ImageButton ibPickerCancel;
    public final ImageView ivBack;
    public final NumberPicker picker;
    public final SwitchCompat switchSystemHaptics;
    public final TextView tvLockValue;
    public final TextView tvOk;
    public final TextView tvPickerTitle;
    public final TextView tvUnlockValue;
    public final TextView tvVersionValue;
    public final RelativeLayout unlockLayout;
    public final View viewShadow;

    /**
     * Parameters are positional and several share a type: five TextViews, two RelativeLayouts.
     * Swapping two of them still compiles and only shows up as the wrong view at run time.
     */
    public ActivitySettingsBinding(CoordinatorLayout root, RelativeLayout automaticLockLayout,
            ConstraintLayout bottomSheetTime, ImageButton ibPickerCancel, ImageView ivBack, NumberPicker picker,
            SwitchCompat switchSystemHaptics, TextView tvLockValue, TextView tvOk, TextView tvPickerTitle,
            TextView tvUnlockValue, TextView tvVersionValue, RelativeLayout unlockLayout, View viewShadow) {
        this.root = root;
        this.automaticLockLayout = automaticLockLayout;
        this.bottomSheetTime = bottomSheetTime;
        this.ibPickerCancel = ibPickerCancel;
        this.ivBack = ivBack;
        this.picker = picker;
        this.switchSystemHaptics = switchSystemHaptics;
        this.tvLockValue = tvLockValue;
        this.tvOk = tvOk;
        this.tvPickerTitle = tvPickerTitle;
        this.tvUnlockValue = tvUnlockValue;
        this.tvVersionValue = tvVersionValue;
        this.unlockLayout = unlockLayout;
        this.viewShadow = viewShadow;
    }
}
