/*
 * Main control screen for a Bluetooth LE device. It binds BleService, and once the service reports
 * ready it wires the scan, connection-state and received-data LiveData to observers. It turns
 * presses on the motion buttons into command writes that repeat every 100 ms on actionHandler
 * until a stop action (13) clears them. It tracks link state in bleConnected across Bluetooth
 * adapter broadcasts and lifecycle callbacks, and enables or disables the controls to match. While
 * connected, it also runs a one-second idle poll that opens LockActivity after the configured lock
 * time.
 */
package com.evvedor.ahf.view

import ble.CommandViewModel
import ble.ConnectViewModel
import ble.ProtocolRxHandler
import ble.ScanResultHandler as ScanResultCollector
import ble.ScanViewModel
import ble.RetryTask
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evvedor.ahf.R
import com.evvedor.ahf.databinding.ActivityMainBinding
import com.evvedor.ahf.service.BleService
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.Ref
import app.bluetooth.BleScanHandle
import app.bluetooth.BluetoothUtil
import app.bluetooth.ByteUtil
import app.bluetooth.DialogShowListener
import app.ble.ui.ActivityResultHandler
import app.ble.ui.AddressObserver
import app.ble.ui.BleDataHandler
import app.ble.ui.BtStatusHandler
import app.ble.ui.DialogButtonClickListener
import app.ble.ui.PermissionDialogClickListener
import app.ble.ui.PermissionResultCallback
import app.ble.ui.ReadyObserver
import app.ble.ui.ScanResultHandler
import app.dialog.ActionDialog
import app.dialog.ConnectDialog
import app.dialog.MessageDialog

/**
 * Serves as its own ConnectionCallback, through onConnectionChanged, and as the single touch
 * listener that onCreate sets on all fifteen buttons, so every press is routed through onTouch.
 */
class MainActivity : BaseActivity(), BaseActivity.ConnectionCallback, View.OnTouchListener {

    lateinit var binding: ActivityMainBinding

    /**
     * Registered as a property initializer, so it exists before the activity is started. Its
     * result goes to PermissionResultCallback with code 0. onStart launches it only on the first
     * start, asking for BLUETOOTH_PERMISSIONS on Android S and later and LOCATION_PERMISSIONS
     * before that.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), PermissionResultCallback(0, this) as ActivityResultCallback<Map<String, Boolean>>)

    /**
     * Obtained in onCreate. Its scanResult mediator merges the BleScanHandle results, and this
     * activity observes it.
     */
    lateinit var btDeviceListViewModel: ScanViewModel
    /**
     * Assigned only in onConnectionChanged(true), so reading it before the service is ready throws
     * UninitializedPropertyAccessException.
     */
    lateinit var errorStateViewModel: ConnectViewModel
    /**
     * Also assigned only in onConnectionChanged(true); ActionRunnable reads it on every run, so
     * motion posts rely on the service having connected first.
     */
    lateinit var controlViewModel: CommandViewModel

    /**
     * Link state as this screen sees it. It is restored from prefs only when the activity is
     * recreated, forced false without permissions, and cleared when the adapter turns off or back
     * is pressed. It gates the lock timer, the stop on release, and whether the connect button
     * connects or disconnects.
     */
    @JvmField
    var bleConnected = false
    /**
     * Snapshot of bleConnected taken in onStop; onStart reconnects on a return only if this was
     * true and the link has since dropped.
     */
    var bleConnectedOnStop = false
    @JvmField
    var deviceAddress = ""
    /**
     * Passed to BleScanHandle for its scan work.
     */
    lateinit var handler: Handler
    /**
     * Carries only ActionRunnable posts, so removeCallbacksAndMessages(null) on it cancels every
     * repeating motion write at once.
     */
    lateinit var actionHandler: Handler

    /**
     * Kept open while scanning; showConnectDialog refuses to reopen it, and onPause dismisses it.
     */
    lateinit var connectDialog: ConnectDialog

    /**
     * Dismissed whenever the connect, connection-lost or lock screen takes over, so two prompts
     * never stack.
     */
    lateinit var disconnectDialog: ActionDialog
    lateinit var permissionDialog: ActionDialog
    lateinit var connectionLostDialog: ActionDialog

    /**
     * False while a finger is down inside a button. Release or sliding outside sets it true, so
     * sliding out posts a stop only once per press.
     */
    var btnLongPressMotion = false

    /**
     * Number of fingers currently holding motion buttons. It decides between starting a motion and
     * stopping all motion, and resets to 0 on connect or settings presses and in onPause.
     */
    var btnPressCounter = 0

    /**
     * Set by a release on the connect button. Without a saved address, scanAndConnect scans only
     * while this is true. onStop and onDestroy clear it.
     */
    @JvmField
    var connectRequested = false

    var stopLastPage = false

    /**
     * Set from the settings or lock screen result when the link dropped there, so the next drop
     * reconnects at once.
     */
    @JvmField
    var needToReconnect = false

    /**
     * Passed to setBottomLampIcon whenever the connected state is applied; values 0 to 3 pick a
     * lamp icon.
     */
    @JvmField
    var lampMode = 0x00.toByte()

    /**
     * Passed to updateChairIcons whenever the connected state is applied, so locked controls are
     * disabled again after a general enable.
     */
    @JvmField
    var chairStatusBits = 0x00.toByte()

    /**
     * Registered in onCreate and unregistered in onDestroy. Only STATE_OFF arriving while
     * connected acts; the default -1 and every other state are ignored. The lost-link dialog is
     * shown only when the lifecycle is at least STARTED, but the flag, the controls and the saved
     * pref are reset either way.
     */
    val btStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    Log.d(TAG, "btStateReceiver state = $state ; isBleConnected = $bleConnected")
                    when (state) {
                        BluetoothAdapter.STATE_OFF -> {
                            if (bleConnected) {
                                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                    showConnectionLostDialog(this@MainActivity)
                                }
                                bleConnected = false
                                setConnectedState(false)
                                settingPrefs.saveBleConnected(false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early if the dialog is already up, so repeated drops do not reconfigure it. It
     * closes the disconnect prompt first so that only one dialog shows. Confirm goes to
     * DialogButtonClickListener and cancel to PermissionDialogClickListener, both with code 1.
     */
    fun showConnectionLostDialog(activity: MainActivity) {
        if (!(activity.connectionLostDialog.isShowing)) {
            if (activity.disconnectDialog.isShowing) {
                activity.disconnectDialog.dismiss()
            }
            activity.connectionLostDialog.apply {
                setTitle(R.string.connection_lost)
                messageText?.text = context.getString(R.string.connection_lost_msg)
                setConfirmButton(R.string.reconnect, DialogButtonClickListener(1, activity))
                setCancelButton(R.string.try_later, PermissionDialogClickListener(1, activity))
                show()
            }
        }
    }

    /**
     * Every action, including stop, waits 100 ms on the same handler, so posts run in order. For
     * example, a quick tap posts the motion and then 13; the motion writes once and reposts, then
     * 13 runs and removes that repost.
     */
    fun postAction(motion: Int) {
        actionHandler.postDelayed(ActionRunnable(motion, this), 100)
    }

    /**
     * Writes the motion command for [action] every 100 ms until stopped; action 13 stops all motion.
     */
    class ActionRunnable(val action: Int, val activity: MainActivity) :
        Runnable {
        /**
         * Actions 0 to 5 assign one bit value (1, 2, 4, 8, 16, 32) to both bytes 3 and 4 of the
         * view model's command array. Actions 6 to 12 assign 1 to 64 to bytes 5 and 6. The array
         * is modified in place by assignment, so the other byte pair keeps whatever it last held.
         */
        override fun run() {
            when (action) {
                0 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[3] = 1
                    command[4] = 1
                    viewModel.bleService.writeCommand(command)
                    // Reposting itself is what makes a held button keep writing every 100 ms until
                    // action 13 clears actionHandler.
                    activity.actionHandler.postDelayed(this, 100)
                }
                1 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[3] = 2
                    command[4] = 2
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                2 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[3] = 4
                    command[4] = 4
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                3 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[3] = 8
                    command[4] = 8
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                4 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[3] = 16
                    command[4] = 16
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                5 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[3] = 32
                    command[4] = 32
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                6 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[5] = 1
                    command[6] = 1
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                7 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[5] = 2
                    command[6] = 2
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                8 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[5] = 4
                    command[6] = 4
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                9 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[5] = 8
                    command[6] = 8
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                10 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[5] = 16
                    command[6] = 16
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                11 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[5] = 32
                    command[6] = 32
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                12 -> {
                    val viewModel = activity.controlViewModel
                    val command = viewModel.command
                    command[5] = 64
                    command[6] = 64
                    viewModel.bleService.writeCommand(command)
                    activity.actionHandler.postDelayed(this, 100)
                }
                13 -> {
                    // Clears every pending motion repeat first, then hands stopping to RetryTask
                    // on a fresh main-looper handler. It does so only when stopHandler is null, so
                    // stops that arrive while one is pending do not stack.
                    Log.d(TAG, "------ stop ------")
                    activity.actionHandler.removeCallbacksAndMessages(null)
                    val viewModel = activity.controlViewModel
                    // The counter is shared with the RetryTask it is passed to.
                    val stopCount = Ref.IntRef()
                    if (viewModel.stopHandler == null) {
                        Handler(Looper.getMainLooper())
                            .also { viewModel.stopHandler = it }
                            .postDelayed(RetryTask(stopCount, viewModel), 100)
                    }
                }
            }
        }

    }

    /**
     * Returns the class name of the top activity in the first app task, or an empty string when it
     * has none. checkBluetoothAndConnect uses it to request Bluetooth only while this screen is on
     * top.
     */
    fun getTopActivityName(): String {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfo = manager.getAppTasks()
        return runningTaskInfo[0].taskInfo.topActivity?.className ?: ""
    }

    /**
     * With the adapter off, it clears the connected state and asks the system to enable Bluetooth,
     * whose result goes to enableBluetoothLauncher. With the adapter on, it starts a scan unless
     * already connected.
     */
    fun checkBluetoothAndConnect() {
        if (!BluetoothUtil.isBluetoothEnabled(this)) {
            bleConnected = false
            setConnectedState(false)
            if (getTopActivityName().contains(localClassName)) {
                enableBluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            }
        } else {
            if (!bleConnected) {
                scanAndConnect()
            }
        }
    }

    /**
     * Start of the current idle period. It is reset by startLockTimer and by a release on the
     * connect button.
     */
    var lastTouchTime = 0L
    /**
     * Created lazily by startLockTimer. Touch down, onPause and the disconnected state cancel and
     * null it, so the next start uses a fresh handler.
     */
    var idleHandler: Handler? = null

    /**
     * Lock delay in milliseconds, parsed in onStart from the selected lock_times entry.
     */
    var lockInterval = 0L

    /**
     * Opens the lock screen once the controls have been idle for [lockInterval] while connected.
     */
    fun startLockTimer() {
        lastTouchTime = System.currentTimeMillis()
        if (idleHandler == null) {
            idleHandler = Handler(Looper.getMainLooper())
        }
        // Polls once a second. When connected and idle for at least lockInterval, it launches
        // LockActivity and stops reposting. For example, with lockInterval 30000 it fires on the
        // first poll 30 s or more after the last touch. Otherwise, including while disconnected,
        // it keeps polling.
        val idleRunnable = object : Runnable {
            override fun run() {
                val idleTime = System.currentTimeMillis() - lastTouchTime
                Log.d(TAG, "time = ${idleTime / 1000}")
                if (bleConnected && System.currentTimeMillis() - lastTouchTime >= lockInterval) {
                    if (disconnectDialog.isShowing) {
                        disconnectDialog.dismiss()
                    }
                    screenLauncher.launch(Intent(this@MainActivity, LockActivity::class.java))
                } else {
                    idleHandler?.postDelayed(this, 1000)
                }
            }

        }
        // Only a connected screen starts polling. Removing earlier callbacks first keeps a single
        // runnable active.
        if (bleConnected) {
            idleHandler?.removeCallbacksAndMessages(null)
            idleHandler?.postDelayed(idleRunnable, 1000)
        }
    }

    /**
     * Fetched fresh on each read. Android's getBluetoothLeScanner returns null while the adapter
     * is off, so callers receive null then.
     */
    val bleScanner: BluetoothLeScanner?
        get() {
            val btManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            return btManager.adapter.bluetoothLeScanner
        }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            binding.ibCtrl1Up.id -> handleControlTouch(v, event, 0)
            binding.ibCtrl1Down.id -> handleControlTouch(v, event, 1)
            binding.ibCtrl2Up.id -> handleControlTouch(v, event, 2)
            binding.ibCtrl2Down.id -> handleControlTouch(v, event, 3)
            binding.ibCtrl3Up.id -> handleControlTouch(v, event, 4)
            binding.ibCtrl3Down.id -> handleControlTouch(v, event, 5)
            binding.ibCtrl4Up.id -> handleControlTouch(v, event, 6)
            binding.ibCtrl4Down.id -> handleControlTouch(v, event, 7)
            binding.ibCtrl5Up.id -> handleControlTouch(v, event, 8)
            binding.ibCtrl5Down.id -> handleControlTouch(v, event, 9)
            binding.ibNight.id -> handleControlTouch(v, event, 10)
            binding.ibChair.id -> handleControlTouch(v, event, 12)
            binding.ibLight.id -> handleControlTouch(v, event, 11)
            binding.ibConnect.id -> {
                when (event.action and MotionEvent.ACTION_MASK) {
                    // Pressing connect stops any running motion and resets the finger count before
                    // the release decides what to do.
                    MotionEvent.ACTION_DOWN -> {
                        btnLongPressMotion = false
                        postAction(13)
                        btnPressCounter = 0
                    }
                    MotionEvent.ACTION_UP -> {
                        btnLongPressMotion = true
                        if (bleConnected) {
                            disconnect()
                        } else {
                            // Set before the permission and adapter checks, so a scan started
                            // later, even after the permission dialog, still runs without a saved
                            // address.
                            connectRequested = true
                            if (!BluetoothUtil.hasBluetoothPermissions(this)) {
                                showPermissionDialog()
                            } else {
                                checkBluetoothAndConnect()
                            }
                        }
                        lastTouchTime = System.currentTimeMillis()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val isOutBoundaries = event.x < 0 || event.y < 0 ||
                                event.x > v.measuredWidth || event.y > v.measuredHeight
                        if (isOutBoundaries && !btnLongPressMotion) {
                            btnLongPressMotion = true
                            postAction(13)
                        }
                    }
                }
            }
            binding.ivSetting.id -> {
                when (event.action and MotionEvent.ACTION_MASK) {
                    // Settings mirrors the connect button: stop on down, and on release open
                    // SettingsActivity through screenLauncher, whose result handler may set
                    // needToReconnect.
                    MotionEvent.ACTION_DOWN -> {
                        btnLongPressMotion = false
                        postAction(13)
                        btnPressCounter = 0
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        btnLongPressMotion = true
                        screenLauncher.launch(Intent(this, SettingsActivity::class.java))
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val isOutBoundaries = event.x < 0 || event.y < 0 ||
                                event.x > v.measuredWidth || event.y > v.measuredHeight
                        if (isOutBoundaries && !btnLongPressMotion) {
                            btnLongPressMotion = true
                            postAction(13)
                        }
                        return true
                    }
                }
            }
        }
        return false
    }

    @SuppressLint("InlinedApi")
    fun handleControlTouch(v: View, event: MotionEvent, action: Int) {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                btnLongPressMotion = false
                btnPressCounter++
                // A second finger on another control stops the motion instead of starting it
                if (btnPressCounter == 1) {
                    postAction(action)
                } else {
                    postAction(13)
                }
                // Haptics default to off. createOneShot(150, -1) uses
                // VibrationEffect.DEFAULT_AMPLITUDE for a 150 ms pulse.
                val hapticsEnabled = settingPrefs.prefs.getBoolean("haptics_switch", false)
                val vibrator = ContextCompat.getSystemService(this, Vibrator::class.java)
                if (hapticsEnabled && vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(150, -1))
                }
                // Touching cancels the idle poll and drops the handler; the release restarts it
                // through startLockTimer.
                idleHandler?.removeCallbacksAndMessages(null)
                idleHandler = null
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                btnLongPressMotion = true
                // When not connected, a release neither stops nor decrements the counter; only
                // btnLongPressMotion changes.
                if (bleConnected) {
                    postAction(13)
                    // Keeps the counter from going below zero when a release arrives without a
                    // counted press.
                    if (btnPressCounter > 0) {
                        btnPressCounter--
                    }
                    startLockTimer()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val isOutBoundaries = event.x < 0 || event.y < 0 ||
                        event.x > v.measuredWidth || event.y > v.measuredHeight
                if (isOutBoundaries && !btnLongPressMotion) {
                    btnLongPressMotion = true
                    postAction(13)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        // Link state is restored from prefs only when the activity is recreated; a fresh launch
        // starts disconnected. Missing permissions override the saved value.
        if (savedInstanceState != null) {
            bleConnected = settingPrefs.prefs.getBoolean("ble_connected", false)
            if (!BluetoothUtil.hasBluetoothPermissions(this)) {
                bleConnected = false
            }
            Log.d(TAG, "onCreate isBleConnected : $bleConnected")
        }

        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        handler = Handler(Looper.getMainLooper())
        actionHandler = Handler(Looper.getMainLooper())

        deviceAddress = settingPrefs.getDeviceAddress()
        // Applied before the dialogs exist; this is possible because the lock poll started here
        // first runs one second later.
        setConnectedState(bleConnected)

        connectDialog = ConnectDialog(this)
        disconnectDialog = ActionDialog(this)
        permissionDialog = ActionDialog(this)
        connectionLostDialog = ActionDialog(this)

        btDeviceListViewModel = ViewModelProvider(
            this,
            viewModelFactory
        )[ScanViewModel::class.java]
        // The scan handle must be set before its scanResult is added as a source to the mediator,
        // which feeds each result through ScanResultCollector.
        btDeviceListViewModel.bleScan = BleScanHandle(handler)
        btDeviceListViewModel.scanResult.addSource(
            btDeviceListViewModel.bleScan.scanResult,
            ObserverWrapper(ScanResultCollector(btDeviceListViewModel))
        )

        btDeviceListViewModel.scanResult.observe(this, ObserverWrapper(ScanResultHandler(this)))

        // Set before bindService so that it is in place when the service connection reports.
        connectionCallback = this
        bindService(
            Intent(this, BleService::class.java),
            serviceConnection,
            BIND_AUTO_CREATE
        )

        binding.ibCtrl1Up.setOnTouchListener(this)
        binding.ibCtrl1Down.setOnTouchListener(this)
        binding.ibCtrl2Up.setOnTouchListener(this)
        binding.ibCtrl2Down.setOnTouchListener(this)
        binding.ibCtrl3Up.setOnTouchListener(this)
        binding.ibCtrl3Down.setOnTouchListener(this)
        binding.ibCtrl4Up.setOnTouchListener(this)
        binding.ibCtrl4Down.setOnTouchListener(this)
        binding.ibCtrl5Up.setOnTouchListener(this)
        binding.ibCtrl5Down.setOnTouchListener(this)
        binding.ibNight.setOnTouchListener(this)
        binding.ibLight.setOnTouchListener(this)
        binding.ibChair.setOnTouchListener(this)
        binding.ibConnect.setOnTouchListener(this)
        binding.ivSetting.setOnTouchListener(this)

        // Paired with the unregisterReceiver in onDestroy.
        registerReceiver(
            btStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
    }

    /**
     * Declared as a property so it is registered before the activity starts; ActivityResultHandler(0)
     * takes the result.
     */
    @JvmField
    val enableBluetoothLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(0, this))

    @SuppressLint("MissingPermission", "InlinedApi")
    private fun disconnect() {
        disconnectDialog.apply {
            val title = getString(
                R.string.disconnect_dev
            )

            val disconnectDeviceStr = String.format(title, getDeviceName())
            val deviceName = getDeviceName()

            val spannableTitle = SpannableStringBuilder(disconnectDeviceStr)
            val colorSpan = ForegroundColorSpan(
                ContextCompat.getColor(this@MainActivity, R.color.green_1)
            )
            spannableTitle.setSpan(
                colorSpan,
                disconnectDeviceStr.indexOf(deviceName),
                disconnectDeviceStr.indexOf(deviceName) + deviceName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val msg = getString(R.string.disconnect_dev_msg)
            setTitle(spannableTitle)
            setMessage(msg)
            // Only the confirm button disconnects, and forgets the bed; the state clears when the
            // service reports the disconnect.
            setConfirmButton(R.string.disconnect, DialogButtonClickListener(0, this@MainActivity))
            setCancelButton(R.string.cancel, PermissionDialogClickListener(0, this@MainActivity))
            show()
        }
    }

    @SuppressLint("MissingPermission", "InlinedApi")
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        actionHandler.removeCallbacksAndMessages(null)
        settingPrefs.prefs.edit().putBoolean("first_start_app", false).apply()
        connectRequested = false
        unregisterReceiver(btStateReceiver)
    }

    fun scanAndConnect() {
        Log.d(TAG, "bleScanAndConnect")
        // French locales highlight the 10 characters of "5 secondes" in the message; all other
        // locales highlight the 2 characters of "5s".
        val loc = resources.configuration.locales[0].toString()
        val text = if (loc.startsWith("fr_")) {
            SpannableStringBuilder(getString(R.string.connecting_msg1)).apply {
                val messageText = getString(R.string.connecting_msg1)
                val colorSpan = ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.green_1
                    )
                )
                setSpan(
                    colorSpan,
                    messageText.indexOf("5 secondes"),
                    messageText.indexOf("5 secondes") + 10,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            SpannableStringBuilder(getString(R.string.connecting_msg1)).apply {
                val messageText = getString(R.string.connecting_msg1)
                val colorSpan = ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.green_1
                    )
                )
                setSpan(
                    colorSpan,
                    messageText.indexOf("5s"),
                    messageText.indexOf("5s") + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // With no saved device, scanning starts only after the user pressed connect. With a saved
        // one, it always scans and shows a reconnect title with the name coloured. Each scan
        // clears the found devices and stops any earlier scan before starting.
        if (settingPrefs.getDeviceAddress().isEmpty()) {
            if (connectRequested) {
                btDeviceListViewModel.bleScan.bleDevices.clear()
                btDeviceListViewModel.setScanning(false, bleScanner)
                btDeviceListViewModel.setScanning(true, bleScanner)
                val title = getString(R.string.connecting)
                val msg = getString(R.string.connecting_msg2)
                showConnectDialog(title, text, msg)
            }
        } else {
            btDeviceListViewModel.bleScan.bleDevices.clear()
            btDeviceListViewModel.setScanning(false, bleScanner)
            btDeviceListViewModel.setScanning(true, bleScanner)

            val reDeviceStr = getString(R.string.reconnect_dev)
            val oldDeviceStr = String.format(
                reDeviceStr,
                getDeviceName()
            )

            val deviceName = getDeviceName()

            val title = SpannableStringBuilder(oldDeviceStr)
            val colorSpan = ForegroundColorSpan(
                ContextCompat.getColor(this@MainActivity, R.color.green_1)
            )
            title.setSpan(
                colorSpan,
                oldDeviceStr.indexOf(deviceName),
                oldDeviceStr.indexOf(deviceName) + deviceName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val msg = getString(R.string.connecting_msg2)
            showConnectDialog(title, text, msg)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super, which finishes the activity. It disconnects and closes the service,
        // then marks it released after unbinding so that it is not released twice.
        service?.let {
            it.disconnect()
            it.close()
            service = null
            bleConnected = false
        }
        unregisterReceiver(gattReceiver)
        unbindService(serviceConnection)
        serviceReleased = true
        Log.d(TAG, "onBackPressed")
    }

    /**
     * Leaving the screen dismisses the scan dialog, stops scanning, cancels the idle poll, sends a
     * stop for any held motion and forgets counted fingers.
     */
    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        if (connectDialog.isShowing) {
            connectDialog.dismiss()
        }
        btDeviceListViewModel.setScanning(false, bleScanner)
        idleHandler?.removeCallbacksAndMessages(null)
        idleHandler = null
        postAction(13)
        btnPressCounter = 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState")
        // The pref written here is the one onCreate reads when the activity is recreated.
        settingPrefs.saveBleConnected(bleConnected)
        outState.putBoolean("BT connection state", bleConnected)
    }

    @SuppressLint("InlinedApi")
    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart isBleConnected = $bleConnected")
        if (!bleConnected && disconnectDialog.isShowing) {
            disconnectDialog.dismiss()
        }
        // The selected entry ends in "s"; the part before it is the lock time in seconds
        val times =
            resources.getStringArray(R.array.lock_times)[settingPrefs.prefs.getInt("lock_value", 1) - 1]
        lockInterval = times
            .substring(0, times.indexOf("s"))
            .toInt() * 1000L

        startLockTimer()

        // After returning from another screen, it reconnects only if the link was up at onStop and
        // is down now, or reports that Bluetooth is off. Without the flag, first starts use the
        // system permission request and later starts use this screen's own dialog.
        val fromOther = settingPrefs.prefs.getBoolean("come_back_from_other", false)
        if (fromOther) {
            if (bleConnectedOnStop && !bleConnected) {
                if (BluetoothUtil.isBluetoothEnabled(this)) {
                    scanAndConnect()
                } else {
                    val dialogTitle = getString(
                        R.string.bt_turn_off
                    )
                    MessageDialog(this).apply {
                        message = dialogTitle
                        setOnShowListener(DialogShowListener(this))
                        show()
                    }
                }
            }
        } else {
            val firstLaunchApp = settingPrefs.prefs.getBoolean("first_start_app", true)
            if (firstLaunchApp) {
                if (!BluetoothUtil.hasBluetoothPermissions(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        permissionLauncher.launch(BluetoothUtil.BLUETOOTH_PERMISSIONS)
                    } else {
                        permissionLauncher.launch(BluetoothUtil.LOCATION_PERMISSIONS)
                    }
                } else {
                    checkBluetoothAndConnect()
                }
            } else {
                if (!BluetoothUtil.hasBluetoothPermissions(this)) {
                    showPermissionDialog()
                } else {
                    checkBluetoothAndConnect()
                }
            }
        }
        // Cleared on every start so that each return is handled once.
        settingPrefs.prefs.edit()
            .putBoolean("come_back_from_other", false)
            .apply()
    }

    @JvmField
    val permissionSettingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PermissionResultCallback(1, this) as ActivityResultCallback<ActivityResult>)

    /**
     * Used for both SettingsActivity and LockActivity; ActivityResultHandler with code 1 takes
     * both results.
     */
    val screenLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(1, this))

    /**
     * Closes prompts that need the screen, cancels any pending connect request, and records the
     * link state for the next onStart.
     */
    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
        if (connectionLostDialog.isShowing) {
            connectionLostDialog.dismiss()
        }
        if (permissionDialog.isShowing) {
            permissionDialog.dismiss()
        }
        connectRequested = false
        bleConnectedOnStop = bleConnected
    }

    /**
     * The title fills allow_bt_access with the ahf_remote_add_mark text. Confirm goes to
     * PermissionDialogClickListener with code 2 and close goes to DialogButtonClickListener with
     * code 3.
     */
    fun showPermissionDialog() {
        val message = getString(
            R.string.allow_bt_access
        )
        val title = String.format(
            message,
            getString(R.string.ahf_remote_add_mark)
        )
        permissionDialog.apply {
            setTitle(title)
            messageText?.text = context.getString(R.string.to_control_the_bed)
            setConfirmButton(R.string.settings_btn, PermissionDialogClickListener(2, this@MainActivity))
            setCancelButton(R.string.close, DialogButtonClickListener(3, this@MainActivity))
        }
        permissionDialog.show()
    }

    fun isOutOfBounds(view: View, event: MotionEvent): Boolean {
        return event.x < 0 || event.y < 0 ||
                event.x > view.measuredWidth || event.y > view.measuredHeight
    }

    /**
     * Example: "AA:BB:CC:DD:EE:FF" loses its colons to give "AABBCCDDEEFF"; substring(8) is
     * "EEFF", which is then formatted into device_name.
     */
    fun getDeviceName(): String {
        return String.format(getString(R.string.device_name), deviceAddress.replace(":", "").substring(8))
    }

    /**
     * Enables or disables every control first, then, when connected, reapplies the lock bits so
     * locked controls stay disabled, restores the lamp icon and restarts the idle poll. When
     * disconnected, it hides all lock icons, shows the off lamp icon and stops the poll.
     */
    fun setConnectedState(status: Boolean) {
        binding.run {
            ibNight.isEnabled = status
            ibLight.isEnabled = status
            ibChair.isEnabled = status

            setLayer7Enabled(status)
            setLayer6Enabled(status)
            setLayer5Enabled(status)

            setLayer4Enabled(status)
            setLayer3Enabled(status)

            if (status) {
                updateChairIcons(chairStatusBits)
                setBottomLampIcon(lampMode)
                startLockTimer()
            } else {
                ivCtrl1Lock.visibility = View.GONE
                ivCtrl2Lock.visibility = View.GONE
                ivCtrl3Lock.visibility = View.GONE
                ivCtrl4Lock.visibility = View.GONE
                ivCtrl5Lock.visibility = View.GONE
                ivNightLock.visibility = View.GONE
                ivChairLock.visibility = View.GONE
                binding.ibLight.background =
                    ResourcesCompat.getDrawable(resources, R.mipmap.ic_circle_bedbottomlamp_antiwhite, null)
                idleHandler?.removeCallbacksAndMessages(null)
                idleHandler = null
            }
            ibConnect.background = AppCompatResources.getDrawable(
                this@MainActivity,
                if (status) R.mipmap.ic_connect_on else R.mipmap.ic_connect_off
            )
            tvDeviceName.text = if (status) {
                getDeviceName()
            } else {
                getString(R.string.ahf)
            }
        }
    }

    /**
     * The layer methods map to buttons as follows: layer 7 to control 1, 6 to 2, 5 to 3, 4 to 4,
     * and 3 to 5. Each one switches the button pair, its layout and its chair image together.
     */
    fun setLayer7Enabled(enabled: Boolean) {
        binding.run {
            layoutCtrlBtn1.isEnabled = enabled
            ibCtrl1Down.isEnabled = enabled
            ibCtrl1Up.isEnabled = enabled
            ivChairback1.isEnabled = enabled
        }
    }

    fun setLayer6Enabled(enabled: Boolean) {
        binding.run {
            layoutCtrlBtn2.isEnabled = enabled
            ibCtrl2Down.isEnabled = enabled
            ibCtrl2Up.isEnabled = enabled
            ivChairback2.isEnabled = enabled
        }

    }

    fun setLayer4Enabled(enabled: Boolean) {
        binding.run {
            layoutCtrlBtn4.isEnabled = enabled
            ibCtrl4Down.isEnabled = enabled
            ibCtrl4Up.isEnabled = enabled
            ivChairback4.isEnabled = enabled
        }

    }

    fun setLayer3Enabled(enabled: Boolean) {
        binding.run {
            layoutCtrlBtn5.isEnabled = enabled
            ibCtrl5Down.isEnabled = enabled
            ibCtrl5Up.isEnabled = enabled
            ivChairback5.isEnabled = enabled
        }
    }

    fun setLayer5Enabled(enabled: Boolean) {
        binding.run {
            layoutCtrlBtn3.isEnabled = enabled
            ibCtrl3Down.isEnabled = enabled
            ibCtrl3Up.isEnabled = enabled
            ivChairback3.isEnabled = enabled
        }

    }

    /**
     * Each bit of [pos] that is set locks one control: it is disabled and its lock icon shown.
     */
    fun updateChairIcons(pos: Byte) {
        // Needs at least eight characters from ByteUtil.toBinaryString. Index 0 has no case, and
        // the light button is never locked. Example: a "1" at index 3 disables control 5 and shows
        // its lock icon.
        val binaryString = ByteUtil.toBinaryString(pos)
        val statusArray = Array(8) { "0" }
        for (i in 0..7) {
            statusArray[i] = binaryString[i].toString()
        }
        for (i in 0..7) {
            when (i) {
                1 -> {
                    binding.ibChair.isEnabled = statusArray[i] != "1"
                    binding.ivChairLock.visibility = if (statusArray[i] == "1") View.VISIBLE else View.GONE
                }
                2 -> {
                    binding.ibNight.isEnabled = statusArray[i] != "1"
                    binding.ivNightLock.visibility = if (statusArray[i] == "1") View.VISIBLE else View.GONE
                }
                3 -> {
                    setLayer3Enabled(statusArray[i] != "1")
                    binding.ivCtrl5Lock.visibility = if (statusArray[i] == "1") View.VISIBLE else View.GONE
                }
                4 -> {
                    setLayer4Enabled(statusArray[i] != "1")
                    binding.ivCtrl4Lock.visibility = if (statusArray[i] == "1") View.VISIBLE else View.GONE
                }
                5 -> {
                    setLayer5Enabled(statusArray[i] != "1")
                    binding.ivCtrl3Lock.visibility = if (statusArray[i] == "1") View.VISIBLE else View.GONE
                }
                6 -> {
                    setLayer6Enabled(statusArray[i] != "1")
                    binding.ivCtrl2Lock.visibility = if (statusArray[i] == "1") View.VISIBLE else View.GONE
                }
                7 -> {
                    setLayer7Enabled(statusArray[i] != "1")
                    binding.ivCtrl1Lock.visibility = if (statusArray[i] == "1") View.VISIBLE else View.GONE
                }
            }
        }
    }

    fun setBottomLampIcon(mode: Byte) {
        // Values outside 0 to 3 leave the current background unchanged.
        when (mode.toInt()) {
            0 -> {
                binding.ibLight.setBackgroundResource(R.mipmap.ic_circle_bedbottomlamp)
            }
            1 -> {
                binding.ibLight.setBackgroundResource(R.mipmap.ic_circle_bedbottomlamp_white)
            }
            2 -> {
                binding.ibLight.setBackgroundResource(R.mipmap.ic_circle_bedbottomlamp_green)
            }
            3 -> {
                binding.ibLight.setBackgroundResource(R.mipmap.ic_circle_bedbottomlamp_red)
            }
        }
    }

    /**
     * @param title : dialog title
     * @param msg : dialog message
     */
    fun showConnectDialog(title: CharSequence, msg: SpannableStringBuilder, tips: String) {
        // Returning early when the dialog is already showing keeps a repeated scan from resetting
        // its text. msg is the highlighted body and tips the second line. Cancel goes to
        // DialogButtonClickListener with code 2.
        if (connectDialog.isShowing) {
            return
        }
        if (disconnectDialog.isShowing) {
            disconnectDialog.dismiss()
        }
        connectDialog.setTitle(title)
        connectDialog.messageText?.text = msg
        connectDialog.tipsText?.text = tips
        connectDialog.apply {
            cancelText?.text = context.getString(R.string.cancel)
            cancelText?.setOnClickListener(DialogButtonClickListener(2, this@MainActivity))
            show()
        }
    }

    /**
     * Does nothing when isReady is false. On ready, while permitted but not connected, it makes
     * the service disconnect and sets both connection-state holders to 2. It then gives the view
     * models the service and receiver and attaches observers for address, service readiness,
     * connect state and incoming data.
     */
    override fun onConnectionChanged(isReady: Boolean) {
        Log.d(TAG, "isServiceConnected $isReady")
        if (isReady) {
            errorStateViewModel = ViewModelProvider(
                this, viewModelFactory
            )[ConnectViewModel::class.java]
            if (BluetoothUtil.hasBluetoothPermissions(this)) {
                if (!bleConnected) {
                    service!!.disconnect()
                    gattReceiver!!.connectionState.value = 2
                    errorStateViewModel.btStateControl.connectState = 2
                    Log.d(TAG, "BT connectState  =  ${errorStateViewModel.btStateControl.connectState}")
                }
            }

            errorStateViewModel.gattReceiver = gattReceiver!!

            controlViewModel = ViewModelProvider(
                this, viewModelFactory
            )[CommandViewModel::class.java]

            service?.let { controlViewModel.bleService = it }
            gattReceiver?.let { controlViewModel.gattUpdateReceiver = it }

            gattReceiver!!.address.observe(this, ObserverWrapper(AddressObserver(this)))
            gattReceiver!!.servicesReady.observe(this, ObserverWrapper(ReadyObserver(this)))
            errorStateViewModel.observeConnectState().observe(this, ObserverWrapper(BtStatusHandler(this)))
            controlViewModel.bleData.addSource(
                controlViewModel.gattUpdateReceiver.receivedData,
                ObserverWrapper(ProtocolRxHandler(controlViewModel))
            )

            controlViewModel.bleData.observe(this, ObserverWrapper(BleDataHandler(this)))
        }
    }

    /**
     * Observer that passes each value on to [function]; two wrappers of the same function are equal.
     */
    class ObserverWrapper<T>(val function: (T) -> Any?) : Observer<T>,
        FunctionAdapter {
        override fun onChanged(value: T) {
            function.invoke(value)
        }

        override fun getFunctionDelegate(): Function<*> {
            return function
        }

        override fun equals(other: Any?): Boolean {
            return if (other is Observer<*> && other is FunctionAdapter) {
                function == other.functionDelegate
            } else {
                false
            }
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }
    }

    companion object {
        /**
         * Log tag used by every Log.d call in this class.
         */
        private const val TAG = "TAG"
    }

}
