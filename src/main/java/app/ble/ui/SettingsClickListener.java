/*
 * Handles SettingsActivity clicks selected by the action number. Action 0 closes the screen and
 * returns needToReconnect to the caller. Action 1 opens the shared time picker for the lock delay,
 * and any other action only toggles the bottom sheet without saving. LockTimeClickListener's
 * confirm path reads the pickingLockTime flag that action 1 sets.
 */
package app.ble.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.evvedor.ahf.R;
import com.evvedor.ahf.view.SettingsActivity;
import databinding.ActivitySettingsBinding;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int action) {
        this.action = action;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SettingsActivity settingsActivity = this.activity;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                Intent intent = new Intent();
                // The result carries needToReconnect, which ConnectionStatusHandler sets when the
                // link ended while this screen was open.
                intent.putExtra("need_to_reconnect", settingsActivity.needToReconnect);
                settingsActivity.setResult(Activity.RESULT_OK, intent);
                // The come_back_from_other preference is set to true before finish(); apply()
                // queues the write asynchronously.
                settingsActivity.getSettingPrefs().prefs.edit().putBoolean("come_back_from_other", true).apply();
                settingsActivity.finish();
                return;
            case 1:
                SettingsActivity settingsActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(settingsActivity2, "this$0");
                ActivitySettingsBinding activitySettingsBinding = settingsActivity2.binding;
                if (activitySettingsBinding != null) {
                    // binding, lockTimes and behavior must be initialised before this click; a
                    // null in any of them throws UninitializedPropertyAccessException before the
                    // sheet opens.
                    activitySettingsBinding.tvPickerTitle.setText(settingsActivity2.getString(R.string.automatic_lock_after));
                    SettingsActivity settingsActivity3 = this.activity;
                    int i3 = settingsActivity3.lockValue;
                    String[] lockTimes = settingsActivity3.lockTimes;
                    if (lockTimes != null) {
                        // The picker starts at the stored lockValue with the lockTimes labels,
                        // mirroring LockTimeClickListener's unlock opener.
                        settingsActivity3.setPickerValues(i3, lockTimes);
                        SettingsActivity settingsActivity4 = this.activity;
                        BottomSheetBehavior<View> bottomSheetBehavior = settingsActivity4.behavior;
                        if (bottomSheetBehavior != null) {
                            settingsActivity4.toggleBottomSheet(bottomSheetBehavior);
                            // Setting pickingLockTime true makes the later confirm click store the
                            // picked value as lockValue under "lock_value".
                            this.activity.pickingLockTime = true;
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("behavior");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("lockTimes");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            default:
                SettingsActivity settingsActivity5 = this.activity;
                Intrinsics.checkNotNullParameter(settingsActivity5, "this$0");
                BottomSheetBehavior<View> bottomSheetBehavior2 = settingsActivity5.behavior;
                if (bottomSheetBehavior2 != null) {
                    // This path reads no picker value and changes no preference, so the sheet
                    // toggles without saving a choice.
                    settingsActivity5.toggleBottomSheet(bottomSheetBehavior2);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("behavior");
                throw null;
        }
    }
}
