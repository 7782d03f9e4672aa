/*
 * Decodes a device status packet into MainActivity. Byte 2 becomes the chair status bits and byte
 * 3 the lamp mode. A changed lamp mode posts action 13 before the new mode is stored, and the
 * icons are redrawn only while connected.
 */
package app.ble.ui;

import com.evvedor.ahf.view.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BleDataHandler extends Lambda implements Function1 {
    public final MainActivity activity;

    public BleDataHandler(MainActivity mainActivity) {
        super(1);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object o) {
        // The packet must hold at least four bytes, or the indexing below throws.
        byte[] data = (byte[]) o;
        MainActivity mainActivity = this.activity;
        mainActivity.chairStatusBits = data[2];
        byte lampMode = data[3];
        if (lampMode != mainActivity.lampMode) {
            mainActivity.postAction(13);
            this.activity.lampMode = lampMode;
        }
        MainActivity mainActivity2 = this.activity;
        if (mainActivity2.bleConnected) {
            mainActivity2.updateChairIcons(data[2]);
            this.activity.setBottomLampIcon(data[3]);
        }
        return Unit.INSTANCE;
    }
}
