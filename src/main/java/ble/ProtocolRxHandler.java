package ble;

import android.util.Log;

import app.bluetooth.BleUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Receiver handler
 */
public final class ProtocolRxHandler extends Lambda implements Function1 {

    public final CommandViewModel viewModel;

    public ProtocolRxHandler(CommandViewModel commandViewModel) {
        super(1);
        this.viewModel = commandViewModel;
    }

    /**
     * Publishes each received packet, logs it as hex, then restores command to its reset
     * contents. A non-byte[] argument throws ClassCastException.
     */
    @Override
    public final Object invoke(Object o) {
        byte[] data = (byte[]) o;
        viewModel.bleData.setValue(data);
        Intrinsics.checkNotNullExpressionValue(data, "bytes");
        Log.d("TAG", "-------  protocolRx =  " + BleUtils.bytesToHex(data));
        
        viewModel.resetCommandBuffer();
        return Unit.INSTANCE;
    }
}
