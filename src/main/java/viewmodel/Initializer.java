package viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;

/**
 * View model initializer
 */
public final class Initializer<T extends ViewModel> {
    
    public final Class<T> viewModelClass;
    public final Function1<CreationExtras, T> initializerFunction;

    /**
     * Whatever clazz is, the function is always SavedStateHandlesInitializer.INSTANCE; only
     * viewModelClass differs between instances.
     */
    public Initializer(Class clazz) {
        this.viewModelClass = clazz;
        this.initializerFunction = SavedStateHandlesInitializer.INSTANCE;
    }
}
