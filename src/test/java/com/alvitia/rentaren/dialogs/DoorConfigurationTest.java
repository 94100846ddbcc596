/*
 * Drives the door dialog's configuration screens end to end against the seeded back end and a
 * StandInDoor built by DoorHost.door. Each test logs a user in, advertises the door, and opens the
 * dialog either as the asset list does (openDialog) or as an installer (openAsInstaller). It then
 * clicks buttons and polls with runUntil until the door's recorded GATT writes, the characteristic
 * values and the back end's request log show the effect. Steps share state through static fields
 * such as DoorConnectionDialog.configDialog and ConnectionDoor.isConnected, so every click waits
 * for the previous step to finish.
 */
package com.alvitia.rentaren.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.bluetooth.ConnectionDoor;
import com.alvitia.rentaren.bluetooth.GattDefs;
import com.alvitia.rentaren.stub.StandInDoor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Configuring door products from the door dialog, on the stand-in door and the back-end stand-in. */
public class DoorConfigurationTest extends DoorHost {
    /**
     * Seeded product ids. Only the production test uses the second one, so the type change it
     * makes never reaches the tests that expect ECO to read as wDoor-Eco.
     */
    private static final int ECO = 90, ECO_FOR_PRODUCTION = 91; // the second one's type gets changed

    @Test
    public void writesAndSendsAWMot2ConfigurationAndShowsItAgain() throws Exception {
        onMainScreen(LUIS);
        StandInDoor door = door(4, false);
        door.advertise();
        openDialog(door);
        // Configuration buttons refuse a door that is not connected (see
        // toolsRefuseADoorThatIsNotConnected), so nothing is clicked until the door reports
        // unlocked.
        assertTrue(runUntil(door::unlocked));

        dialog.findViewById(R.id.buttonconfigwmot2).performClick();
        // The result is not asserted here; if the config dialog never shows, the next line fails
        // on the null or on the wrong dialog.
        runUntil(() -> DoorConnectionDialog.configDialog != null && DoorConnectionDialog.configDialog.isShowing());
        ((SeekBar) DoorConnectionDialog.configDialog.findViewById(R.id.relay1Seconds)).setProgress(7);
        DoorConnectionDialog.configDialog.findViewById(R.id.buttonOK).performClick();

        // The GATT write and the back-end POST are polled in one condition, so the test assumes
        // neither order between them.
        assertTrue(runUntil(() -> door.writes().stream().anyMatch(w -> w.startsWith(GattDefs.IC_MINOR_CHAR + "="))
                && logged("POST /api/products/configuration -> 200")));
        // The stored characteristic value is compared as a whole hex string, so any change to the
        // encoded wMot2 layout fails here, not just a change to the relay time.
        assertEquals("070001000a0300010bb80105dc0000", door.value(GattDefs.IC_MINOR_CHAR));

        // A new session shows what was stored, not the defaults (3 s).
        dialog.findViewById(R.id.closeBtn).performClick();
        // Both flags are static and are read by the next session, so the old connection must be
        // fully torn down before openDialog builds a new dialog.
        assertTrue(runUntil(() -> !ConnectionDoor.isConnected && !ConnectionDoor.fromUser));
        openDialog(door);
        assertTrue(runUntil(() -> door.unlocked() && door.notifying()));
        dialog.findViewById(R.id.buttonconfigwmot2).performClick();
        runUntil(() -> DoorConnectionDialog.configDialog.isShowing());
        // A progress of 7, not the default, shows the second session read back what the first one
        // wrote.
        assertEquals(7, ((SeekBar) DoorConnectionDialog.configDialog.findViewById(R.id.relay1Seconds)).getProgress());
    }

    @Test
    public void writesTheWMotRelayModeAndTimeAndSendsThem() throws Exception {
        onMainScreen(LUIS);
        // setRelay(1, 40) seeds the door's relay mode and seconds, which the dialog must read and
        // show below.
        StandInDoor door = door(1, false).setRelay(1, 40);
        door.advertise();
        openAsInstaller(door);
        assertTrue(runUntil(door::notifying)); // the relay is read before notifications are enabled

        dialog.findViewById(R.id.buttonconfig).performClick();
        Dialog config = DoorConnectionDialog.configDialog;
        Spinner mode = config.findViewById(R.id.spinnerMode);
        EditText seconds = config.findViewById(R.id.editText);
        // Position 1 and "40" mirror setRelay(1, 40), which shows the dialog filled its fields
        // from the door and not from defaults.
        assertEquals(1, mode.getSelectedItemPosition());
        assertEquals("40", seconds.getText().toString());

        // More than two bytes of seconds, or none, is refused and the dialog stays.
        seconds.setText("70000");
        // The first refusal is checked with showedToast, which matches any toast so far. The
        // second is checked against the latest toast, so the empty field must raise its own toast.
        config.findViewById(R.id.buttonOK_WG).performClick();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.wrongseconds)));
        seconds.setText("");
        config.findViewById(R.id.buttonOK_WG).performClick();
        assertEquals(main.getString(R.string.wrongseconds), ShadowToast.getTextOfLatestToast());
        assertTrue(config.isShowing());

        mode.setSelection(0);
        seconds.setText("90");
        config.findViewById(R.id.buttonOK_WG).performClick();
        assertTrue(runUntil(() -> logged("POST /api/installer/relay-config -> 200")));
        // The relay characteristic holds the written mode and time. The server copy is checked
        // next from backend.configuration for the same product id.
        assertEquals("00005a", door.value(GattDefs.GC_RELAY_CHAR));
        JsonObject stored = JsonParser.parseString(backend.configuration(1)).getAsJsonObject();
        assertEquals(90, stored.getAsJsonArray("seconds").get(0).getAsInt());
        assertEquals(2, stored.get("relays").getAsInt()); // the first mode is 2 for the server
    }

    @Test
    public void showsAndWritesTheWDoorEButtonPeriod() throws Exception {
        onMainScreen(LUIS);
        // setButtonPeriod(180) is the value the dialog must turn into spinner positions.
        StandInDoor door = door(ECO, true).setButtonPeriod(180);
        door.advertise();
        openAsInstaller(door);
        assertTrue(runUntil(() -> prodType().equals("wDoor-Eco"))); // read after the button period

        dialog.findViewById(R.id.buttonconfigeco).performClick();
        Dialog config = DoorConnectionDialog.configDialog;
        Spinner state = config.findViewById(R.id.spinnerButtonstate);
        Spinner time = config.findViewById(R.id.spinnerButtontime);
        // With a period of 180, the dialog selects state item 2 and time item 4 and makes the time
        // row visible.
        assertEquals(2, state.getSelectedItemPosition());
        assertEquals(4, time.getSelectedItemPosition());
        assertEquals(View.VISIBLE, config.findViewById(R.id.ButtontimeLL).getVisibility());

        time.setSelection(6);
        config.findViewById(R.id.buttonOK_WG).performClick();
        // The test polls the characteristic's final value, not the write list, so only the stored
        // result counts.
        assertTrue(runUntil(() -> door.value(GattDefs.GC_BUTTONPER_CHAR).equals("01e0")));
    }

    @Test
    public void productionToolsReadCoverageTestRemoteOpeningAndSetTheType() throws Exception {
        onMainScreen(LUIS);
        // A coverage of 5 is what the door reports after the measurement. Below, the result
        // dialog's message must end with R.string.bad.
        StandInDoor door = door(ECO_FOR_PRODUCTION, true).setCoverage(5);
        door.advertise();
        openAsInstaller(door);
        // buttonsLine3 holds the production tools. It is visible for LUIS, while for TESTER it
        // stays GONE (noProductionToolsWithoutThePermission).
        assertTrue(runUntil(() -> dialog.findViewById(R.id.buttonsLine3).getVisibility() == View.VISIBLE));

        // The door measures for a while: the app reads the value back 20 s (real time) after "RD".
        dialog.findViewById(R.id.buttonreportrssi).performClick();
        assertTrue(runUntil(() -> door.writes().contains("17=5244")));
        // Each runUntil call has its own time limit, and the app reads back only 20 s after the
        // write, so a second call extends the wait when the first runs out.
        assertTrue(runUntil(() -> logged("POST /api/installer/coverage -> 200"))
                || runUntil(() -> logged("POST /api/installer/coverage -> 200")));
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                        .endsWith(main.getString(R.string.bad))));
        ShadowDialog.getLatestDialog().dismiss();

        dialog.findViewById(R.id.buttontestopen).performClick();
        // The remote-opening test ends with the app dropping the connection, which is why the door
        // is reopened below.
        assertTrue(runUntil(() -> logged("POST /api/products/init-remote -> 200") && !ConnectionDoor.isConnected));

        openAsInstaller(door);
        assertTrue(runUntil(() -> prodType().equals("wDoor-Eco") && ConnectionDoor.isConnected));
        dialog.findViewById(R.id.buttonconfigprodtype).performClick();
        Dialog config = DoorConnectionDialog.configDialog;
        Spinner type = config.findViewById(R.id.spinnerProdType);
        // Position 1 is the type the door reports as wDoor-Eco. Picking 0 writes a new type byte,
        // and the back end's products/get then gives "wOku".
        assertEquals(1, type.getSelectedItemPosition());
        type.setSelection(0);
        config.findViewById(R.id.buttonOK_PT).performClick();
        assertTrue(runUntil(() -> logged("POST /api/products/set-type -> 200")));
        assertEquals("4f", door.value(GattDefs.GC_PRODTYOPE_CHAR));
        JsonObject body = new JsonObject();
        body.addProperty("mac", door.mac);
        assertEquals("wOku", post("products/get", body).getAsJsonObject("product").getAsJsonObject("product_type").get("key").getAsString());
    }

    @Test
    public void noProductionToolsWithoutThePermission() throws Exception {
        onMainScreen(TESTER);
        StandInDoor door = door(ECO, true);
        door.advertise();
        // The log index taken before opening limits the search to requests made by this dialog.
        int before = backend.log().size();
        openAsInstaller(door);
        assertTrue(runUntil(() -> backend.log().subList(before, backend.log().size()).stream()
                .anyMatch(l -> l.contains("POST /api/users/check_permissions -> 200"))));
        // The visibility checks run only once the product type is on screen, after the permission
        // reply has arrived.
        assertTrue(runUntil(() -> prodType().equals("wDoor-Eco")));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttonreportrssi).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonsLine3).getVisibility());
    }

    @Test
    public void coverageAndRemoteTestAreOnlyForWEODoors() throws Exception {
        onMainScreen(LUIS);
        StandInDoor weo = door(ECO, true);
        weo.advertise();
        openAsInstaller(weo);
        assertTrue(runUntil(() -> weo.unlocked() && weo.notifying()));
        dialog.findViewById(R.id.closeBtn).performClick();
        assertTrue(runUntil(() -> !ConnectionDoor.isConnected && !ConnectionDoor.fromUser));

        // The false flag builds the same seeded product, but here the coverage and remote-test
        // buttons must stay GONE.
        StandInDoor older = door(ECO, false); // the same product with a firmware before wEO
        older.advertise();
        openAsInstaller(older);
        assertTrue(runUntil(() -> older.unlocked() && older.notifying()));
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonreportrssi).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.buttontestopen).getVisibility());
    }

    @Test
    public void toolsRefuseADoorThatIsNotConnected() throws Exception {
        onMainScreen(LUIS);
        StandInDoor door = door(ECO, false); // never in range
        openAsInstaller(door);
        // The index is taken after opening, so only requests caused by the three clicks are
        // searched.
        int before = backend.log().size();
        dialog.findViewById(R.id.buttonconfigeco).performClick();
        dialog.findViewById(R.id.buttonreportrssi).performClick();
        dialog.findViewById(R.id.buttontestopen).performClick();

        // Each of the three tools must refuse on its own, with one toast per click and no write or
        // init-remote.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.noconnected)));
        assertTrue(door.writes().isEmpty());
        assertFalse(backend.log().subList(before, backend.log().size()).stream().anyMatch(l -> l.contains("init-remote")));
        // Dismissing here makes DoorHost.leaveDoor skip its close-and-wait for a disconnect, which
        // a door that never connected would not give.
        dialog.dismiss();
    }

    @Test
    public void theDfuButtonPutsAWGravityInDfuMode() throws Exception {
        onMainScreen(TESTER);
        StandInDoor door = door(2, false);
        door.advertise();
        openDialog(door);
        // isShown also requires every ancestor to be visible, not only the DFU button itself.
        assertTrue(runUntil(() -> door.unlocked() && dialog.findViewById(R.id.buttonDFU).isShown()));

        dialog.findViewById(R.id.buttonDFU).performClick();
        assertTrue(runUntil(() -> door.writes().contains(GattDefs.GC_BUTTONPER_CHAR + "=01")));
    }

    /**
     * Reads the product type label the dialog fills from the door.
     */
    private String prodType() {
        return ((TextView) dialog.findViewById(R.id.prodtypeTV)).getText().toString();
    }
}
