/*
 * Listens to the same status codes in SettingsActivity and, when 6, 2 or 3 ends the link, only
 * sets needToReconnect. SettingsClickListener returns that flag to the caller when the screen
 * closes. Other codes and null leave it unchanged.
 */
package app.ble.ui;

import com.evvedor.ahf.view.SettingsActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ConnectionStatusHandler extends Lambda implements Function1 {
    public final SettingsActivity activity;

    public ConnectionStatusHandler(SettingsActivity settingsActivity) {
        super(1);
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke(Object o) {
        Integer status = (Integer) o;
        // Statuses 6, 2 and 3 all end the current connection
        if ((status != null && status.intValue() == 6) || (status != null && status.intValue() == 2) || (status != null && status.intValue() == 3)) {
            this.activity.needToReconnect = true;
        }
        return Unit.INSTANCE;
    }
}
