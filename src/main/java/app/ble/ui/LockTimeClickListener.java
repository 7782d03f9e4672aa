/*
 * Drives the shared bottom-sheet time picker in SettingsActivity for the lock and unlock delays.
 * Action 0 opens the picker with the unlock times and marks it as not picking the lock time. Any
 * other action closes the sheet, reads the picker and stores the value into lockValue or
 * unlockValue depending on pickingLockTime, then updates the matching label and preference.
 * SettingsClickListener's action 1 opens the same picker for the lock time by setting
 * pickingLockTime true, so the confirm path relies on whichever opener ran last.
 */
package app.ble.ui;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.evvedor.ahf.R;
import com.evvedor.ahf.view.SettingsActivity;
import databinding.ActivitySettingsBinding;
import kotlin.jvm.internal.Intrinsics;

public final class LockTimeClickListener implements View.OnClickListener {
    /**
     * Chosen at construction: only 0 has its own case, and every other value confirms the picker.
     */
    public final int action;
    public final SettingsActivity activity;

    public LockTimeClickListener(SettingsActivity settingsActivity, int action) {
        this.action = action;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SettingsActivity settingsActivity = this.activity;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                ActivitySettingsBinding activitySettingsBinding = settingsActivity.binding;
                if (activitySettingsBinding != null) {
                    // binding, unlockTimes and behavior must all be initialised before the click;
                    // a null in any of them throws UninitializedPropertyAccessException and leaves
                    // the sheet unopened.
                    activitySettingsBinding.tvPickerTitle.setText(settingsActivity.getString(R.string.unlock_after_pressing));
                    SettingsActivity settingsActivity2 = this.activity;
                    int i2 = settingsActivity2.unlockValue;
                    String[] unlockTimes = settingsActivity2.unlockTimes;
                    if (unlockTimes != null) {
                        // The picker is loaded with the stored unlockValue as its current position
                        // and the unlockTimes labels before the sheet toggles.
                        settingsActivity2.setPickerValues(i2, unlockTimes);
                        SettingsActivity settingsActivity3 = this.activity;
                        BottomSheetBehavior<View> bottomSheetBehavior = settingsActivity3.behavior;
                        if (bottomSheetBehavior != null) {
                            settingsActivity3.toggleBottomSheet(bottomSheetBehavior);
                            // Clearing the flag makes the confirm action store the picked value as
                            // unlockValue rather than lockValue.
                            this.activity.pickingLockTime = false;
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("behavior");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("unlockTimes");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            default:
                SettingsActivity settingsActivity4 = this.activity;
                Intrinsics.checkNotNullParameter(settingsActivity4, "this$0");
                BottomSheetBehavior<View> bottomSheetBehavior2 = settingsActivity4.behavior;
                if (bottomSheetBehavior2 != null) {
                    // The sheet is toggled before the value is read, so it closes even if a later
                    // null check throws.
                    settingsActivity4.toggleBottomSheet(bottomSheetBehavior2);
                    SettingsActivity settingsActivity5 = this.activity;
                    // The picker was opened either for the lock time or for the unlock time
                    if (settingsActivity5.pickingLockTime) {
                        ActivitySettingsBinding activitySettingsBinding2 = settingsActivity5.binding;
                        if (activitySettingsBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        // Picker values are 1-based against the label array: a value of 3 shows
                        // lockTimes[2], and a value of 0 would throw
                        // ArrayIndexOutOfBoundsException.
                        int value = activitySettingsBinding2.picker.getValue();
                        this.activity.lockValue = value;
                        ActivitySettingsBinding activitySettingsBinding3 = this.activity.binding;
                        if (activitySettingsBinding3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        TextView textView = activitySettingsBinding3.tvLockValue;
                        String[] lockTimes = this.activity.lockTimes;
                        if (lockTimes != null) {
                            textView.setText(lockTimes[value - 1]);
                            // lockValue is set in the field first and then persisted under
                            // "lock_value", so memory and the preference hold the same number.
                            this.activity.getSettingPrefs().prefs.edit().putInt("lock_value", this.activity.lockValue).apply();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("lockTimes");
                        throw null;
                    }
                    ActivitySettingsBinding activitySettingsBinding4 = settingsActivity5.binding;
                    if (activitySettingsBinding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The unlock delay follows the same steps: a picked value of 1 shows
                    // unlockTimes[0] and is saved under "unlock_value".
                    int value2 = activitySettingsBinding4.picker.getValue();
                    this.activity.unlockValue = value2;
                    ActivitySettingsBinding activitySettingsBinding5 = this.activity.binding;
                    if (activitySettingsBinding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    TextView textView2 = activitySettingsBinding5.tvUnlockValue;
                    String[] unlockTimes2 = this.activity.unlockTimes;
                    if (unlockTimes2 != null) {
                        textView2.setText(unlockTimes2[value2 - 1]);
                        this.activity.getSettingPrefs().prefs.edit().putInt("unlock_value", this.activity.unlockValue).apply();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("unlockTimes");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("behavior");
                throw null;
        }
    }
}
