/*
 * Adapter showing one notification per row from two parallel vectors: a title and a JSON string.
 * getView reads date, type and asset from the JSON. It shows the time for today's notifications
 * and the day and month for others, formats the asset object as one address line, and picks an
 * icon by type. Tapping a row asks MyFirebaseMessagingService to remove the notification at that
 * row's index.
 */
package com.alvitia.rentaren.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.utilities.MyFirebaseMessagingService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifCustomListViewAdapter extends BaseAdapter {
    private String TAG = "NotifCustomListViewAdap";
    /**
     * NotifTitle sets the row count, and NotifJson needs an entry at every index, because getView
     * reads both at index i.
     */
    Vector<String> NotifTitle;
    Vector<String> NotifJson;
    LayoutInflater inflter;
    Activity activity;

    public NotifCustomListViewAdapter(Activity activity, Context context, Vector<String> NotifTitle, Vector<String> NotifJson) {
        this.NotifTitle = NotifTitle;
        this.NotifJson = NotifJson;
        this.activity = activity;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        Log.i(TAG, "Notiftitle size = " + NotifTitle.size());
        return NotifTitle.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View vi = inflter.inflate(R.layout.custom_listview_notif, null);

        TextView title = vi.findViewById(R.id.TitleNotifTV);
        TextView text = vi.findViewById(R.id.TextNotifTV);
        ImageView icon = vi.findViewById(R.id.IconNotif);
        TextView hour = vi.findViewById(R.id.hourNotifTV);

        String date = "";
        String type = "";
        String asset = "";
        // The keys are read in order, so a missing key keeps the earlier values and leaves later
        // ones empty; for example, JSON with date and type but no asset gives an empty text line.
        try {
            JSONObject json = new JSONObject(NotifJson.get(i));
            date = json.getString("date");
            type = json.getString("type");
            asset = json.getString("asset");
        } catch (JSONException e) {
        }
        Log.i(TAG, "date = " + date);
        // With no date, or a date not in "dd/MM/yyyy HH:mm" form (which is only logged), the hour
        // view keeps its layout text.
        if (!date.equals("")) {
            SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            SimpleDateFormat dt2 = new SimpleDateFormat("dd/MM");
            Date d = null;
            try {
                d = dt.parse(date);
            } catch (ParseException e) {
                Log.i(TAG, "parseException");
            }
            if (d != null) {
                // finalDate holds only day and month; the today check below compares full dates,
                // so the same day last year shows as its date, not its time.
                String finalDate = dt2.format(d);
                SimpleDateFormat dt3 = new SimpleDateFormat("HH:mm");
                Calendar cal = Calendar.getInstance();
                String actualDt = dt2.format(cal.getTime());
                Log.i(TAG, "notifdate = " + finalDate + " actualdate = " + actualDt);
                // A notification from today (same day, month and year) is shown with its time,
                // any other with its date.
                SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
                if (day.format(d).equals(day.format(cal.getTime()))) {
                    hour.setText(dt3.format(d));
                } else {
                    hour.setText(finalDate);
                }
            }
        }
        text.setText(getAsset(asset));
        title.setText(NotifTitle.get(i));

        // Types are compared with NotifDefs constants; "requested" or any unknown type keeps the
        // layout's icon.
        if (type.equals(NotifDefs.ACCESS_AUTHORIZED)) {
            icon.setImageResource(R.drawable.door_not_ok_black);
        } else if (type.equals(NotifDefs.ACCESS_DENIED)) {
            icon.setImageResource(R.drawable.door_not_ko_black);
        } else if (type.equals(NotifDefs.ACCESS_FINALIZED)) {
            icon.setImageResource(R.drawable.door_not_fin_black);
        }

        LinearLayout listviewNotifLL = vi.findViewById(R.id.listviewNotifLL);
        listviewNotifLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The row index is passed as is, so the right notification is removed only if
                // index i still matches the stored order.
                MyFirebaseMessagingService notifService = new MyFirebaseMessagingService();
                notifService.removeNotification(i);
            }
        });
        return vi;
    }

    /**
     * Joins street and number with a comma, then appends each non-empty part with its label and no
     * space after the label; for example, street "Main", number "5", floor "2" gives "Main, 5
     * <floor label>2".
     */
    private String getAsset(String asset) {
        String ret = "";
        try {
            JSONObject json = new JSONObject(asset);
            ret = json.getString("street");
            if (!json.getString("number").equals("")) {
                ret += ", " + json.getString("number");
            }
            if (!json.getString("block").equals("")) {
                ret += " " + activity.getString(R.string.block) + json.getString("block");
            }
            if (!json.getString("stair").equals("")) {
                ret += " " + activity.getString(R.string.stairs) + json.getString("stair");
            }
            if (!json.getString("floor").equals("")) {
                ret += " " + activity.getString(R.string.floor) + json.getString("floor");
            }
            if (!json.getString("door").equals("")) {
                ret += " " + activity.getString(R.string.door) + json.getString("door");
            }
            if (!json.getString("km").equals("")) {
                ret += " " + activity.getString(R.string.km) + json.getString("km");
            }
        } catch (JSONException e) {
        }
        return ret;
    }
}
