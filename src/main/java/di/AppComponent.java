/*
 * Wires the graph by hand in the constructor. It creates the prefs and state once from AppModule,
 * registers a provider for each view model class, wraps that map in the factory provider, and
 * gives the four screens one shared injector. Injecting a screen hands it the prefs, the
 * dispatching injector and a factory fetched from the provider at that moment.
 */
package di;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.evvedor.ahf.view.BaseActivity;
import com.evvedor.ahf.view.LaunchActivity;
import com.evvedor.ahf.view.LockActivity;
import com.evvedor.ahf.view.MainActivity;
import com.evvedor.ahf.view.SettingsActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import app.bluetooth.BtStateControl;
import app.bluetooth.SettingPrefs;
import ble.BleViewModelFactory;
import ble.CommandViewModel;
import ble.ConnectViewModel;
import ble.ScanViewModel;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import viewmodel.ViewModelFactory;

/**
 * The application's object graph: one SettingPrefs and BtStateControl for the app, the view models
 * behind one ViewModelFactory, and an injector for each screen that fills BaseActivity's fields.
 */
public final class AppComponent {
    private final SettingPrefs settingPrefs;
    private final Provider<?> viewModelFactoryProvider;
    private final DispatchingAndroidInjector<Object> dispatchingAndroidInjector;

    public AppComponent(AppModule appModule, Application application) {
        settingPrefs = appModule.provideSettingPrefs(application);
        BtStateControl btStateControl = appModule.provideBtStateControl();

        Map<Class<? extends ViewModel>, Provider<?>> viewModels = new HashMap<>();
        // Each provider call builds a new view model, but all of them share the single prefs and
        // state objects captured here.
        viewModels.put(ScanViewModel.class, () -> new ScanViewModel(settingPrefs));
        viewModels.put(ConnectViewModel.class, () -> new ConnectViewModel(settingPrefs, btStateControl));
        viewModels.put(CommandViewModel.class, new BleViewModelFactory(() -> settingPrefs, 0));
        viewModelFactoryProvider = new BleViewModelFactory(() -> viewModels, 1);

        Provider<AndroidInjector.Factory<?>> screenInjector =
                () -> (AndroidInjector.Factory<BaseActivity>) activity -> this::injectBaseActivity;
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectors = new HashMap<>();
        injectors.put(LaunchActivity.class, screenInjector);
        injectors.put(MainActivity.class, screenInjector);
        injectors.put(LockActivity.class, screenInjector);
        injectors.put(SettingsActivity.class, screenInjector);
        // An activity class missing from this map finds no injector.
        dispatchingAndroidInjector = DispatchingAndroidInjector_Factory.newInstance(injectors, Collections.emptyMap());
    }

    public DispatchingAndroidInjector<Object> dispatchingAndroidInjector() {
        return dispatchingAndroidInjector;
    }

    private void injectBaseActivity(BaseActivity activity) {
        activity.setSettingPrefs(settingPrefs);
        activity.setDispatchingAndroidInjector(dispatchingAndroidInjector);
        // get() runs on each injection, so screens may receive different factory objects. The cast
        // needs the provider to return a ViewModelFactory.
        activity.setViewModelFactory((ViewModelFactory) viewModelFactoryProvider.get());
    }
}
