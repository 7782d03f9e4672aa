/*
 * Saves the haptics switch position to the "haptics_switch" preference each time it changes, using
 * apply so the write is queued asynchronously.
 */
package app.ble.ui;

import android.widget.CompoundButton;

import com.evvedor.ahf.view.BaseActivity;
import com.evvedor.ahf.view.SettingsActivity;
import kotlin.jvm.internal.Intrinsics;

public final class HapticsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;

    public HapticsSwitchListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The class keeps no state of its own; the preference is the only record it writes.
        BaseActivity baseActivity = this.activity;
        Intrinsics.checkNotNullParameter(baseActivity, "this$0");
        baseActivity.getSettingPrefs().prefs.edit().putBoolean("haptics_switch", isChecked).apply();
    }
}
