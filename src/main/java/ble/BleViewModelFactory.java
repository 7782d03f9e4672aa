/*
 * Builds a view model object on each get() call, choosing by kind: kind 0 turns the provider's
 * SettingPrefs into a new CommandViewModel, and any other kind wraps the provider's Map in a new
 * ViewModelFactory.
 */
package ble;

import app.bluetooth.SettingPrefs;

import java.util.Map;

import javax.inject.Provider;

import viewmodel.ViewModelFactory;

/**
 * Provider that creates a view model or a view model factory depending on kind
 */
public final class BleViewModelFactory implements Provider<Object> {
    
    public final int kind;
    public final Provider<?> provider;
    
    public BleViewModelFactory(Provider<?> provider, int kind) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public final Object get() {
        Object obj;
        // The provider must match kind; a Map under kind 0, for example, throws
        // ClassCastException.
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
