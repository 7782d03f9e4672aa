/*
 * Base for screens that take Dagger injection and may bind the Bluetooth service. The
 * serviceConnection object, bound by subclasses, stores the bound service, makes sure its
 * Bluetooth manager and adapter are set, registers a broadcast receiver for GATT actions, and then
 * reports the connection through connectionCallback. onDestroy undoes the receiver and binding
 * only when connectionCallback was set and serviceReleased is still false, so a subclass must set
 * connectionCallback before binding and set serviceReleased when it releases early.
 */
package com.evvedor.ahf.view

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import ble.GattUpdateReceiver
import com.evvedor.ahf.service.BleService
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import app.bluetooth.SettingPrefs
import viewmodel.ViewModelFactory

abstract class BaseActivity : AppCompatActivity(), HasAndroidInjector {
    /**
     * Holds the simple name of BaseActivity itself, not of the subclass, so all screens log under
     * one tag.
     */
    val logTag: String = BaseActivity::class.java.simpleName

    /**
     * Set from the binder on connect and cleared on disconnect; null while unbound.
     */
    @JvmField
    var service: BleService? = null

    /**
     * Receiver registered for the current service connection; onDestroy and a repeat connect
     * unregister it.
     */
    @JvmField
    var gattReceiver: GattUpdateReceiver? = null

    lateinit var connectionCallback: ConnectionCallback

    @javax.inject.Inject
    lateinit var settingPrefs: SettingPrefs

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks every subclass screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Set once back on the main screen has released the receiver and the service binding, so
     * onDestroy does not release them again.
     */
    @JvmField
    var serviceReleased = false

    /**
     * A screen that binds the service sets connectionCallback just before it binds; that binding
     * is released here unless it already was. A screen that bound nothing releases nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::connectionCallback.isInitialized && !serviceReleased) {
            gattReceiver?.let { unregisterReceiver(it) }
            unbindService(serviceConnection)
        }
    }

    final override fun androidInjector(): DispatchingAndroidInjector<Any> {
        return dispatchingAndroidInjector
    }

    @JvmField
    var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            componentName: ComponentName,
            service: IBinder,
        ) {
            Log.d(logTag,"onServiceConnected")
            this@BaseActivity.service = (service as BleService.LocalBinder).service
            val bleService = this@BaseActivity.service!!

            // Set up the Bluetooth manager and adapter of the service
            if (bleService.bluetoothManager == null) {
                bleService.bluetoothManager =
                    bleService.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            }
            val bluetoothManager = bleService.bluetoothManager!!
            bleService.bluetoothAdapter = bluetoothManager.adapter
            val initialized = if (bleService.bluetoothAdapter == null) {
                Log.e("BleService", "Unable to obtain a BluetoothAdapter.")
                false
            } else {
                true
            }

            // A missing adapter is only logged; the receiver is still registered and the callback
            // still reports connected.
            if (!initialized) {
                Log.e(logTag, "Unable to initialize Bluetooth")
            }

            // A service that connects again replaces the receiver registered for the last one.
            gattReceiver?.let { unregisterReceiver(it) }
            this@BaseActivity.gattReceiver =
                GattUpdateReceiver(this@BaseActivity.service!!)
            // Not exported, so broadcasts from other apps cannot reach it; the action strings must
            // match those the service sends.
            registerReceiver(
                gattReceiver!!, IntentFilter().apply {
                    addAction("ACTION_GATT_CONNECTED")
                    addAction("ACTION_GATT_DISCONNECTED")
                    addAction("ACTION_GATT_SERVICES_DISCOVERED")
                    addAction("ACTION_DATA_AVAILABLE")
                    addAction("ACTION_EXTRA_DATA")
                    addAction("ACTION_GATT_FAIL")
                    addAction("ACTION_DO_DISCONNECTED")
                    addAction("ACTION_OUT_OF_RANGE_DISCONNECTED")
                }, Context.RECEIVER_NOT_EXPORTED
            )

            // Called last, once the service and receiver are in place, and throws if
            // connectionCallback was never set.
            connectionCallback.onConnectionChanged(true)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            Log.d(logTag,"onServiceDisconnected")
            // The callback hears of the loss before service is cleared.
            connectionCallback.onConnectionChanged(false)
            service = null
        }
    }

    interface ConnectionCallback {
        fun onConnectionChanged(connected: Boolean)
    }
}
