package di;

import android.app.Application;

import app.bluetooth.BtStateControl;
import app.bluetooth.SettingPrefs;

/**
 * The application module: the stored settings, and the shared connect state starting at the given
 * value.
 */
public final class AppModule {
    public final int initialConnectState;

    public AppModule(int initialConnectState) {
        this.initialConnectState = initialConnectState;
    }

    public SettingPrefs provideSettingPrefs(Application application) {
        return new SettingPrefs(application);
    }

    public BtStateControl provideBtStateControl() {
        return new BtStateControl(initialConnectState);
    }
}
