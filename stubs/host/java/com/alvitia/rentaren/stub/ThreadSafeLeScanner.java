package com.alvitia.rentaren.stub;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

/**
 * Stand-in for the phone's Bluetooth LE scanner: Robolectric's, made safe to call from several
 * threads as the phone's is (the app starts a scan on a worker thread and may stop it at once on
 * the main thread). A device that comes into range while a scan runs is reported to it, on the
 * caller's thread, one result each, as the phone reports it on the main thread.
 */
@Implements(BluetoothLeScanner.class)
public class ThreadSafeLeScanner extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected synchronized void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
    }

    @Implementation
    @Override
    protected synchronized void stopScan(ScanCallback callback) {
        super.stopScan(callback);
    }

    @Override
    public synchronized void addScanResult(ScanResult result) {
        super.addScanResult(result);
        for (ScanParams scan : getActiveScans()) {
            if (scan.scanCallback() != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }
}
