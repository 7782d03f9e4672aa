/*
 * Activity lifecycle listener that runs Dagger's AndroidInjection on each activity extending
 * BaseActivity when onActivityCreated fires. Every other callback is empty. It acts only once
 * registered on the Application.
 */
package di;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evvedor.ahf.view.BaseActivity;

import dagger.android.AndroidInjection;

/**
 * Injects every BaseActivity as it is created.
 */
public final class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // onActivityCreated is dispatched from the activity's super.onCreate. So injected fields
        // are set once that call returns, before the rest of the activity's onCreate runs.
        if (activity instanceof BaseActivity) {
            AndroidInjection.inject(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
