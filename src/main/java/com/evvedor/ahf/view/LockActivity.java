/*
 * Shows a lock screen with a touch listener on its unlock button and a progress bar sized to the
 * configured unlock time, and binds to BleService. onCreate checks that both views exist, reads
 * the duration from settings, and registers itself as the connection callback before binding. When
 * a connection is reported, onConnectionChanged observes a ConnectViewModel's state through a
 * LockStateObserver that wraps a BtStatusObserver. Back presses are ignored.
 */
package com.evvedor.ahf.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.evvedor.ahf.R;
import com.evvedor.ahf.service.BleService;

import java.util.Objects;

import ble.ConnectViewModel;

import common.ViewUtils;

import app.databinding.ActivityLockBinding;

import app.ble.ui.BtStatusObserver;
import app.ble.ui.LockTouchListener;

public final class LockActivity extends BaseActivity implements BaseActivity.ConnectionCallback {
    public ActivityLockBinding binding;
    public int unlockTimeMs;
    public boolean needToReconnect;
    public long lastActionTime;
    public Handler handler;
    public ConnectViewModel errorStateViewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_lock, null, false);

        // Bind the layout's views; the first missing one is reported by its resource name
        int id;
        // A missing view breaks out of this block with id still naming it, and the code after the
        // block turns that id's resource name into the exception message.
        missingId:
        {
            id = R.id.ib_unlock;
            ImageButton ibUnlock = (ImageButton) ViewUtils.findChildViewById(view, id);
            if (ibUnlock == null) {
                break missingId;
            }
            id = R.id.progressbar_unlock;
            ProgressBar progressbarUnlock = (ProgressBar) ViewUtils.findChildViewById(view, id);
            if (progressbarUnlock == null) {
                break missingId;
            }
            ConstraintLayout root = (ConstraintLayout) view;
            binding = new ActivityLockBinding(root, ibUnlock, progressbarUnlock);
            setContentView(root);

            String[] unlockTimes = getResources().getStringArray(R.array.unlock_times);
            // unlock_value is a 1-based index into unlock_times, and its default of 1 picks the
            // first entry; a stored 0, or a value past the array's length, throws
            // ArrayIndexOutOfBoundsException.
            String sValue = unlockTimes[getSettingPrefs().prefs.getInt("unlock_value", 1) - 1];
            // Keeps the digits before the first 's': an entry "3s" gives "3" and then 3 * 1000 =
            // 3000 ms, while an entry with no 's' makes substring throw.
            sValue = sValue.substring(0, sValue.indexOf("s"));
            unlockTimeMs = (int) (Integer.parseInt(sValue) * 1000L);

            binding.progressbarUnlock.setMax(unlockTimeMs);
            binding.progressbarUnlock.setProgress(0);
            binding.progressbarUnlock.setProgressDrawable(null);
            binding.ibUnlock.setOnTouchListener(new LockTouchListener(this));
            // Set before bindService so the callback is in place before the asynchronous
            // connection result arrives.
            connectionCallback = this;

            Intent intent = new Intent(this, BleService.class);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            return;
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onBackPressed() {
        //back 금지
    }

    @Override
    public final void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            errorStateViewModel = new ViewModelProvider(this, getViewModelFactory()).get(ConnectViewModel.class);
            errorStateViewModel.gattReceiver = Objects.requireNonNull(gattReceiver);
            errorStateViewModel.observeConnectState().observe(this, new LockStateObserver(new BtStatusObserver(this)));
        }
    }
}
