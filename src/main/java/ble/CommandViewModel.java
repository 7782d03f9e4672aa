/*
 * Holds the state shared by the command path: the BLE service that writes commands, the packet
 * LiveData that ProtocolRxHandler fills, the handler that RetryTask reposts itself on, and an
 * 11-byte command buffer that resetCommandBuffer refills.
 */
package ble;

import android.annotation.SuppressLint;
import android.os.Handler;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import app.bluetooth.SettingPrefs;

import com.evvedor.ahf.service.BleService;

import kotlin.jvm.internal.Intrinsics;

public final class CommandViewModel extends ViewModel {
    
    /**
     * Left null until set; RetryTask throws UninitializedPropertyAccessException if it runs first.
     */
    @SuppressLint("StaticFieldLeak")
    public BleService bleService;

    public GattUpdateReceiver gattUpdateReceiver;
    
    /**
     * RetryTask sets this back to null after its last attempt.
     */
    public Handler stopHandler;

    public final MediatorLiveData<byte[]> bleData = new MediatorLiveData<>();

    public final byte[] command = new byte[11];

    public CommandViewModel(SettingPrefs settingPrefs) {
        Intrinsics.checkNotNullParameter(settingPrefs, "settingPrefs");
    }

    /**
     * Overwrites every index, 0 through 10, so no byte from an earlier command survives.
     */
    public final void resetCommandBuffer() {
        byte[] command = this.command;
        command[0] = (byte) 0xDD;
        command[1] = (byte) 0xDD;
        command[2] = (byte) 0xFF;
        command[3] = (byte) 0x00;
        command[4] = (byte) 0x00;
        command[5] = (byte) 0x00;
        command[6] = (byte) 0x00;
        command[7] = (byte) 0x00;
        command[8] = (byte) 0x00;
        command[9] = (byte) 0x00;
        command[10] = (byte) 0x00;
    }
}
