package com.alvitia.rentaren.utopic.Communication;

import android.content.Context;

import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.utopic.Utility.DebugUtility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Single link to a knob: connects through BluetoothLeDiscovery, queues the commands that its timer
 * writes, and hands the connection events and received messages to the registered handlers.
 */
public class DataCommunicationManager {

    public enum eComMode {
        NORMAL,
        FIRMWARE_UPDATE
    }

    private static DataCommunicationManager instance;

    public eComMode ComMode = eComMode.NORMAL;

    private BluetoothLeDiscovery bluetoothLeDiscovery;
    /**
     * Every access locks the queue itself.
     */
    private final LinkedList<byte[]> commandQueue = new LinkedList<>();
    private final List<CommunicationEventHandler> eventHandlers = new ArrayList<>();
    private int lastAction = 0;

    /**
     * Created lazily under the class lock, so concurrent first calls still get one instance.
     */
    public static synchronized DataCommunicationManager GetInstance() {
        if (instance == null) {
            instance = new DataCommunicationManager();
        }
        return instance;
    }

    /**
     * Starts a new link to the product's mac; commands left from an earlier link are dropped.
     */
    public void Connect(Context context, Product product) {
        synchronized (commandQueue) {
            // Cleared before the new discovery exists, so nothing queued for the old link is
            // written on the new one.
            commandQueue.clear();
        }
        bluetoothLeDiscovery = new BluetoothLeDiscovery();
        bluetoothLeDiscovery.Connect(context, product.mac);
    }

    /**
     * Releases the current link once; the handlers hear onDisconnected when the GATT link closes.
     */
    public void Disconnect() {
        if (bluetoothLeDiscovery != null) {
            // The field is cleared before Disconnect runs. An onDisconnected or a second
            // Disconnect during the call then finds nothing left to release.
            BluetoothLeDiscovery discovery = bluetoothLeDiscovery;
            bluetoothLeDiscovery = null;
            discovery.Disconnect();
        }
    }

    public boolean isConnected() {
        return bluetoothLeDiscovery != null && bluetoothLeDiscovery.isBleConnected();
    }

    /**
     * Queues the message as ASCII bytes; it is written when the link is up.
     */
    public void SendData(String data) {
        DebugUtility.Log("Queued : " + data);
        synchronized (commandQueue) {
            // Characters outside ASCII are written as '?'.
            commandQueue.add(data.getBytes(StandardCharsets.US_ASCII));
        }
        // Without a link the command stays queued, and a later Connect clears it.
        if (bluetoothLeDiscovery != null) {
            bluetoothLeDiscovery.SendData();
        }
    }

    public int GetCommandQueueSize() {
        synchronized (commandQueue) {
            return commandQueue.size();
        }
    }

    public byte[] popFromCommandQueue() {
        synchronized (commandQueue) {
            return commandQueue.poll();
        }
    }

    public void AddEventHandler(CommunicationEventHandler handler) {
        // Walks backwards so that removing by index does not skip the next entry.
        for (int i = eventHandlers.size() - 1; i >= 0; i--) {
            if (eventHandlers.get(i).getId().equals(handler.getId())) {
                eventHandlers.remove(i);
            }
        }
        // The newest handler goes last, so it hears each event after the older ones.
        eventHandlers.add(handler);
    }

    public int getLastAction() {
        return lastAction;
    }

    public DataCommunicationManager setLastAction(int lastAction) {
        this.lastAction = lastAction;
        return this;
    }

    void onConnected() {
        // Iterates over a copy, so a handler may add handlers while it is being called.
        for (CommunicationEventHandler handler : new ArrayList<>(eventHandlers)) {
            handler.onConnected();
        }
    }

    /**
     * The link is gone: the discovery has released itself, so a later Disconnect has nothing to
     * do.
     */
    void onDisconnected() {
        bluetoothLeDiscovery = null;
        for (CommunicationEventHandler handler : new ArrayList<>(eventHandlers)) {
            handler.onDisconnected();
        }
    }

    void onDataReceived(String data) {
        for (CommunicationEventHandler handler : new ArrayList<>(eventHandlers)) {
            handler.onDataReceived(data);
        }
    }

    void onDataReceived(byte[] data) {
        for (CommunicationEventHandler handler : new ArrayList<>(eventHandlers)) {
            handler.onDataReceived(data);
        }
    }
}
