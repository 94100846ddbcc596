/*
 * Stand-in for a Bluetooth LE door product (wOku, wDoorE, wMot, wMot2, wGravity), a device this
 * machine lacks. It does the device's part of the app's GATT exchange through Robolectric's
 * Bluetooth shadows, with the protocol as the app's A/bluetooth (ScanDoor, ConnectionDoor,
 * GattDefs) uses it:
 *
 * - Advertising: name = product type + the last six hex digits of the MAC (e.g. "wOku100001" for
 *   C4:4F:33:10:00:01); a 31-byte record where byte 13-14 is the firmware type in ASCII ("03"
 *   wDoorE, "02" wOku), bytes 15-17 the wMot relay mode and seconds, byte 20 the battery.
 * - Characteristics, in one service, in the order the app indexes them (GattDefs): 0-2 generic access, 3 generic
 *   attribute, 4-7 device information, 8 status (0000ff01, with its 2902 descriptor), 9 open door
 *   (motor), 10 public keys, 11 hash, 12 lock state, 13 button period, 14 fw update, 15 relay,
 *   16/17 product type and coverage (0000ff09/ff0a, only on a wEO door) or iBeacon uuid/major,
 *   18-22 iBeacon minor, cal. power, adv. interval, tx power, sensor filter. wGravity and wMot2
 *   expose one extra characteristic before all of these. A wGravity also has, after them, 23 its
 *   configuration (0000fff7: auto close, auto lock, module, alarm, vibration 10/3/0, light 15,
 *   type 'B'), a notification descriptor on open door (0000ff02), and with a module (setModule)
 *   24 the module's ICCID (0000ff09; the first stack takes a door with ff09 for a wEO door).
 * - Challenge: the app writes sc to public keys; the door answers cc (16 random bytes) there and
 *   cr = HMAC-SHA256(sc+cc, secret 1) in hash; the app writes sr to hash, and the lock state
 *   becomes 01 only if sr = HMAC-SHA256(cc+sc, secret 2). All values hex-decoded, as
 *   ConnectionDoor.hashMac and the back-end stand-in compute them.
 * - Every new link starts locked, with a new challenge.
 * - Unlocked, a write of 02/01/04 to open door moves the door (open/close/stop), the motor
 *   result (the action done, or what setMotorResult says) is left there to read, and the status
 *   is notified: wGravity {code, battery, alarm 0} (1 closed, 4 open, 3 forced), others {0, 0, flags}
 *   (bit 0 closed, bit 1 open, bit 3 forced). The status is also notified when the app enables
 *   notifications and when setDoor changes it.
 * - Writing "RD" to the coverage characteristic of a wEO door starts a measurement: it reads
 *   "RD" for a moment, then the coverage (0-31, as text; setCoverage, 20 by default).
 * - Every other write is kept and read back as written.
 * - As on a phone, a link that the app has closed gets no more callbacks, and one that it has
 *   disconnected no more status notifications.
 *
 * Use (from a Robolectric test, Bluetooth adapter enabled):
 *   StandInDoor door = new StandInDoor("C4:4F:33:10:00:01", "wOku", secret1, secret2);
 *   door.advertise();            // in range: the scanner reports it, connections are answered
 *   door.setDoor(StandInDoor.OPEN); door.unlocked(); door.value(GattDefs index); door.writes();
 * A door that was never advertised (or is out of range) does not answer connections.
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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class StandInDoor {
    public static final int CLOSED = 1, OPEN = 2, FORCED = 8, INDETERMINATE = 0;

    private static final int STATUS = 8, OPEN_DOOR = 9, PUBLIC_KEYS = 10, HASH = 11, LOCK_STATE = 12, CONFIGURATION = 23;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public final String type;
    private final String secret1, secret2;
    private final boolean weo;
    private final int offset;
    private final List<BluetoothGattCharacteristic> chars = new ArrayList<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<String> writes = Collections.synchronizedList(new ArrayList<>());
    private int battery = 80, doorState = CLOSED, motorResult = -1, coverage = 20;
    private byte[] relay = {0x00, 0x00, 0x05};
    private String sc = "", cc = "";
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile boolean inRange, notifying;

    /** A door of the given type ("wOku", "wDoorE", "wMot", "wMot2", "wGravity") with its two secrets. */
    public StandInDoor(String mac, String type, String secret1, String secret2) {
        this(mac, type, secret1, secret2, false);
    }

    /** weo: a wEO door (marks 0000ff09; product type and coverage at 16/17). */
    public StandInDoor(String mac, String type, String secret1, String secret2, boolean weo) {
        this.mac = mac;
        this.type = type;
        this.secret1 = secret1;
        this.secret2 = secret2;
        this.weo = weo;
        this.offset = type.equals("wGravity") || type.equals("wMot2") ? 1 : 0;
        buildServices();
    }

    public StandInDoor setBattery(int battery) { this.battery = battery; return this; }

    /** The coverage (0-31) a measurement on a wEO door reads. */
    public StandInDoor setCoverage(int coverage) { this.coverage = coverage; return this; }

    /** A wGravity with a communication module: its configuration says so and 0000ff09 holds the ICCID. */
    public StandInDoor setModule(String iccid) {
        add(services.get(0), "0000ff09");
        chars.get(chars.size() - 1).setValue(iccid);
        chars.get(offset + CONFIGURATION).getValue()[2] = 1;
        return this;
    }

    /** Relay mode and seconds, as advertised (wMot) and kept in the relay characteristic. */
    public StandInDoor setRelay(int mode, int seconds) {
        relay = new byte[] {(byte) mode, (byte) (seconds >> 8), (byte) seconds};
        chars.get(offset + 15).setValue(relay.clone());
        return this;
    }

    /** The wDoorE button period in seconds (0 disabled, 65535 always on), kept in its characteristic. */
    public StandInDoor setButtonPeriod(int seconds) {
        chars.get(offset + 13).setValue(new byte[] {(byte) (seconds >> 8), (byte) seconds});
        return this;
    }

    /** The motor result left in the open-door characteristic after the next command (default: the command). */
    public StandInDoor setMotorResult(int result) { this.motorResult = result; return this; }

    /** Comes in range: the LE scanner reports it and connections to its MAC are answered. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(type + mac.replace(":", "").substring(6));
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        inRange = true;
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertising()), -50, 0));
    }

    /** Sets the door sensors (CLOSED, OPEN, FORCED, INDETERMINATE) and notifies the app if it listens. */
    public void setDoor(int state) {
        doorState = state;
        notifyStatus();
    }

    /** Drops the link as a device going out of range does. */
    public void goAway() {
        inRange = false;
        BluetoothGatt g = gatt;
        if (g != null) shadowOf(g).notifyDisconnection(mac);
    }

    public boolean unlocked() { return chars.get(offset + LOCK_STATE).getValue()[0] == 1; }

    public int doorState() { return doorState; }

    /** Whether the app has enabled status notifications on the current link. */
    public boolean notifying() { return notifying; }

    /** The value of a characteristic by its GattDefs index (offset applied), as hex. */
    public String value(int index) { return hex(chars.get(offset + index).getValue()); }

    /** Every write so far as "GattDefs index=hex". */
    public List<String> writes() { return new ArrayList<>(writes); }

    // ------------------------------------------------------------------------------------ device

    private byte[] advertising() {
        byte[] r = new byte[31];
        r[0] = 2; r[1] = 1; r[2] = 6;          // flags
        r[3] = 27; r[4] = (byte) 0xff;         // manufacturer data to the end
        r[5] = (byte) 0xff; r[6] = (byte) 0xff;
        String[] m = mac.split(":");
        for (int i = 0; i < 6; i++) r[7 + i] = (byte) Integer.parseInt(m[i], 16);
        r[13] = '0';
        r[14] = (byte) (type.equals("wDoorE") ? '3' : '2');
        System.arraycopy(relay, 0, r, 15, 3);
        r[20] = (byte) battery;
        return r;
    }

    private void buildServices() {
        // One service holds them all: Robolectric's shadow keeps discoverable services in a set
        // without order, and the app reads characteristics by their place in discovery order.
        BluetoothGattService s = new BluetoothGattService(uuid("0000ff00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (offset == 1) add(s, "0000fff1");
        add(s, "00002a00", "00002a01", "00002a04", "00002a05", "00002a29", "00002a25", "00002a27", "00002a28");
        add(s, "0000ff01", "0000ff02", "0000ff03", "0000ff04", "0000ff05", "0000ff06", "0000ff07", "0000ff08");
        if (weo) add(s, "0000ff09", "0000ff0a");
        else add(s, "0000fe01", "0000fe02");
        add(s, "0000fe03", "0000fe04", "0000fe05", "0000fe06", "0000fe07");
        if (type.equals("wGravity")) add(s, "0000fff7");
        services.add(s);
        for (BluetoothGattCharacteristic c : chars) c.setValue(new byte[] {0});
        chars.get(offset + 7).setValue("1.0.0");
        chars.get(offset + STATUS).addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        chars.get(offset + PUBLIC_KEYS).setValue(new byte[16]);
        chars.get(offset + HASH).setValue(new byte[32]);
        chars.get(offset + 13).setValue(new byte[] {0, 0});
        chars.get(offset + 15).setValue(relay.clone());
        if (weo) {
            chars.get(offset + 16).setValue(type.equals("wDoorE") ? "E" : "O");
            chars.get(offset + 17).setValue(String.valueOf(coverage));
        }
        if (type.equals("wGravity")) {
            chars.get(offset + CONFIGURATION).setValue(new byte[] {1, 1, 0, 1, 10, 3, 0, 15, 'B'});
            chars.get(offset + OPEN_DOOR).addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        chars.get(offset + 18).setValue(new byte[] {0, 0});
        chars.get(offset + 20).setValue(new byte[] {0, 0x64});
        statusValue();
    }

    private void add(BluetoothGattService s, String... charUuids) {
        for (String c : charUuids) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            s.addCharacteristic(ch);
            chars.add(ch);
        }
    }

    private static UUID uuid(String head) {
        return UUID.fromString(head + "-0000-1000-8000-00805f9b34fb");
    }

    private void statusValue() {
        BluetoothGattCharacteristic status = chars.get(offset + STATUS);
        if (type.equals("wGravity")) {
            int code = doorState == OPEN ? 4 : doorState == CLOSED ? 1 : doorState == FORCED ? 3 : 9;
            status.setValue(new byte[] {(byte) code, (byte) battery, 0});
        } else {
            int flags = doorState == FORCED ? 0x0a : doorState;
            status.setValue(new byte[] {0, 0, (byte) flags});
        }
    }

    private void notifyStatus() {
        statusValue();
        BluetoothGatt g = gatt;
        if (notifying && g != null && app != null && shadowOf(g).isConnected()) {
            app.onCharacteristicChanged(g, chars.get(offset + STATUS));
        }
    }

    /** Passes the link's callbacks on to the app's; a device overrides the ones it answers. */
    static class Forwarding extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Forwarding(BluetoothGattCallback app) { this.app = app; }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    /** Runs r on its own thread after the given real time, as a radio answers a moment later. */
    static void later(long millis, Runnable r) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
            r.run();
        });
        t.setDaemon(true);
        t.start();
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!inRange) return;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        gatt = newGatt;
        notifying = false;
        chars.get(offset + LOCK_STATE).setValue(new byte[] {0}); // locked again on every new link
        sc = cc = "";                                            // with a new challenge
        for (BluetoothGattService s : services) shadow.addDiscoverableService(s);
        shadow.setGattCallback(new Forwarding(app) {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written(c);
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (d == chars.get(offset + STATUS).getDescriptor(CCCD)) {
                    // Any write to the status 2902 descriptor turns notifications on here, even
                    // the disable value 00 00, which a GATT server takes as a request to stop
                    // notifying; only a new link turns them off again.
                    notifying = true;
                    later(100, StandInDoor.this::notifyStatus);
                }
                app.onDescriptorWrite(g, d, status);
            }
        });
        // The link comes up a moment after the request, as a real device's does, unless the app
        // has closed it meanwhile.
        later(50, () -> {
            if (!shadow.isClosed()) shadow.notifyConnection(mac);
        });
    }

    private void written(BluetoothGattCharacteristic c) {
        int index = chars.indexOf(c) - offset;
        byte[] value = c.getValue();
        writes.add(index + "=" + hex(value));
        if (index == PUBLIC_KEYS) {
            sc = hex(value);
            byte[] ccBytes = new byte[16];
            new SecureRandom().nextBytes(ccBytes);
            cc = hex(ccBytes);
            c.setValue(ccBytes);
            chars.get(offset + HASH).setValue(BackendStub.fromHex(BackendStub.hmac(sc + cc, secret1)));
            chars.get(offset + LOCK_STATE).setValue(new byte[] {0});
        } else if (index == HASH) {
            boolean ok = !sc.isEmpty() && hex(value).equals(BackendStub.hmac(cc + sc, secret2));
            chars.get(offset + LOCK_STATE).setValue(new byte[] {(byte) (ok ? 1 : 0)});
        } else if (index == 17 && weo && "RD".equals(c.getStringValue(0))) {
            later(500, () -> c.setValue(String.valueOf(coverage)));
        } else if (index == OPEN_DOOR) {
            if (!unlocked() || value.length != 1) return;
            int action = value[0];
            int result = motorResult >= 0 ? motorResult : action;
            later(300, () -> {
                if (action == 2) doorState = OPEN;
                else if (action == 1) doorState = CLOSED;
                c.setValue(new byte[] {(byte) result});
                notifyStatus();
            });
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
