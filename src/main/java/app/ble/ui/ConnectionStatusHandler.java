package app.ble.ui;

import com.evvedor.ahf.view.SettingsActivity;
import e4.f_2;
import n4.l_2;
import o4.j_2;

/**
 * While settings are open, this only records that the connection ended, so the reason can be
 * returned on exit. The flag is never cleared here, and null or other statuses are ignored.
 */
public final class ConnectionStatusHandler extends j_2 implements l_2 {
    public final SettingsActivity activity;

    public ConnectionStatusHandler(SettingsActivity settingsActivity) {
        super(1);
        this.activity = settingsActivity;
    }

    @Override
    public final Object m(Object o) {
        Integer status = (Integer) o;
        // Statuses 6, 2 and 3 all end the current connection
        if ((status != null && status.intValue() == 6) || (status != null && status.intValue() == 2) || (status != null && status.intValue() == 3)) {
            this.activity.needToReconnect = true;
        }
        return f_2.a;
    }
}
