/*
 * Saves the activity's current deviceAddress to settings each time the observed ready flag is
 * true; false values do nothing.
 */
package app.ble.ui;

import android.util.Log;

import com.evvedor.ahf.view.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ReadyObserver extends Lambda implements Function1 {
    public final MainActivity activity;

    public ReadyObserver(MainActivity mainActivity) {
        super(1);
        this.activity = mainActivity;
    }

    @Override public final Object invoke(Object obj) {
        Boolean isReady = (Boolean) obj;
        Intrinsics.checkNotNullExpressionValue(isReady, "isReady");
        if (isReady.booleanValue()) {
            Log.d("TAG", "setupViewObserver isReady: " + isReady);
            // Saves whatever deviceAddress holds at this moment, as AddressObserver or
            // ScanResultHandler last set it.
            this.activity.getSettingPrefs().setDeviceAddress(this.activity.deviceAddress);
        }
        return Unit.INSTANCE;
    }
}
