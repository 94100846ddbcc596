package com.alvitia.rentaren.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.adapters.AccessListViewAdapter;
import com.alvitia.rentaren.dialogs.DoorHost;
import com.alvitia.rentaren.json_objects.ProductByMac_api;
import com.alvitia.rentaren.stub.StandInDoor;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A "disarm" push while Ana's main screen shows the list's door dialog on Puerta garaje (Portal
 * Mayor 12, asset 1, whose alarm 1 is armed), with the stand-in door in range (DoorHost).
 */
public class PushDisarmTest extends DoorHost {

    @Test
    public void aDisarmReachesTheAlarmOfTheOpenDoor() throws Exception {
        onMainScreen(ANA);
        StandInDoor door = door(2, false);
        door.advertise();
        ListView list = main.findViewById(R.id.accessListView);
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // The list's door dialog, opened on the door as a row opens it.
        dialog = ((AccessListViewAdapter) list.getAdapter()).getConnectionDialog();
        JsonObject mac = new JsonObject();
        mac.addProperty("mac", door.mac);
        dialog.setProfile(user);
        // The asset is looked up by the door's MAC through products/get, then set as the first
        // product (index 0).
        dialog.setAsset(main, new ProductByMac_api(new JSONObject(post("products/get", mac).toString())).asset, 0);
        // The bell only reflects the alarm once the door is connected and reports closed.
        assertTrue(runUntil(() -> door.unlocked() && state().equals(main.getString(R.string.doorclose))));
        ImageView bell = dialog.findViewById(R.id.alarmBell);
        // The alarm starts armed, so a change to off can only come from the push.
        assertEquals(R.drawable.alarm_bell_on, shadowOf(bell.getDrawable()).getCreatedFromResId());

        Bundle data = new Bundle();
        data.putString("group", "disarm");
        data.putString("asset", "1");
        data.putString("alarm", "1");
        // onPushThread waits for the service and then idles the main looper, so the bell is
        // redrawn before the check.
        PushTest.onPushThread(service -> service.onMessageReceived(new RemoteMessage(data)));

        assertEquals(R.drawable.alarm_bell_off, shadowOf(bell.getDrawable()).getCreatedFromResId());
    }
}
