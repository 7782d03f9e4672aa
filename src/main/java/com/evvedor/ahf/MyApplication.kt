/*
 * Application class that builds the dependency graph at startup, serves Android injection from it,
 * and tracks whether the app is in the background. It watches process lifecycle events: ON_STOP
 * sets AppState.isInBackground at once, while ON_RESUME clears it only after a two-second delay,
 * and a stop during that delay cancels the pending clear.
 */
package com.evvedor.ahf

import android.app.Application
import android.content.res.Configuration
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import di.AppComponent
import di.AppLifecycleCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.AppState
import di.AppModule

class MyApplication : Application(), HasAndroidInjector, LifecycleEventObserver {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("TAG","onConfigurationChanged")
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before any component asks for injection, since androidInjector reads this
        // lateinit field.
        dispatchingAndroidInjector = AppComponent(AppModule(0), this).dispatchingAndroidInjector()
        registerActivityLifecycleCallbacks(AppLifecycleCallbacks())
        // The process-wide lifecycle reports ON_STOP and ON_RESUME for the app as a whole, not per
        // activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    override fun androidInjector(): DispatchingAndroidInjector<Any> {
        return dispatchingAndroidInjector
    }

    /** The pending clear of the flag after ON_RESUME; a later ON_STOP cancels it. */
    private var resumeJob: Job? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                // Cancel first so a clear still pending from the last resume cannot undo the flag
                // set next.
                resumeJob?.cancel()
                AppState.isInBackground = true
            }
            Lifecycle.Event.ON_RESUME -> {
                // Clear the flag shortly after the app is back in the foreground
                resumeJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(2000)
                    AppState.isInBackground = false
                }
            }
            else -> {
            }
        }
    }
}
