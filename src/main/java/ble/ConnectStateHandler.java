/*
 * Receives connection-state values from ConnectViewModel's source, records each in the view
 * model's BtStateControl, logs it, and republishes it on connectState.
 */
package ble;

import android.util.Log;

import app.bluetooth.BtStateControl;
import app.util.StringBuilderUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Connect state handler
 */
public final class ConnectStateHandler extends Lambda implements Function1 {
    
    public final ConnectViewModel viewModel;

    public ConnectStateHandler(ConnectViewModel connectViewModel) {
        super(1);
        this.viewModel = connectViewModel;
    }

    @Override
    public final Object invoke(Object o) {
        Integer state = (Integer) o;
        BtStateControl btStateControl = this.viewModel.btStateControl;

        // A null state throws here, before BtStateControl or the LiveData is touched.
        Intrinsics.checkNotNullExpressionValue(state, "state");
        btStateControl.connectState = state;
        Log.d("TAG", StringBuilderUtils.newBuilder("BT connectState  =  ").append(btStateControl.connectState).toString());

        ConnectViewModel vm = this.viewModel;
        // Reads back the field just written, so the LiveData and BtStateControl hold the same
        // value; setValue requires the main thread.
        vm.connectState.setValue(vm.btStateControl.connectState);
        return Unit.INSTANCE;
    }
}
