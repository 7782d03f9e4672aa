package ble;

import app.bluetooth.SettingPrefs;

import java.util.Map;

/**
 * Provider that creates a view model or a view model factory depending on kind
 */
public final class BleViewModelFactory implements c4.c {
    
    public final int kind;
    public final d4.a_2 provider;
    
    public BleViewModelFactory(d4.a_2 provider, int kind) {
        this.kind = kind;
        this.provider = provider;
    }

    /**
     * kind 0 builds a CommandViewModel from SettingPrefs; any other kind builds a ViewModelFactory
     * from a Map. A provider value of another type throws ClassCastException.
     */
    @Override
    public final Object get() {
        Object obj;
        switch (kind) {
            case 0: {
                SettingPrefs prefs = (SettingPrefs)provider.get();
                obj = new CommandViewModel(prefs);
            }
            break;
            default: {
                Map viewModels = (Map)provider.get();
                obj = new ViewModelFactory(viewModels);
            }
            break;
        }
        return obj;
    }
}
