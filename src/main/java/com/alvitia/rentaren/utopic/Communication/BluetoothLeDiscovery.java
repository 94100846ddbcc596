/*
 * Keeps one Bluetooth LE link to a device and moves bytes between it and DataCommunicationManager.
 * Connect binds BluetoothLeService and registers an inner receiver for GATT broadcasts; once the
 * bind completes it asks the service to connect to the stored address, and once services are
 * discovered it finds the data characteristic and reports the connection. Incoming chunks are
 * buffered and cut into frames according to the manager's ComMode: text frames in NORMAL mode,
 * fixed byte frames in FIRMWARE_UPDATE mode. Each complete frame goes to onDataReceived. SendData
 * starts a timer that pops queued commands and writes them in 20-byte chunks, and Disconnect stops
 * that timer and tears the link down.
 */
package com.alvitia.rentaren.utopic.Communication;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.alvitia.rentaren.utopic.Utility.DebugUtility;
import com.alvitia.rentaren.utopic.UtopicApi.Decryption;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its own onReceive does nothing; all broadcast handling happens in the anonymous receiver built
 * in Connect.
 */
public class BluetoothLeDiscovery extends BroadcastReceiver {
    private BluetoothLeService mBluetoothLeService;
    private Intent gattServiceIntent;
    /**
     * Set by findMldpGattService after service discovery and null before that; every outgoing
     * chunk is written to this characteristic.
     */
    private BluetoothGattCharacteristic mDataMDLP;
    private BluetoothGattCharacteristic mControlMLDP;
    private BroadcastReceiver mGattUpdateReceiver;
    private ServiceConnection mServiceConnection;
    private boolean isBleConnected = false;
    private String DEVICE_ADDRESS;
    private Context CONTEXT;
    private Timer CommandSendingTimer;
    /**
     * Static, so the flag is shared by every instance; while it is true, timer ticks skip sending,
     * so only one command is written at a time.
     */
    private static boolean isSending = false;
    /**
     * Text carried across notifications in NORMAL mode until a complete frame is found.
     */
    private String IncomingData = "";
    /**
     * Bytes carried across notifications in FIRMWARE_UPDATE mode until they form one of the
     * accepted frames.
     */
    private ArrayList<Byte> IncomingByte = new ArrayList<>();

    /**
     * Binding is asynchronous, so the connect request is issued later in onServiceConnected; the
     * stored address and context are also needed by that callback and by the disconnect handling.
     */
    public void Connect(Context context, String macAddress) {
        DEVICE_ADDRESS = macAddress;
        CONTEXT = context;

        mGattUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Only the flag is set here; onConnected waits until services are discovered, so
                // the data characteristic exists before commands are sent.
                if ("ACTION_GATT_CONNECTED".equals(action)) {
                    isBleConnected = true;
                    DebugUtility.Log("ACTION_GATT_CONNECTED");
                } else if ("ACTION_GATT_DISCONNECTED".equals(action)) {
                    isBleConnected = false;
                    DataCommunicationManager.GetInstance().onDisconnected();
                    DebugUtility.Log("ACTION_GATT_DISCONNECTED");

                    // The receiver unregisters itself from inside its own callback; exceptions are
                    // swallowed, so a receiver that was already unregistered or a service that was
                    // already unbound does not crash the callback.
                    try {
                        CONTEXT.unregisterReceiver(mGattUpdateReceiver);
                        CONTEXT.unbindService(mServiceConnection);
                    } catch (Exception e) {

                    }
                    mBluetoothLeService = null;
                } else if ("ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    // The characteristic lookup runs before onConnected, so commands queued in
                    // response to the connection can find mDataMDLP.
                    findMldpGattService(mBluetoothLeService.getSupportedGattServices());
                    DebugUtility.Log("ACTION_GATT_SERVICES_DISCOVERED");
                    DataCommunicationManager.GetInstance().onConnected();
                } else if ("ACTION_DATA_AVAILABLE".equals(action)) {
                    byte[] bytes = intent.getByteArrayExtra("EXTRA_DATA");
                    if (DataCommunicationManager.GetInstance().ComMode == DataCommunicationManager.eComMode.NORMAL) {
                        // Each byte is sign-extended and then cast, so ASCII is unchanged, but a
                        // byte of -1 becomes int -1 and then char U+FFFF.
                        int[] intData = new int[bytes.length];
                        char[] charData = new char[bytes.length];
                        for (int i = 0; i < bytes.length; i++) {
                            intData[i] = Integer.valueOf(bytes[i]);
                            charData[i] = (char) intData[i];
                        }
                        String str = new String(charData);
                        IncomingData += str;
                        // The star is looked for only in the newest chunk, and it empties the
                        // whole buffer; for example, a buffered "<ab" followed by a chunk "*"
                        // loses "<ab".
                        if (str.contains("*")) {
                            DebugUtility.Log("Learn success");
                            DataCommunicationManager.GetInstance().onDataReceived("*");
                            IncomingData = "";
                        } else if (IncomingData.contains("[") && IncomingData.indexOf("]", IncomingData.indexOf("[")) != -1) {
                            // Characters before the first '[' and after the first ']' that follows
                            // it are dropped; e.g. "x]x[abc]yy" is reduced to "[abc]" before
                            // decryption, and the buffer is then emptied.
                            IncomingData = IncomingData.substring(IncomingData.indexOf("["), IncomingData.indexOf("]", IncomingData.indexOf("[")) + 1);
                            String devKey = Decryption.DecryptDeviceKey(IncomingData);
                            DebugUtility.Log("BLE key received");
                            DataCommunicationManager.GetInstance().onDataReceived("DEV_KEY:" + devKey);
                            IncomingData = "";
                        } else if (IncomingData.contains("<") && IncomingData.contains(">")) {
                            // Drains every complete frame in one notification; for example,
                            // "<A><B>x" delivers "A", then "B", and leaves "x" buffered.
                            while (IncomingData.contains("<") && IncomingData.contains(">")) {
                                // A '>' left before the first '<' closes no frame and is dropped.
                                IncomingData = IncomingData.substring(IncomingData.indexOf("<"));
                                // This check is repeated because the trim above can drop the only
                                // '>'; for example, ">x<a" becomes "<a", the loop breaks, and "<a"
                                // waits for more data.
                                if (IncomingData.contains("<") && IncomingData.contains(">")) {
                                    // The payload runs to the first '>', so "<a<b>" delivers
                                    // "a<b".
                                    String stringToProcess = IncomingData.substring(IncomingData.indexOf("<") + 1, IncomingData.indexOf(">"));
                                    // Text after the frame is kept for the next chunk; if the '>'
                                    // is the last character, the buffer becomes empty.
                                    if (IncomingData.indexOf(">") + 1 < IncomingData.length()) {
                                        IncomingData = IncomingData.substring(IncomingData.indexOf(">") + 1, IncomingData.length());
                                    } else {
                                        IncomingData = "";
                                    }
                                    DebugUtility.Log("BLE parsed : " + stringToProcess);
                                    DataCommunicationManager.GetInstance().onDataReceived(stringToProcess);
                                } else {
                                    break;
                                }
                            }
                        }
                    } else if (DataCommunicationManager.GetInstance().ComMode == DataCommunicationManager.eComMode.FIRMWARE_UPDATE) {
                        // A frame is recognised only when the buffer size matches exactly: 68
                        // bytes, 5 bytes with 0x03 or 0x02 in the second position, or 4 bytes,
                        // each starting with 0x0F and ending with 0x04.
                        for (int i = 0; i < bytes.length; i++) {
                            IncomingByte.add(bytes[i]);
                        }
                        // firmware update replies are framed by 0x0F ... 0x04
                        if (IncomingByte.size() == 68 && IncomingByte.get(0) == 0x0F && IncomingByte.get(67) == 0x04) {
                            // toByteArray makes a new array before the clear, so the delivered
                            // frame does not change when the buffer is reused.
                            DataCommunicationManager.GetInstance().onDataReceived(toByteArray(IncomingByte));
                            IncomingByte.clear();
                        } else if (IncomingByte.size() == 5 && IncomingByte.get(0) == 0x0F && IncomingByte.get(1) == 0x03 && IncomingByte.get(4) == 0x04) {
                            DataCommunicationManager.GetInstance().onDataReceived(toByteArray(IncomingByte));
                            IncomingByte.clear();
                        } else if (IncomingByte.size() == 5 && IncomingByte.get(0) == 0x0F && IncomingByte.get(1) == 0x02 && IncomingByte.get(4) == 0x04) {
                            DataCommunicationManager.GetInstance().onDataReceived(toByteArray(IncomingByte));
                            IncomingByte.clear();
                        } else if (IncomingByte.size() == 4 && IncomingByte.get(0) == 0x0F && IncomingByte.get(3) == 0x04) {
                            DataCommunicationManager.GetInstance().onDataReceived(toByteArray(IncomingByte));
                            IncomingByte.clear();
                        }
                    }
                } else if ("ACTION_DATA_WRITTEN".equals(action)) {
                    DebugUtility.Log("ACTION_DATA_WRITTEN");
                }
            }
        };

        // Runs on the bind issued at the end of Connect; the connect call is made even when
        // initialize returns false, which is only logged.
        mServiceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName componentName, IBinder service) {
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

                if (!mBluetoothLeService.initialize()) {
                    DebugUtility.Log("Unable to initialize Bluetooth");
                }
                DebugUtility.Log("BLE connect rq");
                mBluetoothLeService.connect(DEVICE_ADDRESS);
            }

            public void onServiceDisconnected(ComponentName componentName) {
                mBluetoothLeService = null;
            }
        };

        gattServiceIntent = new Intent(CONTEXT, BluetoothLeService.class);
        CONTEXT.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // The overload with a flag exists from API 33; RECEIVER_NOT_EXPORTED stops broadcasts from
        // other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CONTEXT.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            CONTEXT.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    /**
     * The timer is stopped first so no chunk is written during teardown. When the link is up,
     * unregister and unbind are left to the ACTION_GATT_DISCONNECTED branch; otherwise they happen
     * here. Before any Connect, CONTEXT is null and only the timer is cleared.
     */
    public void Disconnect() {
        ClearCommandSendRunnable();
        if (isBleConnected()) {
            mBluetoothLeService.disconnect();
        } else {
            if (CONTEXT != null) {
                CONTEXT.unregisterReceiver(mGattUpdateReceiver);
                CONTEXT.unbindService(mServiceConnection);
            }
        }
    }

    public boolean isBleConnected() {
        return isBleConnected;
    }

    /**
     * Calling this again while the timer exists does nothing. The first tick comes after 50 ms and
     * later ticks every 1000 ms; ticks run one at a time on the timer's single thread, and the
     * timer runs until Disconnect clears it.
     */
    public void SendData() {
        if (CommandSendingTimer == null) {
            CommandSendingTimer = new Timer();
            CommandSendingTimer.scheduleAtFixedRate(new CommandSendingTask(), 50, 1000);
        }
    }

    /**
     * Unboxes each element in order; an empty list gives an empty array.
     */
    public static byte[] toByteArray(List<Byte> in) {
        final int n = in.size();
        byte ret[] = new byte[n];
        for (int i = 0; i < n; i++) {
            ret[i] = in.get(i);
        }
        return ret;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    private class CommandSendingTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Waits while a command is in flight, the link is down, or the queue is empty; a
                // tick that finds nothing to do just returns.
                if (isSending == false && isBleConnected() && DataCommunicationManager.GetInstance().GetCommandQueueSize() > 0) {
                    isSending = true;
                    byte[] b = DataCommunicationManager.GetInstance().popFromCommandQueue();
                    ArrayList<Byte> bytes = new ArrayList<>();
                    // write the command in chunks of at most 20 bytes
                    for (int i = 0; i < b.length; i++) {
                        bytes.add(b[i]);
                        // Every full 20 bytes, and the last byte, flushes a chunk; for example, a
                        // 45-byte command goes out as 20, 20 and 5 bytes with a 250 ms pause after
                        // each, so about 750 ms in total.
                        if (bytes.size() == 20 || i == b.length - 1) {
                            mDataMDLP.setValue(toByteArray(bytes));
                            mBluetoothLeService.writeCharacteristic(mDataMDLP);
                            bytes.clear();
                            // isSending is cleared before the final sleep; if a write throws, the
                            // catch below clears it, so the next command is still sent.
                            if (i == b.length - 1) {
                                isSending = false;
                                DebugUtility.Log("Sending Finished");
                            }
                            Thread.sleep(250);
                        }
                    }
                }
            } catch (Throwable t) {
                isSending = false;
            }
        }
    }

    /**
     * A task already running is not interrupted by cancel; setting the field to null lets a later
     * SendData create a new timer.
     */
    private void ClearCommandSendRunnable() {
        if (CommandSendingTimer != null) {
            CommandSendingTimer.cancel();
            CommandSendingTimer.purge();
            CommandSendingTimer = null;
        }
    }

    /**
     * The filter holds the five plain action strings the inner receiver compares against;
     * broadcasts with any other action do not reach it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("ACTION_DATA_AVAILABLE");
        intentFilter.addAction("ACTION_DATA_WRITTEN");
        return intentFilter;
    }

    /**
     * Only the first service with the matching UUID is scanned, because of the break. For every
     * characteristic of that service, notification or indication is turned on when the properties
     * allow it, and the write type is set. When both write properties are present, the later check
     * wins and no-response is used.
     */
    private void findMldpGattService(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            DebugUtility.Log("findMldpGattService found no Services");
            return;
        }
        String serviceUuid;
        String charUuid;
        // Cleared so that a characteristic from an earlier connection is not kept when the service
        // is missing this time.
        mDataMDLP = null;

        for (BluetoothGattService gattService : gattServices) {
            serviceUuid = gattService.getUuid().toString();

            if (serviceUuid.equals("00035b03-58e6-07dd-021a-08123a000300")) {
                List<BluetoothGattCharacteristic> gattCharacteristics =  gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                    charUuid = gattCharacteristic.getUuid().toString();

                    if (charUuid.equals("00035b03-58e6-07dd-021a-08123a000301")) {

                        mDataMDLP = gattCharacteristic;
                        DebugUtility.Log("Found MLDP data characteristics");

                    } else if (charUuid.equals("00035b03-58e6-07dd-021a-08123a0003ff")) {

                        mControlMLDP = gattCharacteristic;
                        DebugUtility.Log("Found MLDP control characteristics");
                    }
                    final int chraProp = gattCharacteristic.getProperties();

                    if ((chraProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
                    }
                    if ((chraProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                        mBluetoothLeService.setCharacteristicIndication(gattCharacteristic, true);
                    }
                    if ((chraProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                    if ((chraProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                }
                break;
            }
        }
        if (mDataMDLP == null) {
            DebugUtility.Log("findMldpGattService found characteristic");
        }
    }
}
