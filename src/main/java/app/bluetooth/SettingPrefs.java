package app.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: lock and unlock time, haptics, the saved bed and the connection flag.
 */
public final class SettingPrefs {
    public final SharedPreferences prefs;

    public SettingPrefs(Context context) {
        prefs = context.getSharedPreferences("setting_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Address of the bed connected last, or "" when none is saved.
     */
    public String getDeviceAddress() {
        return prefs.getString("device_address", "");
    }

    public void setDeviceAddress(String address) {
        prefs.edit().putString("device_address", address).apply();
    }

    public void saveBleConnected(boolean connected) {
        prefs.edit().putBoolean("ble_connected", connected).apply();
    }
}
