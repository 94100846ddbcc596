package com.rentaren.wdconnectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvitia.rentaren.stub.StandInKnob;
import com.google.api.client.util.Base64;
import com.rentaren.common.vo.models.WDProduct;
import com.rentaren.common.vo.models.WKnobConfiguration;
import com.rentaren.wdconnectivity.vo.BleDevice;

import org.junit.Test;

import java.util.List;

/** The knob's messages (WKnobMessageAdapter) through BluetoothDiscoveryViewModel, on the stand-in knob. */
public class KnobJobsTest extends WdHost {
    private static final String KEY = "0123456789ABCDEF";

    @Test
    public void pairedKnobGetsTimeAndInformationThenOpensAndCloses() {
        phone(ANA);
        StandInKnob knob = new StandInKnob(product(30, false).getMac(), KEY).knows(1, 4).setBattery(64);
        knob.advertise();

        assertEquals(Boolean.TRUE, connect(product(30, false)));
        assertTrue(knob.received().get(0).startsWith("<T:"));
        assertEquals("14 6 c", knob.commands().get(0));
        List<Integer> battery = values(viewModel.battery());
        List<Integer> states = values(viewModel.doorState());
        assertTrue(run(2000, () -> battery.contains(64) && states.contains(BleDevice.DOOR_STATE_CLOSE)));

        viewModel.open();
        assertTrue(run(3000, () -> states.contains(BleDevice.DOOR_STATE_OPEN)));
        assertEquals("OPR", knob.state());
        viewModel.close();
        assertTrue(run(3000, () -> knob.state().equals("CLR") && states.get(states.size() - 1) == BleDevice.DOOR_STATE_CLOSE));
        assertEquals("1 8 c", knob.commands().get(2));
    }

    @Test
    public void firstContactTakesTheKnobsKeyAndConfirmsItWithAnOpen() {
        phone(ANA);
        WDProduct product = product(31, false);
        StandInKnob knob = new StandInKnob(product.getMac(), KEY);
        knob.advertise();

        assertEquals(Boolean.TRUE, connect(product));
        assertEquals("!", knob.received().get(0));
        assertTrue(knob.commands().get(0).startsWith("4 "));
        String stored = ((WKnobConfiguration) product.getDeviceInfo().getConfiguration()).getDeviceKey();
        assertEquals(KEY, new String(Base64.decodeBase64(stored)));
        assertTrue(run(3000, () -> backend.configuration(31).contains(stored)));
    }
}
