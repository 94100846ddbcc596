/*
 * Bound service that owns a single BluetoothGatt link and turns its callbacks into broadcasts.
 * initialize must succeed first, because connect refuses to run without an adapter. connect closes
 * any earlier link, drops pending work and opens a new one; the connect callback then starts
 * service discovery. Characteristic and descriptor writes go through one synchronized FIFO queue:
 * enqueue adds an operation, nextOperation starts operations until one reports that a callback
 * will follow, and the write callbacks finish it. Disconnection, connect and close all empty the
 * queue.
 */
package com.alvitia.rentaren.utopic.Communication;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alvitia.rentaren.utopic.Utility.DebugUtility;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service holding the GATT link to a knob. It broadcasts ACTION_GATT_CONNECTED,
 * ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED, ACTION_DATA_AVAILABLE (the received
 * bytes in EXTRA_DATA) and ACTION_DATA_WRITTEN, which BluetoothLeDiscovery listens for. GATT
 * writes run one at a time: each waits for the callback of the one before.
 */
public class BluetoothLeService extends Service {

    /**
     * Receivers must filter on these exact strings; they carry no package prefix.
     */
    private static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
    private static final String ACTION_DATA_WRITTEN = "ACTION_DATA_WRITTEN";
    private static final String EXTRA_DATA = "EXTRA_DATA";

    /**
     * The standard Client Characteristic Configuration descriptor (0x2902), which turns
     * notifications or indications on and off on the remote side.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Every binding client gets this same binder, and getService returns this service instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    private interface GattOperation {
        /** Returns true when the stack took the request and a callback will follow. */
        boolean start();
    }

    /**
     * Guarded by the synchronized methods below. operationRunning is true while a started
     * operation still waits for its callback.
     */
    private final LinkedList<GattOperation> operations = new LinkedList<>();
    private boolean operationRunning = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                DebugUtility.Log("Connected to GATT server, discovering services");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The queue is cleared because the lost link sends no more write callbacks.
                // Without this, operationRunning could stay true and block all later writes.
                clearOperations();
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is only logged, so listeners waiting for
            // ACTION_GATT_SERVICES_DISCOVERED hear nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                DebugUtility.Log("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The write is broadcast whatever its status. Then the next queued operation starts.
            broadcastUpdate(ACTION_DATA_WRITTEN);
            operationDone();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A descriptor write is not broadcast; it only moves the queue on.
            operationDone();
        }
    };

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls onUnbind once all clients have unbound, so the link is released then.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Returns false when there is no BluetoothManager or no adapter; connect relies on
     * mBluetoothAdapter set here.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Opens a GATT link to the address; the result arrives as ACTION_GATT_CONNECTED or
     * ACTION_GATT_DISCONNECTED.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            DebugUtility.Log("BluetoothAdapter not initialized or unspecified address");
            return false;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // The old link is closed and sends no more callbacks, so a running operation would never
        // finish unless the queue is reset here.
        clearOperations();
        // autoConnect is false, so this makes one direct connection attempt.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Keeps the gatt object. The queue is cleared when the disconnected callback arrives,
            // and close releases the object.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        // Once mBluetoothGatt is null, any operation queued later returns false at once instead of
        // writing.
        clearOperations();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before the first connect or after close.
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    /**
     * Writes the characteristic's current value; the value is taken now, as the caller reuses the
     * characteristic for the next chunk.
     */
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // For example, the caller sets chunk A and queues it, then sets chunk B on the same
        // object. When A's operation runs, it puts A's bytes back before writing.
        final byte[] value = characteristic.getValue();
        enqueue(() -> {
            // False tells nextOperation to move on without waiting for a callback.
            if (mBluetoothGatt == null) return false;
            characteristic.setValue(value);
            return mBluetoothGatt.writeCharacteristic(characteristic);
        });
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        setCharacteristicConfig(characteristic, enabled, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public void setCharacteristicIndication(BluetoothGattCharacteristic characteristic, boolean enabled) {
        setCharacteristicConfig(characteristic, enabled, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    private void setCharacteristicConfig(final BluetoothGattCharacteristic characteristic, boolean enabled, byte[] enableValue) {
        if (mBluetoothGatt == null) return;
        // Local delivery is switched at once, outside the queue; only the descriptor write waits
        // its turn.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without the descriptor only the local setting changes and nothing is queued.
        if (descriptor == null) return;
        // Disabling writes the same value for notifications and indications.
        final byte[] value = enabled ? enableValue : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        enqueue(() -> {
            if (mBluetoothGatt == null) return false;
            descriptor.setValue(value);
            return mBluetoothGatt.writeDescriptor(descriptor);
        });
    }

    /**
     * Starts the operation at once when nothing is running.
     */
    private synchronized void enqueue(GattOperation operation) {
        operations.add(operation);
        nextOperation();
    }

    private synchronized void operationDone() {
        // The callbacks call this on a binder thread. Synchronization keeps the flag and the queue
        // consistent with callers on other threads.
        operationRunning = false;
        nextOperation();
    }

    private synchronized void nextOperation() {
        // A rejected start counts as finished, so the next operation is tried at once. Queue [A
        // rejected, B accepted, C]: A is dropped, B runs, and C waits for B's callback.
        while (!operationRunning && !operations.isEmpty()) {
            operationRunning = operations.poll().start();
        }
    }

    private synchronized void clearOperations() {
        // Pending operations are discarded, not run. A late callback only calls operationDone,
        // which finds an empty queue.
        operations.clear();
        operationRunning = false;
    }
}
