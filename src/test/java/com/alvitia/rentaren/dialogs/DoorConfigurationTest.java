package com.alvitia.rentaren.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.bluetooth.GattDefs;
import com.alvitia.rentaren.stub.StandInDoor;

import org.junit.Test;

/** Configuring door products from the door dialog, on the stand-in door and the back-end stand-in. */
public class DoorConfigurationTest extends DoorHost {

    @Test
    public void writesAndSendsAWMot2Configuration() throws Exception {
        onMainScreen(LUIS);
        StandInDoor door = door(4, false);
        door.advertise();
        openDialog(door);
        assertTrue(runUntil(door::unlocked));

        dialog.findViewById(R.id.buttonconfigwmot2).performClick();
        runUntil(() -> DoorConnectionDialog.configDialog != null && DoorConnectionDialog.configDialog.isShowing());
        ((SeekBar) DoorConnectionDialog.configDialog.findViewById(R.id.relay1Seconds)).setProgress(7);
        DoorConnectionDialog.configDialog.findViewById(R.id.buttonOK).performClick();

        assertTrue(runUntil(() -> door.writes().stream().anyMatch(w -> w.startsWith(GattDefs.IC_MINOR_CHAR + "="))
                && logged("POST /api/products/configuration -> 200")));
        assertEquals("070001000a0300010bb80105dc0000", door.value(GattDefs.IC_MINOR_CHAR));
    }
}
