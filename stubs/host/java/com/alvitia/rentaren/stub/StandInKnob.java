/*
 * Stand-in for a wKnob ("utopic") knob, a Bluetooth LE device this machine lacks. It does the
 * knob's part of the app's serial exchange through Robolectric's Bluetooth shadows, with the
 * protocol as the app's A/utopic (BluetoothLeDiscovery, UtopicEventHandler, UtopicApi) and
 * W/vo/desi (WDKnob, WKnobMessageAdapter) use it:
 *
 * - Advertising: name "UM" + the last six hex digits of the MAC (ScanDoor's knob check), also in
 *   the record's local name, where InstallerActivity's pairing reads it; a 31-byte record with
 *   the battery in byte 20, where ScanDoor reads it.
 * - One serial (MLDP) service 00035b03-58e6-07dd-021a-08123a000300 with the data characteristic
 *   ...0301 (write, notify, with its 2902 descriptor). The app writes ASCII in chunks of at most
 *   20 bytes; the knob notifies its answers in chunks of at most 20 bytes, once the app has
 *   enabled notifications.
 * - "!" (send me your key): while the knob is willing (answerKeyRequests) it answers its key as
 *   "[" + KEY_FRAME_MARK + xor byte + the 8 key bytes xor-ed with it, all as hex + "]"; the app's
 *   Decryption reads the xor byte at characters 2-3 and the key bytes from character 4 (the code
 *   fixes where the mark is, not its value).
 * - "<T:HHmmddMMyy>" (time), "#" and "&": kept, no answer.
 * - "<" 16 hex + 1 digit ">": a command, checked with the KeeLoq cipher the app's Encryption
 *   uses (written here again from the cipher, not taken from the app): the low word carries the
 *   phone's id bytes, the settings nibble and the button bits; the high word is the hopping code,
 *   which must decrypt, under the session key derived from the knob's key and the id, to the
 *   same id bits and buttons and a counter above the last one seen from that phone. A command
 *   that does not check is ignored; a counter not above the last one is answered "<R:" + the
 *   last counter as 4 hex digits + ">". A phone's first good command teaches the knob its id.
 * - Buttons: OPEN (4) answers "*" when it confirms a key just handed out, otherwise opens
 *   ("<OPR>"); LOCK_FULL_ROUND (1) "<CLR>"; LOCK_ONE_ROUND (2) "<C1R>"; ROUND_SET (8) calibrates,
 *   no answer; GET_INFORMATION (14) "<%NN>" (battery) then the state.
 *
 * Use (from a Robolectric test, Bluetooth adapter enabled):
 *   StandInKnob knob = new StandInKnob("C4:4F:33:10:00:08", "0123456789ABCDEF");
 *   knob.advertise(); ... knob.received(); knob.commands(); knob.goAway();
 */
package com.alvitia.rentaren.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInKnob {
    public static final UUID SERVICE = UUID.fromString("00035b03-58e6-07dd-021a-08123a000300");
    public static final UUID DATA = UUID.fromString("00035b03-58e6-07dd-021a-08123a000301");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Character 1 of the key frame; the app skips it. */
    public static final char KEY_FRAME_MARK = 'K';
    public static final int LOCK_FULL_ROUND = 1, LOCK_ONE_ROUND = 2, OPEN = 4, ROUND_SET = 8, GET_INFORMATION = 14;
    private static final long NLF = 0x3A5C742EL;

    public final String mac;
    private final String key;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic data;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final Map<Long, Integer> counters = new HashMap<>();
    private final StringBuilder input = new StringBuilder();
    private volatile boolean answerKeyRequests = true;
    private int battery = 80;
    private String state = "CLR";
    private boolean keyHandedOut;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile boolean inRange, notifying;

    /** A knob with its 16 hex digit key. */
    public StandInKnob(String mac, String key) {
        this.mac = mac;
        this.key = key;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
    }

    public StandInKnob setBattery(int battery) { this.battery = battery; return this; }

    public StandInKnob setState(String state) { this.state = state; return this; }

    /** false: "!" goes unanswered, as on a knob that is not in learning mode. */
    public StandInKnob answerKeyRequests(boolean answer) { this.answerKeyRequests = answer; return this; }

    /** The knob already knows the phone with this id (the 24 low bits of the command id), at this counter. */
    public synchronized StandInKnob knows(long phoneId, int counter) {
        counters.put(phoneId & 0x00FFFFFFL, counter);
        return this;
    }

    /** Comes in range: the LE scanner reports it and connections to its MAC are answered. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        String name = "UM" + mac.replace(":", "").substring(6);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        inRange = true;
        // Flags, the local name (bytes 3-12), then manufacturer data to the end of the 31 bytes;
        // byte 20 is the battery.
        byte[] record = new byte[31];
        record[0] = 2; record[1] = 1; record[2] = 6;
        record[3] = 9; record[4] = 9;
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, record, 5, 8);
        record[13] = 17; record[14] = (byte) 0xff;
        record[20] = (byte) battery;
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
    }

    /** Drops the link as a knob going out of range does. */
    public void goAway() {
        inRange = false;
        BluetoothGatt g = gatt;
        if (g != null) shadowOf(g).notifyDisconnection(mac);
    }

    /** Every message received so far, as written ("!", "#", "<T:...>", "<...>"). */
    public List<String> received() { return new ArrayList<>(received); }

    /** Every command that checked, as "button counter settings-nibble" (e.g. "4 6 c"). */
    public List<String> commands() { return new ArrayList<>(commands); }

    public synchronized String state() { return state; }

    public synchronized Integer counter(long phoneId) { return counters.get(phoneId & 0x00FFFFFFL); }

    // ------------------------------------------------------------------------------------ device

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!inRange) return;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        gatt = newGatt;
        notifying = false;
        synchronized (this) {
            input.setLength(0);
            keyHandedOut = false;
        }
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new StandInDoor.Forwarding(app) {
            // The radio confirms a write after the request returns, never inside it.
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                if (c == data && value != null) written(new String(value, StandardCharsets.US_ASCII));
                StandInDoor.later(5, () -> app.onCharacteristicWrite(g, c, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (d.getUuid().equals(CCCD)) notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                StandInDoor.later(5, () -> app.onDescriptorWrite(g, d, status));
            }
        });
        // The link comes up a moment after the request, as a real device's does.
        StandInDoor.later(50, newGatt::connect);
    }

    /** Sends a message as notifications of at most 20 bytes, a moment later. */
    private void answer(String message) {
        StandInDoor.later(100, () -> {
            BluetoothGatt g = gatt;
            if (!notifying || g == null || app == null) return;
            for (int i = 0; i < message.length(); i += 20) {
                byte[] chunk = message.substring(i, Math.min(message.length(), i + 20)).getBytes(StandardCharsets.US_ASCII);
                synchronized (data) {
                    data.setValue(chunk);
                    app.onCharacteristicChanged(g, data, chunk);
                }
            }
        });
    }

    private synchronized void written(String chunk) {
        input.append(chunk);
        while (input.length() > 0) {
            char first = input.charAt(0);
            if (first == '!' || first == '#' || first == '&') {
                input.deleteCharAt(0);
                received.add(String.valueOf(first));
                if (first == '!' && answerKeyRequests) {
                    keyHandedOut = true;
                    answer(keyFrame());
                }
            } else if (first == '<') {
                int end = input.indexOf(">");
                if (end < 0) return;
                String frame = input.substring(0, end + 1);
                input.delete(0, end + 1);
                received.add(frame);
                frame(frame.substring(1, frame.length() - 1));
            } else {
                input.deleteCharAt(0);
            }
        }
    }

    private String keyFrame() {
        int xor = 0x5A;
        StringBuilder sb = new StringBuilder("[").append(KEY_FRAME_MARK).append(String.format("%02X", xor));
        for (int i = 0; i < 16; i += 2) sb.append(String.format("%02X", Integer.parseInt(key.substring(i, i + 2), 16) ^ xor));
        return sb.append(']').toString();
    }

    private void frame(String body) {
        if (body.startsWith("T:")) return;
        if (body.length() != 17) return;
        // Undo the pair swap, then the byte order of the hopping word.
        char[] c = body.substring(0, 16).toCharArray();
        for (int i = 0; i < 16; i += 2) {
            char t = c[i];
            c[i] = c[i + 1];
            c[i + 1] = t;
        }
        String s = new String(c);
        long hop = Long.parseLong(s.substring(6, 8) + s.substring(4, 6) + s.substring(2, 4) + s.substring(0, 2), 16);
        long low = Long.parseLong(s.substring(8, 16), 16);

        long id0 = (low >> 24) & 0xFF, id1 = (low >> 16) & 0xFF, id2 = (low >> 8) & 0xFF, nibble = low & 0x0F;
        int buttons = ((low & 0x20) != 0 ? 1 : 0) | ((low & 0x80) != 0 ? 2 : 0) | ((low & 0x10) != 0 ? 4 : 0) | ((low & 0x40) != 0 ? 8 : 0);
        long seed = (nibble << 24) | (id2 << 16) | (id1 << 8) | id0;

        long keyHigh = Long.parseLong(key.substring(0, 8), 16), keyLow = Long.parseLong(key.substring(8, 16), 16);
        long sessionLow = decrypt(seed | 0x20000000L, keyHigh, keyLow);
        long sessionHigh = decrypt(seed | 0x60000000L, keyHigh, keyLow);
        long csr = decrypt(hop, sessionHigh, sessionLow);

        int hopButtons = (int) (((csr >> 29) & 1) | (((csr >> 31) & 1) << 1) | (((csr >> 28) & 1) << 2) | (((csr >> 30) & 1) << 3));
        if (((csr >> 16) & 0xFF) != id0 || ((csr >> 24) & 0x03) != (id1 & 0x03) || hopButtons != buttons) return;
        int counter = (int) (csr & 0xFFFF);
        long phone = seed & 0x00FFFFFFL;

        Integer last = counters.get(phone);
        if (last != null && counter <= last) {
            answer(String.format("<R:%04X>", last));
            return;
        }
        counters.put(phone, counter);
        commands.add(buttons + " " + counter + " " + Long.toHexString(nibble));
        switch (buttons) {
            case OPEN:
                if (keyHandedOut) {
                    keyHandedOut = false;
                    answer("*");
                } else {
                    state = "OPR";
                    answer("<OPR>");
                }
                break;
            case LOCK_FULL_ROUND:
                state = "CLR";
                answer("<CLR>");
                break;
            case LOCK_ONE_ROUND:
                state = "C1R";
                answer("<C1R>");
                break;
            case GET_INFORMATION:
                answer("<%" + battery + "><" + state + ">");
                break;
            default:
                break;
        }
    }

    /** KeeLoq decryption of a 32-bit block under the 64-bit key (high, low). */
    private static long decrypt(long block, long keyHigh, long keyLow) {
        long x = block & 0xFFFFFFFFL;
        for (int r = 0; r < 528; r++) {
            int k = (15 - r) & 63;
            long keyBit = k < 32 ? (keyLow >> k) & 1 : (keyHigh >> (k - 32)) & 1;
            int nlfIndex = (int) (bit(x, 0) | bit(x, 8) << 1 | bit(x, 19) << 2 | bit(x, 25) << 3 | bit(x, 30) << 4);
            long in = bit(x, 31) ^ bit(x, 15) ^ ((NLF >> nlfIndex) & 1) ^ keyBit;
            x = ((x << 1) & 0xFFFFFFFFL) | in;
        }
        return x;
    }

    private static long bit(long x, int n) {
        return (x >> n) & 1;
    }
}
