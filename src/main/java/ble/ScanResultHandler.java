package ble;

import android.bluetooth.le.ScanResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Scan result handler
 */
public final class ScanResultHandler extends Lambda implements Function1 {
    
    public final ScanViewModel viewModel;
    
    public ScanResultHandler(ScanViewModel scanViewModel) {
        super(1);
        this.viewModel = scanViewModel;
    }
    
    /**
     * Casts its argument to ScanResult, so other types throw ClassCastException, passes it to
     * scanResult, and returns Unit as Function1 requires.
     */
    @Override
    public final Object invoke(Object o) {
        ScanResult result = (ScanResult) o;
        viewModel.scanResult.setValue(result);
        return Unit.INSTANCE;
    }
}
