/*
 * ViewModelProvider.Factory that finds the requested view model class in a map of providers and
 * returns what that provider gives.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

/**
 * Creates each view model from the provider registered for its class.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<?>> creators;

    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<?>> creators) {
        this.creators = creators;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Lookup is by exact class key, so a subclass or supertype of a registered class is not
        // found.
        Provider<?> creator = creators.get(modelClass);
        if (creator == null) {
            throw new IllegalArgumentException("Unknown view model class " + modelClass.getName());
        }
        // Unchecked cast: each map key must match the type its provider returns, or the caller
        // gets a ClassCastException.
        return (T) creator.get();
    }
}
