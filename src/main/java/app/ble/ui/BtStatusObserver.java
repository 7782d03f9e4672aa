package app.ble.ui;

import android.util.Log;

import com.evvedor.ahf.view.LockActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BtStatusObserver extends Lambda implements Function1 {
public final LockActivity activity;

public BtStatusObserver(LockActivity lockActivity) {
    super(1);
    this.activity = lockActivity;
}

@Override public final Object invoke(Object obj) {
    Integer status = (Integer) obj;
    Log.d("TAG", "Lock screen BT status --> " + status);
    // Statuses 6, 2 and 3 set needToReconnect, which is later returned as need_to_reconnect. Null
    // and other values leave the flag as it is.
    if (((status != null && status.intValue() == 6) || (status != null && status.intValue() == 2)) || (status != null && status.intValue() == 3)) {
        this.activity.needToReconnect = true;
    }
    return Unit.INSTANCE;
}
}
