/*
 * Adapter showing one row per index of seven parallel string vectors: address, city, message, MAC,
 * status, asset id and product id. Rows are coloured by status. Tapping an "authorizednow" row
 * asks for confirmation, then opens an access dialog and starts a ScanDoor for that row; the
 * dialog's open and close buttons use that ScanDoor's ConnectionDoor. Tapping a row whose message
 * holds the without-access text offers to send an access request, and onWebApiResult reports the
 * answer in a toast. Link state is read from ConnectionDoor's static fields.
 */
package com.alvitia.rentaren.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.bluetooth.ConnectionDoor;
import com.alvitia.rentaren.bluetooth.ScanDoor;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.utilities.api.WebApiCallbacks;
import com.alvitia.rentaren.utilities.api.WebApiDefs;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomListViewAdapter extends BaseAdapter implements WebApiCallbacks {

    static String TAG = "CustomListViewAdapter";
    /**
     * Static, so the access dialog opened last can be reached outside this adapter; each confirmed
     * access replaces it.
     */
    public static Dialog connectionDialog;
    /**
     * getView reads index i from these parallel vectors, so each must be at least as long as
     * addressList, which alone sets the row count.
     */
    Vector<String> addressList;
    Vector<String> cityList;
    Vector<String> msgList;
    Vector<String> MACList;
    Vector<String> activeList;
    Vector<String> assetIdList;
    Vector<String> productIdList;
    Context context;
    LayoutInflater inflter;
    ImageView closeBtn;
    Activity activity;
    /**
     * Shared by every row, these hold only the scan started last, so the door buttons act on
     * whichever ScanDoor was created most recently.
     */
    ConnectionDoor connectionDoor;
    ScanDoor scanDoor;
    Button openDoorBtn, closeDoorBtn;

    public CustomListViewAdapter(Activity activity, Vector<String> addressList, Vector<String> cityList, Vector<String> msgList, Vector<String> MACList, Vector<String> activeList, Vector<String> assetIdList, Vector<String> productIdList) {
        this.activity = activity;
        // The application context is used for inflation and some toasts, while dialogs are built
        // on the activity.
        context = activity.getApplicationContext();
        this.addressList = addressList;
        this.cityList = cityList;
        this.msgList = msgList;
        this.MACList = MACList;
        this.activeList = activeList;
        this.assetIdList = assetIdList;
        this.productIdList = productIdList;

        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return addressList.size();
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

        // A new row is inflated on every call; the passed-in view is not reused, and no parent is
        // given.
        View vi = inflter.inflate(R.layout.custom_listview, null);

        TextView address = vi.findViewById(R.id.addressTV);
        TextView city = vi.findViewById(R.id.cityTV);
        TextView status = vi.findViewById(R.id.msgTV);

        address.setText(addressList.get(i));
        city.setText(cityList.get(i));
        status.setText(msgList.get(i));

        // Status colours: "authorizednow" and "authorizedfuture" each have their own, "requested"
        // and "norequested" share one, and "denied" has one; any other value keeps the layout's
        // background.
        if (activeList.get(i).toString().equals("authorizednow")) {
            vi.setBackgroundResource(R.color.authorizednow);
        } else if (activeList.get(i).toString().equals("authorizedfuture")) {
            vi.setBackgroundResource(R.color.authorizedfuture);
        } else if (activeList.get(i).toString().equals("requested") || activeList.get(i).toString().equals("norequested")) {
            vi.setBackgroundResource(R.color.requested);
        } else if (activeList.get(i).toString().equals("denied")) {
            vi.setBackgroundResource(R.color.denied);
        }

        LinearLayout listviewLL = vi.findViewById(R.id.listviewLL);
        // The listener captures i and reads the vectors when clicked, so it sees their contents at
        // click time, not at bind time.
        listviewLL.setOnClickListener(v -> {
            // Only a currently authorised row can open the access dialog; every other status goes
            // to the request branch.
            if (activeList.get(i).toString().equals("authorizednow")) {
                AlertDialog builder = new AlertDialog.Builder(activity).create();
                builder.setTitle(activity.getString(R.string.dooraccess));
                builder.setMessage(activity.getString(R.string.textdooraccess));
                builder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.access), (dialog, which) -> {
                    Log.i("CustomListView", Integer.toString(i));
                    // A new dialog is stored in the static field before its buttons are wired; the
                    // close listener reads that field when clicked, so it dismisses the current
                    // dialog.
                    connectionDialog = new Dialog(activity);
                    connectionDialog.setContentView(R.layout.customdialog_access);
                    TextView infoAsset = connectionDialog.findViewById(R.id.infoAssetTV);
                    infoAsset.setText(addressList.get(i).toString());
                    infoAsset.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Khand-Bold.ttf"));
                    closeBtn = connectionDialog.findViewById(R.id.closeBtn);
                    closeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Marks the disconnect as user-initiated only when a link exists, but
                            // disconnect is called either way, unless no connection was ever made
                            // (no GATT handle).
                            if (ConnectionDoor.isConnected) {
                                ConnectionDoor.fromUser = true;
                            }
                            if (ConnectionDoor.mBluetoothGatt != null)
                                ConnectionDoor.mBluetoothGatt.disconnect();
                            if (connectionDialog.isShowing() && connectionDialog != null) {connectionDialog.dismiss();
                            }
                        }
                    });
                    openDoorBtn = connectionDialog.findViewById(R.id.buttonabrir);
                    openDoorBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The ConnectionDoor is fetched from scanDoor at click time because
                            // scanDoor is only created after the dialog is shown; with no link,
                            // the button only shows a toast.
                            if (ConnectionDoor.isConnected) {
                                connectionDoor = scanDoor.getConnectionDoor();
                                connectionDoor.openDoor();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    closeDoorBtn = connectionDialog.findViewById(R.id.buttoncerrar);
                    closeDoorBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ConnectionDoor.isConnected) {
                                connectionDoor = scanDoor.getConnectionDoor();
                                connectionDoor.closeDoor();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Back press and outside touches do not close the dialog, so on the user side
                    // the close button is the way out, and it also handles the disconnect.
                    connectionDialog.setCancelable(false);
                    connectionDialog.show();
                    // The scan starts after show() and receives this row's MAC, asset id and
                    // product id, plus the dialog itself.
                    scanDoor = new ScanDoor(activity, MACList.get(i).toString(), assetIdList.get(i).toString(), productIdList.get(i), false, connectionDialog);
                });
                builder.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancelmaj), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.show();
            } else {
                // For other statuses, an access request is offered only when the message contains
                // the localised without-access text; otherwise a toast says connecting is not
                // possible.
                if (msgList.get(i).toString().contains(activity.getString(R.string.withoutaccess))) {
                    AlertDialog builder = new AlertDialog.Builder(activity).create();
                    builder.setTitle(activity.getString(R.string.dialogreqaccess));
                    builder.setMessage(activity.getString(R.string.textdialogreqaccess));
                    builder.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes), (dialog, which) -> {
                        // The adapter passes itself as the callback, so the answer comes back
                        // through onWebApiResult under REQ_ACCESS_REQUEST.
                        WebApiCall myApiCall = new WebApiCall(activity, this);
                        // The request carries a single parameter: this row's asset id.
                        String[] params = new String[]{assetIdList.get(i).toString()};
                        myApiCall.apiCall(WebApiDefs.REQ_ACCESS_REQUEST, params);
                    });
                    builder.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.show();
                } else {
                    Toast.makeText(context, context.getString(R.string.notpossibleconn), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return vi;
    }

    @Override
    public void onWebApiResult(int apiCode, JSONObject result) {
        switch (apiCode) {
            case WebApiDefs.REQ_ACCESS_REQUEST:
                if (result != null) {
                    try {
                        // A "status" of "ok" confirms the request. Any other status is expected to
                        // carry error.msg, which is appended as "<denied text>: <msg>". A missing
                        // key throws JSONException, which is only logged.
                        if (result.getString("status").equals("ok")) {
                            Toast.makeText(activity, activity.getString(R.string.accessrequested), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject error = result.getJSONObject("error");
                            String msg = error.getString("msg");
                            Toast.makeText(activity, activity.getString(R.string.accessrequesteddenied) + ": " + msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (final JSONException e) {
                        Log.e(TAG, "JSONException", e);
                    }
                }
                break;
        }
    }
}
