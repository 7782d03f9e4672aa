package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.y_2;

import kotlin.jvm.functions.Function1;

/**
 * View model initializer
 */
public final class Initializer<T extends ViewModel> {
    
    public final Class<T> viewModelClass;
    public final Function1<CreationExtras, T> initializerFunction;

    /**
     * Whatever clazz is, the function is always y_2.g; only viewModelClass differs between
     * instances.
     */
    public Initializer(Class clazz) {
        y_2 initializer = y_2.g;
        this.viewModelClass = clazz;
        this.initializerFunction = (Function1<CreationExtras, T>) (Function1) initializer;
    }
}
