/*
 * Creates view models from a fixed set of initializers by matching the requested class against
 * each initializer's class and calling its function with the extras.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.util.StringBuilderUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * ViewModel initializer factory
 */
public final class InitializerFactory implements ViewModelProvider.Factory {
    
    public final Initializer<?>[] initializers;

    public InitializerFactory(Initializer<?>... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    public final ViewModel create(Class modelClass, MutableCreationExtras extras) {
        ViewModel viewModel = null;
        // The whole array is scanned, so with duplicate classes the last match wins, and a match
        // whose function returns no ViewModel sets the result back to null.
        for (Initializer<?> initializer : this.initializers) {
            if (Intrinsics.areEqual(initializer.viewModelClass, modelClass)) {
                Object created = initializer.initializerFunction.invoke(extras);
                if (created instanceof ViewModel) {
                    viewModel = (ViewModel) created;
                } else {
                    viewModel = null;
                }
            }
        }
        // No match, or a last match that gave no ViewModel, throws IllegalArgumentException naming
        // the class.
        if (viewModel == null) {
            throw new IllegalArgumentException(StringBuilderUtils.newBuilder("No initializer set for given class ").append(modelClass.getName())
                    .toString());
        }
        return viewModel;
    }
}
