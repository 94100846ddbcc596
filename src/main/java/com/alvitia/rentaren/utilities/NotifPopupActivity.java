/*
 * Shows a popup list of notifications placed near the on-screen position of the bell button. The
 * constructor stores that position in a static point and passes the current notification count to
 * MapAccess. showPopup fetches a notification JSON string, splits it into parallel title and
 * payload vectors, gives them to a list adapter and opens the window. updatePopUp repeats the
 * fetch and rebuild and closes the window once the count reaches zero, so showPopup must run first
 * to assign the service, list view and window it uses.
 */
package com.alvitia.rentaren.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.adapters.NotifCustomListViewAdapter;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifPopupActivity {

    /**
     * Static, so all instances share one anchor and each new constructor call overwrites the
     * position stored by earlier ones.
     */
    static Point anchorPoint;
    private static String TAG = "NotifPopupActivity";
    PopupWindow popup = null;
    ListView notifList;

    /**
     * Parallel vectors: index i of each holds the title and the JSON payload string of the same
     * notification.
     */
    Vector<String> NotifTitle;
    Vector<String> NotifJson;
    Activity activity;
    MyFirebaseMessagingService myFirebaseMessagingService = null;

    public NotifPopupActivity(Activity sender){
        activity = sender;
        final Button hotlistBell = activity.findViewById(R.id.hotlist_bell);
        int[] location = new int[2];
        hotlistBell.getLocationOnScreen(location);
        anchorPoint = new Point();
        anchorPoint.x = location[0];
        anchorPoint.y = location[1];
        Log.i("notifpopup","p.x = " + anchorPoint.x + " p.y = " + anchorPoint.y);
        MyFirebaseMessagingService m = new MyFirebaseMessagingService();

        MapAccess map = new MapAccess();
        int cnt = m.getCountNotifications();
        map.updateHotCount(cnt);
    }

    public void showPopup() {

        myFirebaseMessagingService = new MyFirebaseMessagingService();
        final LinearLayout linearLayout1 = activity.findViewById(R.id.popup);
        final LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.
                inflate(R.layout.popupwindow_notif, linearLayout1);

        notifList = popupView.findViewById(R.id.NotifListView);

        String notifStr = myFirebaseMessagingService.getNotifications();
        getStringVectors(notifStr);
        Log.i(TAG," NotifTitle = " + NotifTitle.toString() + " NotifJson = " + NotifJson.toString());
        NotifCustomListViewAdapter adapter =
                new NotifCustomListViewAdapter(activity, activity.getApplicationContext(), NotifTitle, NotifJson);
        notifList.setAdapter(adapter);

         // The window is created once per instance and reused; later calls only swap in the newly
         // inflated content.
         if (popup == null) {

            popup = new PopupWindow(activity);
        }

        popup.setContentView(popupView);
        // Fixed size in raw pixels, not scaled for screen density.
        popup.setWidth(800);
        popup.setHeight(930);
        popup.setFocusable(true);

        Bitmap bg1 = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.fondo_popup_2);
        BitmapDrawable bgd1 = new BitmapDrawable(activity.getApplicationContext().getResources(), bg1);
        popup.setBackgroundDrawable(bgd1);

        // Offsets from the bell's top-left corner, so a bell at (900, 40) puts the popup's corner
        // at (950, 160).
        popup.showAtLocation(popupView, Gravity.NO_GRAVITY,
                anchorPoint.x + 50, anchorPoint.y + 120);
    }

    public void updatePopUp(){
        String notifStr = myFirebaseMessagingService.getNotifications();
        int cnt = myFirebaseMessagingService.getCountNotifications();

        getStringVectors(notifStr);
        Log.i(TAG," NotifTitle = " + NotifTitle.toString() + " NotifJson = " + NotifJson.toString());
        NotifCustomListViewAdapter adapter =
                new NotifCustomListViewAdapter(activity, activity.getApplicationContext(), NotifTitle, NotifJson);
        notifList.setAdapter(adapter);
        // The window closes only when no notifications remain; while any are left, the list is
        // just refreshed in place.
        if (cnt == 0) {
            Log.i(TAG,"cnt = " + cnt);
            popup.dismiss();
        }
    }

    private void getStringVectors(String notificationsJson) {
        // Existing vectors are cleared and refilled rather than replaced, so each call starts from
        // empty lists.
        if (NotifTitle != null) NotifTitle.clear();  else {NotifTitle = new Vector<>();}
        if (NotifJson != null) NotifJson.clear();  else {NotifJson = new Vector<>();}

        String title;
        String json;
        // Expects an object whose notifications array holds entries with string title and json
        // fields. A parse error stops the loop, so if entry 2 has a title but no json, its title
        // is already added and NotifTitle ends one longer than NotifJson.
        try {
            JSONObject obj = new JSONObject(notificationsJson);
            JSONArray arr = obj.getJSONArray("notifications");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject n = arr.getJSONObject(i);
                title = n.getString("title");
                NotifTitle.add(title);
                json = n.getString("json");
                NotifJson.add(json);
            }
        } catch (JSONException e) {
        // malformed input keeps whatever entries were read so far
        }

    }
}
