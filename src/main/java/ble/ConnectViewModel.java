/*
 * Exposes connection state as LiveData: observeConnectState links the receiver's connectionState
 * to connectState through a ConnectStateHandler, which also copies each value into the shared
 * BtStateControl. gattReceiver has to be assigned before that call.
 */
package ble;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import app.bluetooth.BtStateControl;
import app.bluetooth.SettingPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectViewModel extends ViewModel {
    
    /**
     * Null until assigned; observeConnectState throws UninitializedPropertyAccessException while
     * it is.
     */
    public GattUpdateReceiver gattReceiver;  // gatt update receiver

    public final BtStateControl btStateControl;
    
    public final MediatorLiveData<Integer> connectState = new MediatorLiveData<>();

    public ConnectViewModel(SettingPrefs settingPrefs, BtStateControl btStateControl) {
        Intrinsics.checkNotNullParameter(settingPrefs, "settingPrefs");
        Intrinsics.checkNotNullParameter(btStateControl, "btStateControl");
        this.btStateControl=btStateControl;
    }
    
    /**
     * Call once per receiver: each call wraps a fresh handler, and MediatorLiveData throws
     * IllegalArgumentException when the same source is added again with a different observer.
     */
    public final MediatorLiveData observeConnectState() {
        MediatorLiveData<Integer> connectState = this.connectState;
        GattUpdateReceiver gattReceiver = this.gattReceiver;
        if (gattReceiver != null) {
            LiveData<Integer> receiverState = gattReceiver.connectionState;
            ConnectStateHandler connectStateHandler = new ConnectStateHandler(this);
            connectState.addSource(receiverState, new ConnectObserverAdapter(connectStateHandler));
            return this.connectState;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("gattUpdateReceiver");
            throw null;
        }
    }
}
