package com.alvitia.rentaren.stub;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the phone's Bluetooth LE scanner: Robolectric's, made safe to call from several
 * threads as the phone's is (the app starts a scan on a worker thread and may stop it at once on
 * the main thread). A device that comes into range while a scan runs is reported to it, on the
 * caller's thread, one result each, as the phone reports it on the main thread. The devices already
 * in range when a scan starts are reported after startScan has returned, each in its own message
 * on the main looper, unless the scan has stopped by then.
 */
@Implements(BluetoothLeScanner.class)
public class ThreadSafeLeScanner extends ShadowBluetoothLeScanner {

    // Kept here, not in Robolectric's scanner, which would report them inside startScan.
    private final Set<ScanResult> inRange = new LinkedHashSet<>();

    @Implementation
    @Override
    protected synchronized void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        ScanParams scan = getActiveScans().get(getActiveScans().size() - 1);
        Handler main = new Handler(Looper.getMainLooper());
        for (ScanResult result : inRange) {
            main.post(() -> {
                synchronized (this) {
                    if (getActiveScans().stream().anyMatch(s -> s == scan)) report(scan, result);
                }
            });
        }
    }

    @Implementation
    @Override
    protected synchronized void stopScan(ScanCallback callback) {
        super.stopScan(callback);
    }

    @Override
    public synchronized void addScanResult(ScanResult result) {
        inRange.add(result);
        for (ScanParams scan : getActiveScans()) report(scan, result);
    }

    private void report(ScanParams scan, ScanResult result) {
        if (scan.scanCallback() != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
            // This stub always reports CALLBACK_TYPE_ALL_MATCHES, one result per call, whatever
            // the settings ask; Android follows the settings' callback type and report delay.
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
