package com.alvitia.rentaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvitia.rentaren.adapters.AccessListViewAdapter;
import com.alvitia.rentaren.bluetooth.ConnectionDoor;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.dialogs.DoorHost;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.ProductByMac_api;
import com.alvitia.rentaren.stub.StandInDoor;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * The alarm of Portal Mayor 12 from the main screen's list: the door dialog its "Puerta garaje" row
 * opens, with the stand-in door in range (DoorHost, the door tests' host).
 */
public class MapAccessAlarmTest extends DoorHost {

    @Test
    public void theBellDisarmsTheAlarmOfTheConnectedDoor() throws Exception {
        ImageView bell = bellOfTheConnectedGarageDoor();

        // The bell asks first; only the positive button of that confirm dialog sends the disarm.
        bell.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(runUntil(() -> logged("Alarm 1 of asset 1 disarmed by ana.garcia@rentaren.example")));
        assertTrue(runUntil(() -> shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.alarm_bell_on));
    }

    @Test
    public void aDisarmPushedLaterShowsOnTheBell() throws Exception {
        ImageView bell = bellOfTheConnectedGarageDoor();

        // The disarm arrives through the main screen, not through the bell, which the test never
        // taps before this point. The idle lets the posted work redraw the bell.
        main.updateAssetAlarm(1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.drawable.alarm_bell_off, shadowOf(bell.getDrawable()).getCreatedFromResId());
        // A disarmed alarm asks nothing more.
        int shown = ShadowDialog.getShownDialogs().size();
        bell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aDisarmPushedLongAfterTheLastOneStillShowsWhenTheDoorIsOpenedAgain() throws Exception {
        onMainScreen(ANA);
        StandInDoor door = door(2, false);
        door.advertise();
        ListView list = MapAccessTest.shownList(main);
        // Puerta garaje's asset as the back end gives it, its alarm last disarmed two hours ago
        // (a disarm counts for one hour).
        JsonObject mac = new JsonObject();
        mac.addProperty("mac", door.mac);
        JSONObject reply = new JSONObject(post("products/get", mac).toString());
        // Setting disarmed_at two hours back, past the one hour a disarm counts for, leaves the
        // alarm armed. That is why the bell first shows alarm_bell_on.
        reply.getJSONObject("asset").getJSONArray("alarms").getJSONObject(0).put("disarmed", true).put("disarming", true)
                .put("disarmed_at", LocalDateTime.now().minusHours(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        Asset asset = new ProductByMac_api(reply).asset;
        // The list's door dialog, opened on the door as a row opens it.
        dialog = ((AccessListViewAdapter) list.getAdapter()).getConnectionDialog();
        dialog.setProfile(user);
        dialog.setAsset(main, asset, 0);
        // The bell is read only after the door is unlocked and the state reads doorclose, as in
        // bellOfTheConnectedGarageDoor.
        assertTrue(runUntil(() -> door.unlocked() && state().equals(main.getString(R.string.doorclose))));
        ImageView bell = dialog.findViewById(R.id.alarmBell);
        assertEquals(R.drawable.alarm_bell_on, shadowOf(bell.getDrawable()).getCreatedFromResId());

        // The pushed disarm is newer than the asset's disarmed_at. The reopen below must keep it
        // even though the same stale Asset is passed in again.
        main.updateAssetAlarm(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.alarm_bell_off, shadowOf(bell.getDrawable()).getCreatedFromResId());

        // Closed and opened again on the same asset of the list.
        dialog.findViewById(R.id.closeBtn).performClick();
        // The reopen waits until both static ConnectionDoor flags are cleared, so the second
        // setAsset starts from a disconnected door and not from the old connection.
        assertTrue(runUntil(() -> !ConnectionDoor.isConnected && !ConnectionDoor.fromUser));
        dialog.setAsset(main, asset, 0);
        // The bell is checked right after setAsset, without waiting for a reconnect. Only the
        // remembered disarm can make it show alarm_bell_off here.
        assertEquals(R.drawable.alarm_bell_off, shadowOf(bell.getDrawable()).getCreatedFromResId());
    }

    private ImageView bellOfTheConnectedGarageDoor() throws Exception {
        onMainScreen(ANA);
        StandInDoor door = door(2, false);
        door.advertise();
        // The second row of the Portal Mayor 12 card is its door without a gateway, "Puerta
        // garaje".
        List<TextView> rows = MapAccessTest.openCard(MapAccessTest.shownList(main), "Portal Mayor 12");
        ((View) rows.get(1).getParent()).performClick();
        // Play services, which this host lacks, also put up their dialog (the location).
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Only the dialog that asks for door access is confirmed. Any other dialog shown at
            // the same time is left alone.
            TextView message = shown.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(main.getString(R.string.textdooraccess))) {
                ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The last DoorConnectionDialog found among the shown ones becomes the inherited dialog
        // field, which later steps read.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof DoorConnectionDialog) dialog = (DoorConnectionDialog) shown;
        }
        assertTrue(runUntil(() -> door.unlocked() && state().equals(main.getString(R.string.doorclose))));

        ImageView bell = dialog.findViewById(R.id.alarmBell);
        // The bell must be visible once the door is connected; the callers rely on tapping it.
        assertEquals(View.VISIBLE, bell.getVisibility());
        return bell;
    }
}
