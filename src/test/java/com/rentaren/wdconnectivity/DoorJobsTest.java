package com.rentaren.wdconnectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.alvitia.rentaren.stub.StandInDoor;
import com.alvitia.rentaren.stub.StandInKnob;
import com.rentaren.common.util.Event;
import com.rentaren.common.vo.models.WDProduct;
import com.rentaren.common.vo.models.WMotConfiguration;
import com.rentaren.wdconnectivity.vo.BleDevice;
import com.rentaren.wdnetwork.vo.Resource;
import com.rentaren.wdnetwork.vo.Status;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The door jobs of BluetoothDiscoveryViewModel on the stand-in door: connect and unlock (server
 * challenge, own secrets), the refusals, open/close/stop, door state, configuration, advertising.
 */
public class DoorJobsTest extends WdHost {

    @Test
    public void unlocksWithTheServerChallengeThenOpensClosesAndStops() {
        phone(LUIS);
        StandInDoor door = door(7);

        assertEquals(Boolean.TRUE, connect(product(7, false)));
        assertTrue(run(1000, () -> Boolean.TRUE.equals(viewModel.isConnected().getValue())));
        assertTrue(door.unlocked());
        assertTrue(backend.log().contains("Challenge answered for product 7 and " + LUIS));

        viewModel.open();
        assertTrue(run(3000, () -> door.doorState() == StandInDoor.OPEN));
        viewModel.close();
        assertTrue(run(3000, () -> door.doorState() == StandInDoor.CLOSED));
        viewModel.stop();
        assertTrue(run(3000, () -> door.writes().contains("9=04")));
        assertEquals(List.of("9=02", "9=01", "9=04"), door.writes().subList(2, 5));
    }

    @Test
    public void scanReportsEachAdvertisingProductItIsGiven() {
        phone(LUIS);
        run(100, () -> false); // the service is bound
        StandInDoor door = door(7); // in range before the scan starts
        List<Event<BluetoothDevice>> near = values(viewModel.initScan(new ArrayList<>(List.of(product(7, false), product(4, false)))));
        // Two more doors come into range during the scan; one of them is not among the products given.
        StandInDoor other = door(4);
        door(1);

        assertTrue(run(3000, () -> near.size() == 2));
        assertEquals(Set.of(door.mac, other.mac), near.stream().map(e -> e.peekContent().getAddress()).collect(Collectors.toSet()));
    }

    @Test
    public void unlocksWithTheProductsOwnSecretsWithoutTheServer() {
        phone(LUIS);
        StandInDoor door = door(7);
        int mark = backend.log().size();

        assertEquals(Boolean.TRUE, connect(product(7, true)));
        assertTrue(door.unlocked());
        assertFalse(loggedSince(mark, "challenge/"));
    }

    @Test
    public void aSecondDoorTakenAfterAnUnlockGetsAChallengeOfItsOwn() {
        phone(LUIS);
        door(7);
        StandInDoor second = door(4);
        assertEquals(Boolean.TRUE, connect(product(7, true)));

        // The next door, with its own secrets too, while the first one's session is still up.
        assertEquals(Boolean.TRUE, connect(product(4, true)));
        assertTrue(second.unlocked());
    }

    @Test
    public void refusalsLeaveTheDoorLockedAndTheLinkDown() {
        phone(LUIS);
        WDProduct product = product(7, true);
        // A door whose secrets are not the product's: its cr does not check, locally or on the server.
        StandInDoor door = new StandInDoor(product.getMac(), "wOku", "00112233445566778899aabbccddeeff", "00");
        door.advertise();

        // Wrong cr, checked with the product's own secrets: no sr is written.
        assertEquals(Boolean.FALSE, connect(product));
        assertTrue(linkClosed(door.mac));
        assertTrue(run(5000, () -> Boolean.FALSE.equals(viewModel.isConnected().getValue())));
        assertFalse(door.unlocked());
        assertEquals(1, door.writes().size());

        // The server refuses the challenge.
        run(500, () -> false);
        int mark = backend.log().size();
        assertEquals(Boolean.FALSE, connect(product(7, false)));
        assertTrue(linkClosed(door.mac));
        assertTrue(loggedSince(mark, "challenge/check-client"));
        assertFalse(door.unlocked());
        assertEquals(2, door.writes().size());
    }

    @Test
    public void aDeviceWithoutTheServiceIsNotUnlocked() {
        phone(LUIS);
        WDProduct product = product(7, false);
        StandInKnob knob = new StandInKnob(product.getMac(), "0123456789ABCDEF");
        knob.advertise();
        int mark = backend.log().size();

        assertEquals(null, connect(product, 3000));
        assertTrue(linkClosed(product.getMac()));
        assertTrue(knob.received().isEmpty());
        assertFalse(loggedSince(mark, "challenge/"));
    }

    @Test
    public void readsTheDoorStateAndItsChanges() {
        phone(LUIS);
        StandInDoor door = door(7);
        assertEquals(Boolean.TRUE, connect(product(7, false)));
        List<Integer> states = values(viewModel.doorState());
        List<Integer> changes = values(viewModel.doorStateChanged());

        assertTrue(run(3000, () -> states.contains(BleDevice.DOOR_STATE_CLOSE)));
        door.setDoor(StandInDoor.OPEN);
        assertTrue(run(3000, () -> states.contains(BleDevice.DOOR_STATE_OPEN)));
        door.setDoor(StandInDoor.FORCED);
        assertTrue(run(3000, () -> changes.contains(BleDevice.DOOR_STATE_FORCED)));
        assertEquals(BleDevice.DOOR_STATE_OPEN, (int) changes.get(changes.size() - 2));
    }

    @Test
    public void updatesAWMotConfigurationOnTheDoorAndTheServer() {
        phone(ANA);
        StandInDoor door = door(1).setRelay(0, 5);
        assertEquals(Boolean.TRUE, connect(product(1, false)));

        WMotConfiguration update = new WMotConfiguration();
        update.setRelays(2);
        update.getSeconds().set(0, 7);
        List<Resource<Boolean>> results = values(viewModel.updateConfiguration(update));

        assertTrue(run(5000, () -> results.stream().anyMatch(r -> r.getStatus() == Status.SUCCESS)));
        assertEquals("020701", door.value(15));
        assertTrue(run(3000, () -> backend.configuration(1).contains("\"relays\":2")));
        // The session ends with the update.
        assertTrue(linkClosed(door.mac));
    }

    @Test
    public void setsTheAdvertisingInterval() {
        phone(LUIS);
        StandInDoor door = door(7);
        assertEquals(Boolean.TRUE, connect(product(7, false)));

        List<Resource<Boolean>> results = values(viewModel.setAdvertising(500));

        assertTrue(run(3000, () -> results.stream().anyMatch(r -> r.getStatus() == Status.SUCCESS)));
        assertEquals("01f4", door.value(20));
    }

    @Test
    public void aWGravityReportsItsStateAndBatteryAndItsModulesIccid() {
        phone(ANA);
        door(2).setBattery(42).setModule("89340112345678901234");
        assertEquals(Boolean.TRUE, connect(product(2, true)));

        List<Integer> states = values(viewModel.doorState());
        List<Integer> battery = values(viewModel.battery());
        List<Resource<Integer>> module = values(viewModel.checkModuleType());
        List<Event<String>> iccid = values(viewModel.readIccid());

        assertTrue(run(3000, () -> !module.isEmpty() && !iccid.isEmpty() && battery.contains(42)));
        assertEquals(List.of(BleDevice.DOOR_STATE_CLOSE), states);
        assertEquals(1, (int) module.get(0).getData());
        assertEquals("89340112345678901234", iccid.get(0).peekContent());
    }
}
