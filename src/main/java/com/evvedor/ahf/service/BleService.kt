/*
 * Holds at most one GATT connection: connect closes any earlier one, and gattCallback then drives
 * the link through connection, service discovery and notifications. Each step becomes a broadcast
 * carrying the last address. Clients bind through LocalBinder, need bluetoothAdapter set before
 * connect, and should send bytes only after the services-discovered broadcast, because the write
 * characteristic is picked during discovery. disconnectRequested tells a user disconnect apart
 * from link loss.
 */
package com.evvedor.ahf.service

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import java.util.UUID

/**
 * Bound service that keeps the GATT link to the bed. It opens the link, enables notifications on
 * the bed's notifying characteristic, writes commands to its writable one, and reports every change
 * as a broadcast to this app, with the device address and any received bytes as extras.
 */
@SuppressLint("MissingPermission")
class BleService : Service() {

    /**
     * Hands local clients the service instance itself, so they call its methods directly within
     * the same process.
     */
    inner class LocalBinder : Binder() {
        val service: BleService
            get() = this@BleService
    }

    private val binder = LocalBinder()

    /**
     * Nothing in this class assigns these; connect returns false while bluetoothAdapter is null.
     */
    var bluetoothManager: BluetoothManager? = null
    var bluetoothAdapter: BluetoothAdapter? = null

    private var bluetoothGatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var deviceAddress: String? = null

    /**
     * Set by disconnect and cleared by connect. The next disconnected callback is reported as
     * ACTION_DO_DISCONNECTED only after a user request.
     */
    private var disconnectRequested = false

    override fun onBind(intent: Intent): IBinder = binder

    /**
     * Opens a GATT link to the device with [address]; false without an adapter.
     */
    fun connect(address: String): Boolean {
        val adapter = bluetoothAdapter ?: return false
        // Closing first releases any earlier GATT client and clears the old write characteristic
        // before the new link is opened.
        close()
        deviceAddress = address
        disconnectRequested = false
        // autoConnect false makes a direct attempt, and TRANSPORT_LE forces LE on dual-mode
        // devices. The outcome arrives in gattCallback, not here.
        bluetoothGatt = adapter.getRemoteDevice(address)
            .connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        return true
    }

    /**
     * Drops the link on the user's request; it is reported as ACTION_DO_DISCONNECTED.
     */
    fun disconnect() {
        val gatt = bluetoothGatt ?: return
        disconnectRequested = true
        gatt.disconnect()
    }

    /**
     * Sends no broadcast and leaves disconnectRequested as it was. Afterwards writeCommand does
     * nothing until a new connect finds a write characteristic.
     */
    fun close() {
        bluetoothGatt?.close()
        bluetoothGatt = null
        writeCharacteristic = null
    }

    /**
     * Drops the command silently when there is no link or no writable characteristic yet. On
     * Android 13 and later the bytes go straight into the write call; before that they are first
     * stored in the characteristic's value.
     */
    fun writeCommand(command: ByteArray) {
        val gatt = bluetoothGatt ?: return
        val characteristic = writeCharacteristic ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(characteristic, command, characteristic.writeType)
        } else {
            @Suppress("DEPRECATION")
            characteristic.value = command
            @Suppress("DEPRECATION")
            gatt.writeCharacteristic(characteristic)
        }
    }

    private fun broadcast(action: String, data: ByteArray? = null) {
        // setPackage keeps delivery inside this app. The address extra is the last one passed to
        // connect, and null before any connect.
        val intent = Intent(action).setPackage(packageName).putExtra(EXTRA_ADDRESS, deviceAddress)
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data)
        }
        sendBroadcast(intent)
    }

    /**
     * Turning notifications on locally only routes them to the callback. Writing
     * ENABLE_NOTIFICATION_VALUE to the client configuration descriptor asks the device to send
     * them; without that descriptor only the local flag is set.
     */
    private fun enableNotification(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        gatt.setCharacteristicNotification(characteristic, true)
        val descriptor = characteristic.getDescriptor(CLIENT_CONFIG) ?: return
        val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(descriptor, value)
        } else {
            @Suppress("DEPRECATION")
            descriptor.value = value
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(descriptor)
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        // A connected state starts service discovery at once. The later services-discovered
        // broadcast, not this one, marks the link ready for commands.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED)
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Order decides the action. After disconnect(), even a link timeout with status 8
                // reports ACTION_DO_DISCONNECTED. Otherwise a timeout reports out of range,
                // another nonzero status reports failure, and status 0 reports a plain disconnect.
                val action = when {
                    disconnectRequested -> ACTION_DO_DISCONNECTED
                    status == STATUS_LINK_TIMEOUT -> ACTION_OUT_OF_RANGE_DISCONNECTED
                    status != BluetoothGatt.GATT_SUCCESS -> ACTION_GATT_FAIL
                    else -> ACTION_GATT_DISCONNECTED
                }
                broadcast(action)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_FAIL)
                return
            }
            // Every notifying characteristic in every service gets notifications enabled. The
            // first characteristic that allows writing, with or without response, becomes the
            // command target, and later writable ones are ignored.
            for (characteristic in gatt.services.flatMap { it.characteristics }) {
                val properties = characteristic.properties
                if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                    enableNotification(gatt, characteristic)
                }
                if (writeCharacteristic == null && properties and WRITABLE != 0) {
                    writeCharacteristic = characteristic
                }
            }
            broadcast(ACTION_GATT_SERVICES_DISCOVERED)
        }

        // Each notification becomes one ACTION_DATA_AVAILABLE broadcast with its bytes; which
        // characteristic sent them is not passed on.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
        ) {
            broadcast(ACTION_DATA_AVAILABLE, value)
        }

        @Deprecated("Called instead of the three-argument form before Android 13")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            broadcast(ACTION_DATA_AVAILABLE, characteristic.value)
        }
    }

    companion object {
        const val ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED"
        const val ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED"
        const val ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED"
        const val ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE"
        const val ACTION_EXTRA_DATA = "ACTION_EXTRA_DATA"
        const val ACTION_GATT_FAIL = "ACTION_GATT_FAIL"
        const val ACTION_DO_DISCONNECTED = "ACTION_DO_DISCONNECTED"
        const val ACTION_OUT_OF_RANGE_DISCONNECTED = "ACTION_OUT_OF_RANGE_DISCONNECTED"

        const val EXTRA_ADDRESS = "EXTRA_ADDRESS"
        const val EXTRA_DATA = "EXTRA_DATA"

        /** HCI status 0x08, connection timeout: the bed went out of range. */
        private const val STATUS_LINK_TIMEOUT = 8

        /**
         * Either write bit qualifies, so a characteristic that only allows write-without-response
         * is still used for commands.
         */
        private const val WRITABLE = BluetoothGattCharacteristic.PROPERTY_WRITE or
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE

        private val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
