/*
 * Covers opening doors from the door dialog against the seeded back end and a StandInDoor:
 * challenge and offline unlocking, relay commands, door-state notifications, the nearest-door
 * fallback after a connect timeout, refusals, and permission requests. Each test logs in through
 * DoorHost, usually advertises a door, and opens the dialog. It then polls with runUntil on the
 * dialog's state text (state()), the door's recorded writes and the back end's log (logged()).
 */
package com.alvitia.rentaren.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.os.Looper;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.bluetooth.ConnectionDoor;
import com.alvitia.rentaren.stub.StandInDoor;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Opening doors from the door dialog, against the stand-in door and the back-end stand-in. */
public class DoorConnectionDialogTest extends DoorHost {

    @Test
    public void opensADoorWithTheServerChallenge() throws Exception {
        onMainScreen(LUIS);
        StandInDoor door = door(7, false);
        door.advertise();
        openDialog(door);

        // Unlocking alone is not enough: the state text must also read closed, which means the
        // first status has reached the dialog.
        assertTrue(runUntil(() -> door.unlocked() && state().equals(main.getString(R.string.doorclose))));
        assertTrue(logged("Challenge answered for product 7"));

        dialog.findViewById(R.id.buttonabrir).performClick();
        assertTrue(runUntil(() -> state().equals(main.getString(R.string.dooropen)) && logged("Registry opening for product 7")));
        assertEquals(StandInDoor.OPEN, door.doorState());
        // Besides the back-end record, the open command must be among the raw writes the door
        // received.
        assertTrue(door.writes().contains("9=02"));
    }

    @Test
    public void opensClosesAndStopsAMotorWithTwoRelays() throws Exception {
        onMainScreen(ANA);
        StandInDoor door = door(1, false).setRelay(0, 0);
        door.advertise();
        openDialog(door);
        // The stop button becomes visible only for this two-relay setup, so its visibility shows
        // the dialog has finished setting up.
        assertTrue(runUntil(() -> door.unlocked() && dialog.findViewById(R.id.buttonstop).getVisibility() == android.view.View.VISIBLE));

        // The asset's alarm is armed: the first open asks to disarm it, the next one opens.
        dialog.findViewById(R.id.buttonabrir).performClick();
        // The latest alert is the disarm question; the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> logged("Alarm 1 of asset 1 disarmed")));
        int[] idle = {0};
        // runUntil repeats the condition until it holds, so the counter turns it into a fixed wait
        // of 51 rounds; its result is ignored.
        runUntil(() -> ++idle[0] > 50); // the answer reaches the dialog's alarm
        dialog.findViewById(R.id.buttonabrir).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> logged("Registry opening for product 1")));
        dialog.findViewById(R.id.buttoncerrar).performClick();
        assertTrue(runUntil(() -> logged("Registry closing for product 1")));
        dialog.findViewById(R.id.buttonstop).performClick();
        assertTrue(runUntil(() -> door.writes().contains("9=04")));
        // The open and close commands only need to be present; their order is not checked.
        assertTrue(door.writes().containsAll(java.util.List.of("9=02", "9=01")));
    }

    @Test
    public void opensOfflineWithTheProductsTwoSecrets() throws Exception {
        onMainScreen(ANA);
        StandInDoor door = door(2, false);
        door.advertise();
        int before = backend.log().size();
        openDialog(door);

        assertTrue(runUntil(() -> door.unlocked() && state().equals(main.getString(R.string.doorclose))));
        // Only requests made after opening are searched; none may be a challenge request, so the
        // unlock used the product's own secrets.
        assertTrue(backend.log().subList(before, backend.log().size()).stream().noneMatch(l -> l.contains("challenge/")));
    }

    @Test
    public void aWrongResponseOfflineLeavesTheDoorLocked() throws Exception {
        onMainScreen(ANA);
        StandInDoor real = door(2, false);
        // Same MAC and type as product 2 but with other secrets, so the answer the app computes
        // cannot match what this door expects.
        StandInDoor door = new StandInDoor(real.mac, real.type, "00112233445566778899aabbccddeeff", "00");
        door.advertise();
        openDialog(door);

        // The write prefixed "10=" shows the app sent its answer. A write prefixed "11=" would
        // follow only on success, and the final check shows none came.
        assertTrue(runUntil(() -> door.writes().stream().anyMatch(w -> w.startsWith("10="))));
        // Its result is unchecked; the test just waits for the disconnect before asserting the
        // door stayed locked.
        runUntil(() -> false == ConnectionDoor.isConnected);
        assertFalse(door.unlocked());
        assertTrue(door.writes().stream().noneMatch(w -> w.startsWith("11=")));
    }

    @Test
    public void showsForcedBatteryAndTheOpenDoorWarning() throws Exception {
        onMainScreen(ANA);
        StandInDoor door = door(2, false).setBattery(42);
        door.advertise();
        openDialog(door);
        assertTrue(runUntil(() -> state().equals(main.getString(R.string.doorclose))));
        assertTrue(runUntil(() -> logged("Battery of product 2: 42")));

        // Changing the door's state on the StandInDoor drives a notification, which the app must
        // log as forced and show as indeterminate.
        door.setDoor(StandInDoor.FORCED);
        assertTrue(runUntil(() -> logged("Registry forced_door for product 2")));
        assertTrue(runUntil(() -> state().equals(main.getString(R.string.indetstate))));

        door.setDoor(StandInDoor.OPEN);
        assertTrue(runUntil(() -> state().equals(main.getString(R.string.dooropen))));
        dialog.findViewById(R.id.closeBtn).performClick();
        // Closing while the door reports open must raise the static open-door warning dialog and
        // not just close.
        assertTrue(runUntil(() -> ConnectionDoor.doorOpenDialog != null && ConnectionDoor.doorOpenDialog.isShowing()));
        assertNotNull(ConnectionDoor.doorOpenDialog.findViewById(R.id.infoAssetTV));
    }

    @Test
    public void reportsTheFirstOpeningOfADoorIndeterminateWhenConnecting() throws Exception {
        onMainScreen(LUIS);
        StandInDoor door = door(7, false);
        door.setDoor(StandInDoor.INDETERMINATE);
        door.advertise();
        openDialog(door);
        assertTrue(runUntil(() -> door.notifying() && state().equals(main.getString(R.string.indetstate))));
        int[] idle = {0};
        runUntil(() -> ++idle[0] > 10); // the motor state is read for the first status

        // The log is sliced from here, so only an opening record caused by the hand opening
        // counts.
        int before = backend.log().size();
        door.setDoor(StandInDoor.OPEN); // opened by hand
        assertTrue(runUntil(() -> backend.log().subList(before, backend.log().size()).stream()
                .anyMatch(l -> l.contains("Registry opening for product 7"))));
    }

    @Test
    public void findsTheNearestDoorAfterAConnectTimeout() throws Exception {
        onMainScreen(LUIS);
        StandInDoor away = door(1, false);
        StandInDoor near = door(7, false);
        // The away door is never advertised, so the connect attempt to its MAC cannot succeed.
        openDialog(away);

        // The 30 s run once the app searches and tries the door it was asked for, as on a phone;
        // the other door comes into range meanwhile.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // The timeout is started only after the scan is running and the GATT client targets the
        // away door's MAC.
        assertTrue(runUntil(() -> !shadowOf(scanner).getActiveScans().isEmpty() && ConnectionDoor.mBluetoothGatt != null
                && ConnectionDoor.mBluetoothGatt.getDevice().getAddress().equals(away.mac)));
        near.advertise();
        // idleFor moves the looper clock 31 s, past the 30 s connect timeout, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The products/get request and the shown alert together mean the app looked up the nearby
        // door and offers it.
        assertTrue(runUntil(() -> logged("/api/products/get") && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(runUntil(() -> near.unlocked() && state().equals(main.getString(R.string.doorclose))));
    }

    @Test
    public void refusesWithoutAccessAndWithALowBattery() throws Exception {
        onMainScreen(ANA);
        StandInDoor noAccess = door(5, false);
        noAccess.advertise();
        openDialog(noAccess);
        // Product 5 has no access for ANA. The dialog must toast, disconnect and close without
        // unlocking.
        assertTrue(runUntil(() -> ShadowToast.showedToast(main.getString(R.string.notaccesscloud))));
        assertTrue(runUntil(() -> !ConnectionDoor.isConnected && !dialog.isShowing()));
        assertFalse(noAccess.unlocked());

        // A battery of 6 must be refused with the low-battery toast before any unlock.
        StandInDoor lowBattery = door(3, false).setBattery(6);
        lowBattery.advertise();
        openDialog(lowBattery);
        assertTrue(runUntil(() -> ShadowToast.showedToast(main.getString(R.string.error_low_battery))));
        assertFalse(lowBattery.unlocked());
    }

    @Test
    public void asksForLocationPermissionAndForBluetooth() throws Exception {
        onMainScreen(ANA);
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        openDialog(door(2, false));
        // Request code 1 is the one the dialog uses when it asks for coarse location.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // The dialog is dismissed because the next openDialog replaces the field, and leaveDoor
        // closes only that one.
        dialog.dismiss();

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        openDialog(door(2, false));
        // With location granted and Bluetooth off, the dialog must start the system's
        // enable-Bluetooth request.
        Intent enable = nextStartedActivity(main);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
    }
}
