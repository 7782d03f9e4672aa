package ble;

import android.os.Handler;

import com.evvedor.ahf.service.BleService;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref;

/**
 * Retry task runnable
 */
public final class RetryTask implements Runnable {
    
    public final Ref.IntRef attempts;
    public final CommandViewModel viewModel;

    public RetryTask(Ref.IntRef attempts, CommandViewModel viewModel) {
        this.attempts = attempts;
        this.viewModel = viewModel;
    }

    /**
     * Writes command and reposts itself every 100 ms while attempts.element is below 3. Starting
     * at 0, that is three writes.
     */
    @Override
    public final void run() {
        if (attempts.element < 3) {
            CommandViewModel vm = viewModel;
            vm.resetCommandBuffer();
            // bleService must be assigned first, or this throws
            // UninitializedPropertyAccessException.
            BleService bleService = vm.bleService;
            if (bleService == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bleService");
                throw null;
            }
            bleService.writeCommand(vm.command);
            attempts.element++;
            Handler handler = this.viewModel.stopHandler;
            Intrinsics.checkNotNull(handler);
            handler.postDelayed(this, 100L);
        } else {
            // After the last attempt it drops itself from the handler and clears
            // viewModel.stopHandler.
            Handler handler = this.viewModel.stopHandler;
            Intrinsics.checkNotNull(handler);
            handler.removeCallbacks(this);
            this.viewModel.stopHandler = null;
        }
    }
}
