/*
 * Robolectric tests of the knob link, each opened through DoorConnectionDialog against a
 * StandInKnob and the back-end stub. @Before stores a login token, turns Bluetooth on and
 * registers the BluetoothLeService binder, so that the app's bindService receives it, then builds
 * MapAccess. knobFor advertises a knob whose address ends in the product id. openDialog fetches
 * the access list, finds that product, builds the dialog and calls setAsset, and then the link
 * starts. Assertions read the messages and commands the knob received, product.utopicSettings and
 * the stub's log and stored configuration. @After disconnects the shared DataCommunicationManager
 * singleton, so each test starts unlinked.
 */
package com.alvitia.rentaren.utopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.AssetAccesses_api;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.stub.StandInKnob;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.utopic.Communication.BluetoothLeService;
import com.alvitia.rentaren.utopic.Communication.DataCommunicationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The knob (wKnob) jobs, each run from DoorConnectionDialog as the access list opens it, on the
 * stand-in knob: first contact, the stored key, the dialog's buttons and the knob settings.
 */
public class KnobConnectionTest extends AppHostTest {
    private static final String KEY = "0123456789ABCDEF";
    /**
     * Products 30 and 32 hold the key and the phone id 02:00:00:00:00:01 (32 for the settings
     * test, which changes them); product 31 has never met the phone.
     */
    private static final int PAIRED = 30, NEW = 31, SETTINGS = 32;

    private final Application app = ApplicationProvider.getApplicationContext();
    private MapAccess activity;
    /**
     * Set by openDialog, together with product, which is the same Product object that the dialog
     * updates.
     */
    private DoorConnectionDialog dialog;
    private Product product;
    private StandInKnob knob;

    @Before
    public void phone() {
        storeToken("ana.garcia@rentaren.example");
        // The host's part: a phone with Bluetooth LE on, location on and granted, and the system
        // binding the app's BluetoothLeService.
        bluetoothOn();
        // setupService creates the service; registering its binder makes the app's bind to this
        // component return it.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(MapAccess.class).setup().get();
    }

    @After
    public void hangUp() {
        DataCommunicationManager.GetInstance().Disconnect();
        // The condition never holds, so the call only waits out its time and lets pending link
        // work settle.
        run(500, () -> false);
    }

    @Test
    public void firstContactStoresTheKeyAndRepeatsOpenUntilTheKnobConfirms() {
        open(NEW);

        // The first contact passes only when the key has been stored and an open command, starting
        // "4 ", has reached the knob.
        assertTrue(run(15000, () -> !product.utopicSettings.deviceKey.isEmpty()
                && knob.commands().stream().anyMatch(c -> c.startsWith("4 "))));
        // The first message is "!", the key request, because product 31 has no key yet.
        assertEquals("!", knob.received().get(0));
        assertEquals(KEY, new String(com.google.api.client.util.Base64.decodeBase64(product.utopicSettings.deviceKey)));
        // The new key is also saved in the product's configuration on the back end.
        assertTrue(run(5000, () -> backend.configuration(NEW).contains(product.utopicSettings.deviceKey)));
        // Confirmed: the OPEN is no longer repeated.
        run(1000, () -> false);
        // Counts the opens, waits 4.5 seconds and counts again; an equal count shows the open is
        // no longer repeated.
        int opens = opens();
        run(4500, () -> false);
        assertEquals(opens, opens());
        assertTrue(DataCommunicationManager.GetInstance().isConnected());
    }

    @Test
    public void storedKeySendsTimeAndInformationThenShowsBatteryAndState() {
        open(PAIRED);

        TextView action = dialog.findViewById(R.id.actionTV);
        // The action text reaching the closed-door string shows that the knob's state was read
        // back.
        assertTrue(run(8000, () -> activity.getString(R.string.doorclose).equals(action.getText().toString())));
        List<String> received = knob.received();
        // With a stored key, the first message is the time message and the first command starts
        // with "14".
        assertTrue(received.get(0).startsWith("<T:"));
        assertTrue(knob.commands().get(0).startsWith("14 "));
        assertTrue(run(3000, () -> logged("products/set-battery") && logged("registries/new")));
        // The stored key means that no key request is sent.
        assertFalse(received.contains("!"));
    }

    @Test
    public void buttonsOpenCloseAndCalibrateTheKnob() {
        connectPaired();

        dialog.findViewById(R.id.buttonabrir).performClick();
        assertTrue(run(5000, () -> knob.state().equals("OPR")));
        TextView action = dialog.findViewById(R.id.actionTV);
        // The result is not asserted, so this only waits up to 500 ms for the text before the
        // strict check below.
        run(500, () -> activity.getString(R.string.dooropen).equals(action.getText().toString()));
        assertEquals(activity.getString(R.string.dooropen), action.getText().toString());

        dialog.findViewById(R.id.buttoncerrar).performClick();
        assertTrue(run(5000, () -> knob.state().equals("CLR")));

        dialog.findViewById(R.id.buttonconfigknob).performClick();
        // configDialog is a static field that the config button fills.
        DoorConnectionDialog.configDialog.findViewById(R.id.calibrateBtn).performClick();
        assertTrue(run(5000, () -> knob.commands().stream().anyMatch(c -> c.startsWith("8 "))));
        // Command codes in order: 14 on connecting, then 4 for open, 1 for close and 8 for
        // calibrate.
        assertEquals(List.of("14", "4", "1", "8"), buttons());
    }

    @Test
    public void knobSettingsAreSavedAndSentWithTheNextCommands() {
        open(SETTINGS);
        // Waits until the connect command is done before the settings change.
        assertTrue(run(8000, () -> knob.commands().size() == 1));

        dialog.findViewById(R.id.buttonconfigknob).performClick();
        ((Switch) DoorConnectionDialog.configDialog.findViewById(R.id.leftMode)).setChecked(true);
        ((Switch) DoorConnectionDialog.configDialog.findViewById(R.id.lockOneRound)).setChecked(true);
        DoorConnectionDialog.configDialog.findViewById(R.id.buttonOK_WG).performClick();
        // Pressing OK saves both switches into the product's configuration on the back end.
        assertTrue(run(3000, () -> backend.configuration(SETTINGS).contains("\"isMotorwayCCW\":true")
                && backend.configuration(SETTINGS).contains("\"lockOneRound\":true")));

        dialog.findViewById(R.id.buttoncerrar).performClick();
        // With lockOneRound set, close ends in a different knob state and its command code is 2,
        // not 1.
        assertTrue(run(5000, () -> knob.state().equals("C1R")));
        // The settings nibble of the command now has the left (CCW) bit.
        String last = knob.commands().get(knob.commands().size() - 1);
        assertEquals("2", last.split(" ")[0]);
        // The third field, read as hex, is 0xe once left mode is on.
        assertEquals(0xe, Integer.parseInt(last.split(" ")[2], 16));
    }

    @Test
    public void wrongCounterIsAnsweredWithTheKnobsAndTheCommandSentAgain() {
        // The knob has seen counter 0x200 from this phone, above the one the app holds.
        knobFor(PAIRED).knows(1, 0x200);
        openDialog(PAIRED);

        assertTrue(run(8000, () -> knob.commands().size() == 1));
        // 513 is 0x201, one above the knob's 0x200: the command was sent again with a counter the
        // knob accepts.
        assertEquals("14 513 c", knob.commands().get(0));
        // After that send, the app holds 0x202.
        assertEquals(0x202, product.utopicSettings.counter);
    }

    @Test
    public void unansweredKeyRequestsEndTheLinkAfterTheRetries() {
        // The knob ignores key requests, so the app keeps retrying.
        knobFor(NEW).answerKeyRequests(false);
        openDialog(NEW);
        assertTrue(run(5000, () -> knob.received().contains("!")));

        // Eight retries two seconds apart.
        for (int i = 0; i < 20 && DataCommunicationManager.GetInstance().isConnected(); i++) {
            // Each pass moves the main looper clock on one second; 20 passes cover the eight
            // retries two seconds apart (16 seconds).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            run(100, () -> false);
        }
        assertFalse(DataCommunicationManager.GetInstance().isConnected());
        // No key is stored when every request goes unanswered.
        assertTrue(product.utopicSettings.deviceKey.isEmpty());
        assertTrue(run(3000, () -> !dialog.isShowing()));
    }

    @Test
    public void keyRequestsEndWhenTheLinkDrops() {
        knobFor(NEW).answerKeyRequests(false);
        openDialog(NEW);
        assertTrue(run(5000, () -> knob.received().contains("!")));
        // The link drops while key requests are still pending.
        knob.goAway();
        assertTrue(run(3000, () -> !dialog.isShowing()));

        // The next knob, paired, is neither asked for its key nor dropped when the retries would end.
        connectPaired();
        // 20 simulated seconds, which is past the point where the dropped knob's retries would
        // have ended.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            run(100, () -> false);
        }
        assertFalse(knob.received().contains("!"));
        assertTrue(DataCommunicationManager.GetInstance().isConnected());
    }

    @Test
    public void knobGoingAwayClosesTheDialog() {
        connectPaired();

        // Counts configuration saves before the link drops, so that a new save can be detected.
        long sent = configurationsSent();
        knob.goAway();

        assertTrue(run(3000, () -> !dialog.isShowing()));
        // The dialog closes and the link is down after the knob leaves.
        assertFalse(DataCommunicationManager.GetInstance().isConnected());
        // The settings, with the counter, are saved when the link ends.
        assertTrue(run(3000, () -> configurationsSent() > sent));
    }

    // ------------------------------------------------------------------------------------ helpers

    private void connectPaired() {
        open(PAIRED);
        assertTrue(run(8000, () -> knob.commands().size() == 1));
    }

    private void open(int productId) {
        // The knob has seen counter 4 from the phone, which is the normal starting point for these
        // tests.
        knobFor(productId).knows(1, 4);
        openDialog(productId);
    }

    private StandInKnob knobFor(int productId) {
        // The knob's address ends in the product id as written in decimal, for example 30 gives
        // C4:4F:33:10:00:30.
        knob = new StandInKnob("C4:4F:33:10:00:" + productId, KEY);
        knob.advertise();
        return knob;
    }

    /** Opens the dialog as the access list does: the asset from accesses/list, then setAsset. */
    private void openDialog(int productId) {
        JSONObject[] result = new JSONObject[1];
        // The device's ANDROID_ID is the first parameter of the access-list request.
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        new WebApiCall(activity, (code, json) -> result[0] = json).apiCall(5, new String[] {deviceId, "false", "false"});
        assertTrue(runUntil(() -> result[0] != null));
        // The product's index within its asset is what setAsset takes.
        for (Asset asset : new AssetAccesses_api(result[0]).assets) {
            for (int i = 0; i < asset.products.size(); i++) {
                if (asset.products.get(i).id == productId) {
                    dialog = new DoorConnectionDialog(activity);
                    dialog.setAsset(activity, asset, i);
                    product = asset.products.get(i);
                    return;
                }
            }
        }
        // Fails the test if the stub's access list lacks the product.
        throw new AssertionError("product " + productId + " not in the access list");
    }

    private int opens() {
        // Counts open commands, which start with "4 ".
        return (int) knob.commands().stream().filter(c -> c.startsWith("4 ")).count();
    }

    private List<String> buttons() {
        // The first space-separated field of each command is its code.
        return knob.commands().stream().map(c -> c.split(" ")[0]).collect(Collectors.toList());
    }

    private static long configurationsSent() {
        // Counts successful configuration saves in the stub's log.
        return backend.log().stream().filter(l -> l.contains("products/configuration -> 200")).count();
    }

    private static boolean logged(String path) {
        // True once the path appears in the stub's log with status 200.
        return backend.log().stream().anyMatch(l -> l.contains(path + " -> 200"));
    }
}
