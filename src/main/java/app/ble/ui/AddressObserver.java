/*
 * Receives a device address as a one-argument function and stores it in the activity's
 * deviceAddress field, which ReadyObserver later saves to settings.
 */
package app.ble.ui;

import android.util.Log;

import com.evvedor.ahf.view.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AddressObserver extends Lambda implements Function1 {
    public final MainActivity activity;

    public AddressObserver(MainActivity mainActivity) {
        super(1);
        this.activity = mainActivity;
    }

    @Override public final Object invoke(Object obj) {
        String address = (String) obj;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullExpressionValue(address, "address");
        // A null address fails the check above, so deviceAddress is never set to null here.
        mainActivity.deviceAddress = address;
        Log.d("TAG", "setupViewObserver address: " + address);
        return Unit.INSTANCE;
    }
}
