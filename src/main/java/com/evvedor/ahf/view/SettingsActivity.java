/*
 * Builds the settings screen, which shows the lock and unlock times chosen in preferences, a
 * haptics switch tied to the device's vibrator, and a bottom sheet holding a NumberPicker for
 * choosing a time. onCreate binds and checks every view, resolves the sheet's BottomSheetBehavior
 * and starts it hidden, fills the labels from the string arrays, and attaches the click and switch
 * listeners. It then registers itself as the connection callback and binds BleService.
 * setPickerValues loads an array into the picker, and toggleBottomSheet opens or closes the sheet
 * together with its shadow. Going back returns the needToReconnect flag to the caller as the
 * activity result.
 */
package com.evvedor.ahf.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.evvedor.ahf.R;
import com.evvedor.ahf.service.BleService;

import java.util.Objects;

import ble.ConnectViewModel;

import common.ViewUtils;

import databinding.ActivitySettingsBinding;

import app.ble.ui.ConnectionStatusHandler;
import app.ble.ui.HapticsSwitchListener;
import app.ble.ui.LockTimeClickListener;
import app.ble.ui.SettingsClickListener;

public final class SettingsActivity extends BaseActivity implements BaseActivity.ConnectionCallback {
    public ActivitySettingsBinding binding;
    public BottomSheetBehavior<View> behavior;
    /**
     * 1-based indices into lockTimes and unlockTimes, loaded from the lock_value and unlock_value
     * preferences in onCreate.
     */
    public int lockValue;
    public int unlockValue;
    public String[] lockTimes;
    public String[] unlockTimes;
    /**
     * Returned to the caller as the need_to_reconnect extra when back is pressed.
     */
    public boolean needToReconnect;

    public boolean pickingLockTime;
    public ConnectViewModel errorStateViewModel;
    /**
     * Length of the array last loaded by setPickerValues; it is 0 before the first call, so any
     * non-empty first array takes the branch that sets displayed values first.
     */
    public int valueCount;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_settings, null, false);

        // Bind the layout's views; the first missing one is reported by its resource name
        int id;
        // A missing view breaks out of this block with id still naming it, and the code after the
        // block reports that id's resource name in a NullPointerException.
        missingId:
        {
            id = R.id.automatic_lock_layout;
            RelativeLayout automaticLockLayout = (RelativeLayout) ViewUtils.findChildViewById(view, id);
            if (automaticLockLayout == null) {
                break missingId;
            }
            id = R.id.bottom_sheet_time;
            ConstraintLayout bottomSheetTime = (ConstraintLayout) ViewUtils.findChildViewById(view, id);
            if (bottomSheetTime == null) {
                break missingId;
            }
            id = R.id.ib_picker_cancel;
            ImageButton ibPickerCancel = (ImageButton) ViewUtils.findChildViewById(view, id);
            if (ibPickerCancel == null) {
                break missingId;
            }
            // Views checked only for presence must exist in the layout but are not kept in the
            // binding.
            id = R.id.iv_arrow_right1;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.iv_arrow_right2;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.iv_back;
            ImageView ivBack = (ImageView) ViewUtils.findChildViewById(view, id);
            if (ivBack == null) {
                break missingId;
            }
            id = R.id.layout_setting;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.layout_system_haptics;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.nav_top_view;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.picker;
            NumberPicker picker = (NumberPicker) ViewUtils.findChildViewById(view, id);
            if (picker == null) {
                break missingId;
            }
            id = R.id.switch_system_haptics;
            SwitchCompat switchSystemHaptics = (SwitchCompat) ViewUtils.findChildViewById(view, id);
            if (switchSystemHaptics == null) {
                break missingId;
            }
            id = R.id.tv_about;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.tv_application;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.tv_automatic_lock;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.tv_lock_value;
            TextView tvLockValue = (TextView) ViewUtils.findChildViewById(view, id);
            if (tvLockValue == null) {
                break missingId;
            }
            id = R.id.tv_ok;
            TextView tvOk = (TextView) ViewUtils.findChildViewById(view, id);
            if (tvOk == null) {
                break missingId;
            }
            id = R.id.tv_picker_title;
            TextView tvPickerTitle = (TextView) ViewUtils.findChildViewById(view, id);
            if (tvPickerTitle == null) {
                break missingId;
            }
            id = R.id.tv_security;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.tv_settings;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.tv_system_haptics_msg;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.tv_unlock;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.tv_unlock_value;
            TextView tvUnlockValue = (TextView) ViewUtils.findChildViewById(view, id);
            if (tvUnlockValue == null) {
                break missingId;
            }
            id = R.id.tv_version;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.tv_version_value;
            TextView tvVersionValue = (TextView) ViewUtils.findChildViewById(view, id);
            if (tvVersionValue == null) {
                break missingId;
            }
            id = R.id.unlock_layout;
            RelativeLayout unlockLayout = (RelativeLayout) ViewUtils.findChildViewById(view, id);
            if (unlockLayout == null) {
                break missingId;
            }
            id = R.id.version_layout;
            if (ViewUtils.findChildViewById(view, id) == null) {
                break missingId;
            }
            id = R.id.view_shadow;
            View viewShadow = ViewUtils.findChildViewById(view, id);
            if (viewShadow == null) {
                break missingId;
            }
            // The inflated root itself must be a CoordinatorLayout, because the bottom sheet's
            // behavior is read from its CoordinatorLayout params below.
            CoordinatorLayout root = (CoordinatorLayout) view;
            binding = new ActivitySettingsBinding(root, automaticLockLayout, bottomSheetTime, ibPickerCancel,
                    ivBack, picker, switchSystemHaptics, tvLockValue, tvOk,
                    tvPickerTitle, tvUnlockValue, tvVersionValue, unlockLayout, viewShadow);
            setContentView(root);

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gray_3));

            // bottom_sheet_time must be a child of a CoordinatorLayout with a BottomSheetBehavior
            // set on it; otherwise onCreate fails with IllegalArgumentException.
            ViewGroup.LayoutParams layoutParams = binding.bottomSheetTime.getLayoutParams();
            if (!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
                throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
            }
            CoordinatorLayout.Behavior<?> sheetBehavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
            if (!(sheetBehavior instanceof BottomSheetBehavior)) {
                throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
            }
            behavior = (BottomSheetBehavior<View>) sheetBehavior;
            // The sheet starts hidden and cannot be dragged, so only toggleBottomSheet changes its
            // state, and toggle opens it only from STATE_HIDDEN.
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            behavior.setDraggable(false);

            lockTimes = getResources().getStringArray(R.array.lock_times);
            // The preferences hold 1-based positions with a default of 1, so value 1 shows
            // lockTimes[0]; a value of 0, or one above the array length, throws
            // ArrayIndexOutOfBoundsException.
            lockValue = getSettingPrefs().prefs.getInt("lock_value", 1);
            binding.tvLockValue.setText(lockTimes[lockValue - 1]);

            unlockTimes = getResources().getStringArray(R.array.unlock_times);
            unlockValue = getSettingPrefs().prefs.getInt("unlock_value", 1);
            binding.tvUnlockValue.setText(unlockTimes[unlockValue - 1]);

            Vibrator vibrator = ContextCompat.getSystemService(this, Vibrator.class);
            // Logs null when no Vibrator service is available.
            Log.d("TAG", "hasVibrator :" + (vibrator != null ? vibrator.hasVibrator() : null));
            // With no vibrator service or hardware, the haptics preference is forced to false and
            // the switch is locked off. Both paths run before the switch listener is attached, so
            // these setChecked calls do not reach HapticsSwitchListener.
            if (vibrator == null || !vibrator.hasVibrator()) {
                //진동을 지원 안하는 디바이스 o(x_xo)
                getSettingPrefs().prefs.edit().putBoolean("haptics_switch", false).apply();
                binding.switchSystemHaptics.setChecked(false);
                binding.switchSystemHaptics.setEnabled(false);
            } else {
                binding.switchSystemHaptics.setChecked(getSettingPrefs().prefs.getBoolean("haptics_switch", false));
            }

            binding.tvVersionValue.setText("1.0.2");

            binding.ivBack.setOnClickListener(new SettingsClickListener(this, 0));
            binding.switchSystemHaptics.setOnCheckedChangeListener(new HapticsSwitchListener(this));
            binding.automaticLockLayout.setOnClickListener(new SettingsClickListener(this, 1));
            binding.unlockLayout.setOnClickListener(new LockTimeClickListener(this, 0));
            binding.ibPickerCancel.setOnClickListener(new SettingsClickListener(this, 2));
            binding.tvOk.setOnClickListener(new LockTimeClickListener(this, 1));

            // Registered before bindService so the callback is in place before the asynchronous
            // connection result arrives.
            connectionCallback = this;
            Intent intent = new Intent(this, BleService.class);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            return;
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Loads displayedValues as picker entries 1 through length and selects value. NumberPicker
     * needs the displayed array to cover every value between min and max, so the array and the
     * range must never disagree. Growing from 3 to 5 entries installs the 5-entry array while max
     * is still 3, then raises max. Shrinking from 5 to 3 lowers max to 3 while the 5-entry array
     * is still installed, then swaps in the shorter array. valueCount records the new length for
     * the next call.
     */
    public final void setPickerValues(int value, String[] displayedValues) {
        // Wrapping is off, so setValue clamps an out-of-range value to 1 or to the array length
        // instead of wrapping it.
        binding.picker.setWrapSelectorWheel(false);
        if (displayedValues.length > valueCount) {
            binding.picker.setDisplayedValues(displayedValues);
            binding.picker.setMinValue(1);
            binding.picker.setMaxValue(displayedValues.length);
        } else {
            binding.picker.setMinValue(1);
            binding.picker.setMaxValue(displayedValues.length);
            binding.picker.setDisplayedValues(displayedValues);
        }
        binding.picker.setValue(value);
        valueCount = displayedValues.length;
    }

    /**
     * Only STATE_HIDDEN opens the sheet; any other state, including collapsed or settling,
     * hides it. The shadow always mirrors the result.
     */
    public final void toggleBottomSheet(BottomSheetBehavior<View> bottomSheet) {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            binding.viewShadow.setVisibility(View.VISIBLE);
            // A clickable, focusable shadow takes the touches and focus that would otherwise reach
            // the content behind the open sheet.
            binding.viewShadow.setClickable(true);
            binding.viewShadow.setFocusable(true);
            binding.viewShadow.setFocusableInTouchMode(true);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            binding.viewShadow.setVisibility(View.GONE);
            binding.viewShadow.setClickable(false);
            binding.viewShadow.setFocusable(false);
            binding.viewShadow.setFocusableInTouchMode(false);
        }
    }

    @Override
    public final void onConnectionChanged(boolean isConnected) {
        // Only a connected state does anything; a disconnect leaves any earlier observer in place.
        if (isConnected) {
            // A ViewModelProvider scoped to this activity returns the same ConnectViewModel on
            // later calls, so each connected event re-sets gattReceiver and observes again.
            // LiveData skips an observer equal to one already registered, and that equality rests
            // on the wrapped ConnectionStatusHandler.
            errorStateViewModel = new ViewModelProvider(this, getViewModelFactory()).get(ConnectViewModel.class);
            // Throws NullPointerException if the inherited gattReceiver is still null when the
            // connection is reported.
            errorStateViewModel.gattReceiver = Objects.requireNonNull(gattReceiver);
            errorStateViewModel.observeConnectState().observe(this, new SettingsStateObserver(new ConnectionStatusHandler(this)));
        }
    }

    @Override
    public final void onBackPressed() {
        // The result is set before finish so that the caller receives need_to_reconnect with
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("need_to_reconnect", needToReconnect);
        setResult(RESULT_OK, intent);
        // apply makes come_back_from_other visible at once to readers of the same preferences in
        // memory, but writes it to disk asynchronously.
        getSettingPrefs().prefs.edit().putBoolean("come_back_from_other", true).apply();
        finish();
        super.onBackPressed();
    }
}
