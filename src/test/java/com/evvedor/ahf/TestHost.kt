package com.evvedor.ahf

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evvedor.ahf.service.BleService
import com.evvedor.ahf.view.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAppTask
import java.time.Duration
import java.util.UUID

/**
 * The host and the bed for the tests: grants permissions, switches Bluetooth, binds BleService as
 * Android would, and answers scans and GATT calls through Robolectric's Bluetooth shadows.
 */
object TestHost {
    const val BED = "AA:BB:CC:DD:EE:FF"

    val app: Application get() = ApplicationProvider.getApplicationContext()
    val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter
    val prefs get() = app.getSharedPreferences("setting_prefs", 0)

    fun grantBluetooth() =
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    fun bluetooth(on: Boolean) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(on)
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Binds BleService for every screen, as the system does, and returns it. */
    fun bindService(): BleService {
        val service = Robolectric.setupService(BleService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BleService::class.java), service.onBind(Intent())
        )
        return service
    }

    /** Makes the main screen the top activity of the app's task. */
    fun onTop() {
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply {
            topActivity = ComponentName(app, MainActivity::class.java)
        })
        shadowOf(app.getSystemService(ActivityManager::class.java)!!).setAppTasks(listOf(task))
    }

    /** Creates, starts and resumes a screen, and runs what it posted at once. */
    fun <T : Activity> start(type: Class<T>): T {
        val activity = Robolectric.buildActivity(type).setup().get()
        idle()
        return activity
    }

    /** A main screen that has started with permissions granted, Bluetooth on and the service bound. */
    fun mainScreen(): ActivityController<MainActivity> {
        grantBluetooth()
        bluetooth(true)
        bindService()
        onTop()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    /** The bed answers the running scan. */
    fun advertise(address: String = BED) {
        val device = adapter.getRemoteDevice(address)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.toList().forEach {
            it.onScanResult(1, ScanResult(device, null, -50, 0))
        }
        idle()
    }

    fun device(address: String = BED): BluetoothDevice = adapter.getRemoteDevice(address)

    fun gatt(address: String = BED): BluetoothGatt = shadowOf(device(address)).bluetoothGatts.last()

    val WRITE: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
    val NOTIFY: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")

    /** The bed accepts the link and offers its writable and notifying characteristics. */
    fun acceptLink(address: String = BED) {
        val service = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        service.addCharacteristic(BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0))
        shadowOf(gatt(address)).addDiscoverableService(service)
        shadowOf(device(address)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idle()
    }

    /** The link drops with the given status. */
    fun dropLink(status: Int, address: String = BED) {
        shadowOf(device(address)).simulateGattConnectionChange(status, BluetoothProfile.STATE_DISCONNECTED)
        idle()
    }

    /** The bed notifies a status packet. */
    fun notify(data: ByteArray, address: String = BED) {
        val gatt = gatt(address)
        val characteristic = gatt.services.flatMap { it.characteristics }.first { it.uuid == NOTIFY }
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic, data)
        idle()
    }

    /** Records every command the service writes to the bed from now on. */
    fun recordWrites(address: String = BED): MutableList<List<Byte>> {
        val writes = mutableListOf<List<Byte>>()
        val gatt = gatt(address)
        val service = shadowOf(gatt).gattCallback
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                service.onConnectionStateChange(gatt, status, newState)

            override fun onCharacteristicChanged(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) =
                service.onCharacteristicChanged(gatt, c, value)

            override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                writes += c.value.toList()
            }
        })
        return writes
    }

    /** Connects a started main screen to the bed through the connect button. */
    fun connect(controller: ActivityController<MainActivity>) {
        val activity = controller.get()
        activity.onTouch(activity.binding.ibConnect, TestTouch.down())
        activity.onTouch(activity.binding.ibConnect, TestTouch.up())
        idle()
        advertise()
        acceptLink()
        idle(2000)
    }
}
