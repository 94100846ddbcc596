/*
 * Shows a connection dialog for one door device, then drives it through a Bluetooth
 * scan-and-connect session. `setProduct` and the three-argument `setAsset` both end in the
 * eight-argument `setAsset`, which must run before any button works: it creates `webApiCall`,
 * wires every button, shows the dialog and then builds `scanDoor`. Most device handlers check the
 * static `ConnectionDoor.isConnected`, fetch the current `ConnectionDoor` from `scanDoor` at click
 * time and call one command on it. wKnob products instead send Utopic messages through the
 * `DataCommunicationManager` singleton. Server requests for uninstalling and alarm disarming
 * report back to `onWebApiResult`, and configuration sub-dialogs are kept in the shared static
 * `configDialog`.
 */
package com.alvitia.rentaren.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.bluetooth.ConnectionDoor;
import com.alvitia.rentaren.bluetooth.ScanDoor;
import com.alvitia.rentaren.json_objects.Alarm;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.json_objects.Status;
import com.alvitia.rentaren.listeners.ConnectionCallbacks;
import com.alvitia.rentaren.ui.gateway.AssignProductActivity;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.utilities.api.WebApiCallbacks;
import com.alvitia.rentaren.utilities.api.WebApiDefs;
import com.alvitia.rentaren.utopic.Communication.DataCommunicationManager;
import com.alvitia.rentaren.utopic.Utility.UtopicApiMessageAdapter;
import com.alvitia.rentaren.utopic.UtopicApi.DeviceManager;
import com.alvitia.rentaren.vo.user.User;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the `WebApiCallbacks` target of the `WebApiCall` built in `setAsset`, so server
 * responses arrive in `onWebApiResult`. It also serves as the click listener for the open, close,
 * uninstall, alarm bell and assign buttons, which `onClick` tells apart by view id.
 */
public class DoorConnectionDialog extends Dialog implements WebApiCallbacks, View.OnClickListener {

    static String TAG = "DoorDialog";



    private ImageView closeBtn;
    private ImageButton configBtn,configBtnEco,configBtnProd, configWKnob, configWMot2;
    private Button reportRssiBtn;
    private Button openDoorBtn;
    private Button closeDoorBtn;
    private Button testOpenBtn;
    private Button stopDoorBtn;
    private ImageView padlock;
    private ImageView infoBtn;
    private Button uninstallBtn;
    /**
     * Holds whichever configuration sub-dialog was opened last; each config button replaces it,
     * and the OK/Cancel lambdas read this static field at click time to dismiss it.
     */
    public static Dialog configDialog;
    /**
     * Stays null unless `setProfile` is called; for wGravity products `setAsset` reads its email,
     * so in that case `setProfile` must come first.
     */
    private User userProfile = null;
    private Activity mainActivity = null;
    private LinearLayout uninstallLinear;
    private Product product = null;
    private Asset asset = null;
    private Button assignProduct;
    private Alarm alarm;
    private ImageView alarmBell;
    /**
     * Filled in `setAsset` from the asset's alarm list; the bell becomes clickable only when this
     * is exactly 1.
     */
    private int alarmsSize = 0;
    /**
     * Read once at the end of `setAsset`, so `disableScan` or `enableScan` only affects calls made
     * after it; while true no `ScanDoor` is created and `scanDoor` keeps its previous value.
     */
    private boolean scanDisabled = false;
    /**
     * Package-visible so `ButtonStateSpinnerListener` can toggle it; it is assigned each time the
     * Eco configuration sub-dialog opens and points at that sub-dialog's time row.
     */
    LinearLayout buttonTimeLL;

    protected WebApiCall webApiCall;
    /**
     * Cached device connection; most handlers overwrite it from `scanDoor.getConnectionDoor()`
     * right before use, and `restartConnection` fills it only when still null.
     */
    private ConnectionDoor connectionDoor;
    private ScanDoor scanDoor;

    /**
     * Forwarded to the `ScanDoor` only when set before `setAsset` runs, because the scanner is
     * created and connected at the end of that method.
     */
    private ConnectionCallbacks connectionCallback = null;

    /**
     * Each constructor runs `init`, so the content view and the padlock, bell and assign-product
     * views exist before any `setAsset` overload touches them.
     */
    public DoorConnectionDialog(Context context) {
        super(context);
        init();

    }


    public DoorConnectionDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected DoorConnectionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }


    /**
     * `requestWindowFeature` has to precede `setContentView`, since Android refuses window
     * features once content has been added.
     */
    private void init(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customdialog_access);
        padlock = findViewById(R.id.padlockImage);
        alarmBell = findViewById(R.id.alarmBell);
        assignProduct = findViewById(R.id.assignProduct);
    }

    public void setProfile(User userProfile){
        this.userProfile = userProfile;
    }

    public void setConnectionCallback(ConnectionCallbacks connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /**
     * Uses the product's own asset id and an empty address. Any non-empty title therefore differs
     * from the address, and the address row is shown with empty text.
     */
    public void setProduct(Activity mainActivity, Product product, boolean isValid){
        this.product = product;
        setAsset(mainActivity, product.getTitle(mainActivity), "", product.mac, product.getAssetId(), String.valueOf(product.id), isValid, product.getSecrets());
    }

    /**
     * Selects the product at index `product_number` of the asset's product list and passes
     * `isValid` as false. The uninstall row then depends only on the user profile's install
     * permission.
     */
    public void setAsset(Activity mainActivity, Asset asset, int product_number){
        this.asset = asset;
        this.product = asset.products.get(product_number);
        setAsset(mainActivity, asset.getTitle(mainActivity, product_number), asset.getAddress(mainActivity), product.mac, String.valueOf(asset.id), String.valueOf(product.id), false, product.getSecrets());

    }

    /**
     * Fills the header, wires every button, shows the dialog and finally starts scanning for
     * `macaddress`. `aid`, `pid`, `isValid` and `secrets` are passed to `ScanDoor`, and `pid` is
     * also used by the wMot server request.
     */
    public void setAsset(Activity mainActivity, String title, String address, String macaddress, String aid, String pid, boolean isValid, ArrayList<String> secrets){

        this.mainActivity = mainActivity;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int widthOfScreen = displaymetrics.widthPixels;


        // The padlock is sized to a square half the screen width; for example, a 1080-pixel-wide
        // display gives a 540 by 540 image.
        padlock.getLayoutParams().width = widthOfScreen/2;
        padlock.getLayoutParams().height = widthOfScreen/2;
        // Created here with this dialog as callback target; until `setAsset` runs, `webApiCall` is
        // null and no server request can be made.
        webApiCall = new WebApiCall(mainActivity,this);

        TextView infoAssetTV=findViewById(R.id.infoAssetTV);
        infoAssetTV.setText(title);
        Typeface typefaceBold = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/Khand-Bold.ttf");
        infoAssetTV.setTypeface(typefaceBold);
        // The address line is only revealed when it differs from the title, so a title equal to
        // the address is not shown twice.
        if(!title.equals(address)){
            TextView infoAssetAddress=findViewById(R.id.infoAssetAddress);
            Typeface typefaceNormal = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/OpenSans-Light.ttf");
            infoAssetAddress.setTypeface(typefaceNormal);
            infoAssetAddress.setText(address);

            infoAssetAddress.setVisibility(View.VISIBLE);
        }



        // Sets the static `ConnectionDoor.fromUser` before disconnecting the shared static GATT
        // connection. For wKnob products it also disconnects the Utopic communication singleton.
        closeBtn = findViewById(R.id.closeBtn); /* Cancelar conexión */
        closeBtn.setOnClickListener(view -> {
            Log.i(TAG, "CLOSE CONNECTION DIALOG FROM X");
            ConnectionDoor.fromUser = true;
            if(ConnectionDoor.isConnected)
                ConnectionDoor.mBluetoothGatt.disconnect();
            if(this.isShowing())
                this.dismiss();

            if(product != null && product.isWKnob())
                DataCommunicationManager.GetInstance().Disconnect();
        });



        openDoorBtn = findViewById(R.id.buttonabrir);
        openDoorBtn.setOnClickListener(this);

        // Visibility is only ever raised to VISIBLE below; on click it takes the live
        // `ConnectionDoor` from `scanDoor` and switches it to DFU mode.
        Button buttonDFU = findViewById(R.id.buttonDFU);
        buttonDFU.setOnClickListener(view -> {
            ConnectionDoor.fromUser = true;
            connectionDoor = scanDoor.getConnectionDoor();
            connectionDoor.dfuMode();
        });

        // Users allowed to see the DFU button
        ArrayList<String> users = new ArrayList<>();
        users.add("tester1@mail.example");
        users.add("tester2@mail.example");

        // Both conditions must hold: the product type key is exactly "wGravity" and the profile's
        // email is in the list above.
        if(product.product_type.key.equals("wGravity")){
            if(users.contains(userProfile.getEmail())){
                buttonDFU.setVisibility(View.VISIBLE);
            }
        }


        // `&&` binds tighter than `||`, so the row shows when uninstallation is allowed and either
        // `isValid` is true or a non-null profile can install; the null check keeps
        // `getCanInstall` from running on a missing profile.
        if(product.uninstallation && (isValid || userProfile != null && userProfile.getCanInstall())) {
            uninstallLinear = findViewById(R.id.uninstallLinear);
            if(uninstallLinear != null) {
                uninstallLinear.setVisibility(View.VISIBLE);
                uninstallBtn = uninstallLinear.findViewById(R.id.button_uninstall);
                if(uninstallBtn != null)
                    uninstallBtn.setOnClickListener(this);
            }
        }



        // The bell appears for any non-empty alarm list, which only happens via
        // `setAsset(Activity, Asset, int)`. Only a single alarm is tracked and made clickable. For
        // example, with two alarms the bell shows but `alarm` stays null and no click listener is
        // set.
        if(alarmBell != null){
            if(asset != null){
                alarmsSize = asset.alarms.size();
                if(alarmsSize > 0){
                    alarmBell.setVisibility(View.VISIBLE);
                    if(alarmsSize == 1){
                        alarm = asset.alarms.get(0);
                        alarm.setContext(mainActivity);
                        // The bell's initial look follows the alarm state: disarmed takes
                        // priority, otherwise disarming; an armed alarm keeps the default image.
                        if(alarm.isDisarmed())
                            alarm.setDisarmed(alarmBell);
                        else if(alarm.disarming)
                            alarm.setDisarming(alarmBell);
                        alarmBell.setOnClickListener(this);
                    }
                }
            }
        }

        // The assign button is revealed only for wMot2 products, and its click starts
        // `AssignProductActivity` with this product.
        if(product.isWMot2()){
            assignProduct.setVisibility(View.VISIBLE);
            assignProduct.setOnClickListener(this);
        }

        // The switches start from the product's stored Utopic user settings. OK copies them back
        // and calls `sendConfiguration`, while Cancel discards switch changes because nothing is
        // written before OK. Calibrate sends `ROUND_SET` immediately, independent of OK or Cancel.
        configWKnob = findViewById(R.id.buttonconfigknob);
        configWKnob.setOnClickListener(v -> {
            Log.i(TAG, "configurar wKnob!");
            connectionDoor = scanDoor.getConnectionDoor();

            configDialog = new Dialog(mainActivity);
            configDialog.setContentView(R.layout.customdialog_config_wknob);

            Switch leftMode = configDialog.findViewById(R.id.leftMode);
            leftMode.setChecked(product.utopicSettings.getUserSettings().isMotorwayCCW);

            Switch lockOneRound = configDialog.findViewById(R.id.lockOneRound);
            lockOneRound.setChecked(product.utopicSettings.getUserSettings().lockOneRound);


            Button buttonCalibrate = configDialog.findViewById(R.id.calibrateBtn);
            // Action code ROUND_SET is recorded as the last action before sending, likely so the
            // response can be matched to it.
            buttonCalibrate.setOnClickListener(v2 -> DataCommunicationManager.GetInstance().setLastAction(DeviceManager.ROUND_SET).SendData(UtopicApiMessageAdapter.CreateMessage(DeviceManager.ROUND_SET, product)));

            // Not cancelable, so only the OK or Cancel buttons close the sub-dialog.
            configDialog.setCancelable(false);
            configDialog.show();

            Button buttonOK_WG = configDialog.findViewById(R.id.buttonOK_WG);
            Button buttonCancel_WG = configDialog.findViewById(R.id.buttonCancel_WG);

            buttonOK_WG.setOnClickListener(v2 -> {
                product.utopicSettings.getUserSettings().isMotorwayCCW = leftMode.isChecked();
                product.utopicSettings.getUserSettings().lockOneRound = lockOneRound.isChecked();
                product.sendConfiguration(mainActivity);
                configDialog.dismiss();
            });

            buttonCancel_WG.setOnClickListener(v2 -> configDialog.dismiss());

        });

        // Hands the whole wMot2 configuration to `WMot2ConfigDialog`; unlike the other config
        // buttons there is no `isConnected` check before fetching the connection.
        configWMot2 = findViewById(R.id.buttonconfigwmot2);
        configWMot2.setOnClickListener(v -> {
                Log.i(TAG, "configurar wMot2!");

                connectionDoor = scanDoor.getConnectionDoor();
                configDialog = new WMot2ConfigDialog(mainActivity, product, connectionDoor,  mainActivity);

                configDialog.show();



        });



        // Edits relay mode and time. The current values come from the scanner's `mode_time` hex
        // string or, when that is empty, from the connection's relay getters. The result is
        // written to the device and the server only if something changed.
        configBtn = findViewById(R.id.buttonconfig);
        configBtn.setOnClickListener(v -> {
                    if (ConnectionDoor.isConnected) {
                        Log.i(TAG, "configurar wMot!");

                        connectionDoor = scanDoor.getConnectionDoor();

                        String mode_time = scanDoor.mode_time; //hex
                        int time;
                        int mode;


                        configDialog = new Dialog(mainActivity);
                        configDialog.setContentView(R.layout.customdialog_config_wmot);
                        connectionDoor.setSettingsDialog(configDialog);

                        Spinner spinnerMode = configDialog.findViewById(R.id.spinnerMode);


                        // Create an ArrayAdapter using the string array and a default spinner layout
                        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mainActivity,
                                R.array.wmot_options, android.R.layout.simple_spinner_item);
                        // Specify the layout to use when the list of choices appears
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Apply the adapter to the spinner
                        spinnerMode.setAdapter(adapter);

                        EditText editTextTime=configDialog.findViewById(R.id.editText);

                        // mode_time: first byte is the mode, next two bytes the time
                        if(mode_time.isEmpty()){
                            time = connectionDoor.getRelayTime();
                        }else {
                            // Characters 2 to 5 are the time as four hex digits; for example,
                            // "01003c" gives 0x003c = 60.
                            time = Integer.parseInt(mode_time.substring(2,6), 16);
                        }

                        editTextTime.setText(Integer.toString(time));

                        if(mode_time.isEmpty()){
                            mode = connectionDoor.getRelayMode();
                        }else {
                            // The first two hex characters are the mode; for "01003c" this is 1,
                            // which is also used directly as the spinner position.
                            mode = Integer.parseInt(mode_time.substring(0,2), 16);
                        }


                        // The mode value is used as the spinner index, so it must be a valid
                        // position in `wmot_options`.
                        spinnerMode.setSelection(mode);
                        configDialog.setCancelable(false);
                        configDialog.show();

                        Button buttonOK=configDialog.findViewById(R.id.buttonOK_WG);
                        Button buttonCancel=configDialog.findViewById(R.id.buttonCancel_WG);

                        buttonOK.setOnClickListener(v2 -> {
                            // Empty or non-numeric input counts as out of range and is refused.
                            int newTime;
                            try {
                                newTime = Integer.parseInt(editTextTime.getText().toString());
                            } catch (NumberFormatException ex) {
                                newTime = -1;
                            }
                            // The limit of 65535 keeps the time within the four hex digits written
                            // below; for example, 70000 is refused with a toast and the dialog
                            // stays open for correction.
                            if(newTime <= 65535 && newTime >= 0){

                                String new_mode = "";
                                // The server uses different mode codes from the spinner: position
                                // 0 maps to "2" and position 1 maps to "1"; any other position
                                // leaves `new_mode` empty.
                                if(spinnerMode.getSelectedItemPosition() == 0){ //open (2 en las api)
                                    new_mode = "2";

                                }else if(spinnerMode.getSelectedItemPosition() == 1){ //close(1 en las api)
                                    new_mode = "1";
                                }

                                boolean anyChanges=false;
                                String hexTime ="";

                                // Both branches append a value, so `hexTime` is always two hex
                                // digits of the chosen mode plus four of the chosen time. For
                                // example, position 1 with 90 seconds gives "01005a". The flag
                                // only records whether a send is needed.
                                if(mode != spinnerMode.getSelectedItemPosition()){
                                    hexTime += String.format("%02x", spinnerMode.getSelectedItemPosition());
                                    anyChanges = true;
                                }else {
                                    hexTime += String.format("%02x", mode);
                                }

                                if(newTime != time){
                                    hexTime += String.format("%04x", newTime);
                                    anyChanges = true;
                                }else {
                                    hexTime += String.format("%04x", time);
                                }

                                //Cambiar mode time para api server
                                String strIntTime = Integer.toString(newTime);

                                Log.i(TAG, "modetimenew = " + hexTime);

                                // Only a real change updates the device and posts
                                // `INSTALLER_RELAY_CONFIG` with product id, server mode code and
                                // decimal seconds. `onWebApiResult` has no case for that request
                                // code, so its response is not acted on here.
                                if(anyChanges){
                                    connectionDoor.setwMotConfig(hexTime);
                                    String[] params = { pid, new_mode,strIntTime};
                                    webApiCall.apiCall(WebApiDefs.INSTALLER_RELAY_CONFIG,params);
                                }

                                configDialog.dismiss();


                            }else{
                                Toast.makeText(mainActivity, mainActivity.getString(R.string.wrongseconds), Toast.LENGTH_SHORT).show();
                            }



                        });

                        buttonCancel.setOnClickListener(v2 -> configDialog.dismiss());

                    } else
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
                });


        // Configures the Eco button period in seconds. 0 and 65535 are the two fixed states, and
        // any other value is a timed state chosen from a list of durations.
        configBtnEco = findViewById(R.id.buttonconfigeco);
        configBtnEco.setOnClickListener(v -> {
                if (ConnectionDoor.isConnected) {
                    Log.i(TAG, "configurar wDoor Eco!");

                    connectionDoor = scanDoor.getConnectionDoor();

                    configDialog = new Dialog(mainActivity);
                    configDialog.setContentView(R.layout.customdialog_config_eco);

                    Spinner spinnerStatus = configDialog.findViewById(R.id.spinnerButtonstate);
                    // Create an ArrayAdapter using the string array and a default spinner layout
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mainActivity,
                            R.array.button_state, android.R.layout.simple_spinner_item);
                    // Specify the layout to use when the list of choices appears
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Apply the adapter to the spinner
                    spinnerStatus.setAdapter(adapter);

                    final Spinner spinnerTime = configDialog.findViewById(R.id.spinnerButtontime);
                    // Create an ArrayAdapter using the string array and a default spinner layout
                    ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(mainActivity,
                            R.array.time_options, android.R.layout.simple_spinner_item);
                    // Specify the layout to use when the list of choices appears
                    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Apply the adapter to the spinner
                    spinnerTime.setAdapter(adapter2);

                    buttonTimeLL = configDialog.findViewById(R.id.ButtontimeLL) ;

                    // Mapping to the spinners: 0 selects state 0, 65535 selects state 1, and
                    // anything else selects state 2 with the time row shown.
                    int period = connectionDoor.getButtonPeriod();

                    if(period == 0)
                    {
                        spinnerStatus.setSelection(0);
                        buttonTimeLL.setVisibility(View.GONE);
                    }else if(period == 65535){
                        spinnerStatus.setSelection(1);
                        buttonTimeLL.setVisibility(View.GONE);
                    }else{
                        spinnerStatus.setSelection(2);
                        // Only the eight listed periods pick a time entry; any other value, such
                        // as 100, leaves the time spinner at its default selection.
                        switch (period) {
                            case 60:
                                spinnerTime.setSelection(0);
                                break;
                            case 90:
                                spinnerTime.setSelection(1);
                                break;
                            case 120:
                                spinnerTime.setSelection(2);
                                break;
                            case 150:
                                spinnerTime.setSelection(3);
                                break;
                            case 180:
                                spinnerTime.setSelection(4);
                                break;
                            case 240:
                                spinnerTime.setSelection(5);
                                break;
                            case 480:
                                spinnerTime.setSelection(6);
                                break;
                            case 720:
                                spinnerTime.setSelection(7);
                                break;
                        }
                        buttonTimeLL.setVisibility(View.VISIBLE);
                    }


                    // The listener receives this dialog and reads `buttonTimeLL`, which was just
                    // pointed at this sub-dialog's time row, so later state changes show or hide
                    // the right row.
                    spinnerStatus.setOnItemSelectedListener(new ButtonStateSpinnerListener(this, spinnerStatus));

                    configDialog.setCancelable(false);
                    configDialog.show();

                    Button buttonOK=configDialog.findViewById(R.id.buttonOK_WG);
                    Button buttonCancel=configDialog.findViewById(R.id.buttonCancel_WG);

                    buttonOK.setOnClickListener(v2 -> {

                        if(spinnerStatus.getSelectedItemPosition() == 0)
                            connectionDoor.setwButtonPeriod(0);
                        else if(spinnerStatus.getSelectedItemPosition() == 1)
                            connectionDoor.setwButtonPeriod(65535);
                        else{
                            // The seconds come from `time_options_int` at the index chosen in
                            // `time_options`, so both arrays must keep the same order and length;
                            // for example, index 1 matches a period of 90 in the mapping above.
                            int buttontime =  mainActivity.getResources().getIntArray(R.array.time_options_int)[spinnerTime.getSelectedItemPosition()];
                            connectionDoor.setwButtonPeriod(buttontime);
                        }
                        configDialog.dismiss();

                    });
                    buttonCancel.setOnClickListener(v2 -> configDialog.dismiss());

                } else
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
        });


        // Switches the device product type between the codes "O" (position 0) and "E" (position
        // 1); any other current code leaves the spinner at its default.
        configBtnProd = findViewById(R.id.buttonconfigprodtype);
        configBtnProd.setOnClickListener(v -> {
                    if (ConnectionDoor.isConnected) {
                        Log.i(TAG, "configurar Prod Type!");
                        connectionDoor = scanDoor.getConnectionDoor();

                        configDialog = new Dialog(mainActivity);
                        configDialog.setContentView(R.layout.customdialog_change_prodtype);

                        Spinner spinnerProd = configDialog.findViewById(R.id.spinnerProdType);
                        // Create an ArrayAdapter using the string array and a default spinner layout
                        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mainActivity,
                                R.array.product_types, android.R.layout.simple_spinner_item);
                        // Specify the layout to use when the list of choices appears
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Apply the adapter to the spinner
                        spinnerProd.setAdapter(adapter);

                        String prodType = connectionDoor.getProdType();
                        if(prodType.equals("O"))
                            spinnerProd.setSelection(0);
                        else if(prodType.equals("E"))
                            spinnerProd.setSelection(1);

                        configDialog.setCancelable(false);
                        configDialog.show();

                        Button buttonOK=configDialog.findViewById(R.id.buttonOK_PT);
                        Button buttonCancel=configDialog.findViewById(R.id.buttonCancel_PT);

                        buttonOK.setOnClickListener(v2 -> {

                            // Only positions 0 and 1 send a code; the dialog is dismissed in every
                            // case.
                            if(spinnerProd.getSelectedItemPosition() == 0)
                                connectionDoor.setwProdType("O");
                            else if(spinnerProd.getSelectedItemPosition() == 1)
                                connectionDoor.setwProdType("E");

                            configDialog.dismiss();

                        });
                        buttonCancel.setOnClickListener(v2 -> configDialog.dismiss());

                    } else
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
        });


        // Asks the live connection to read signal strength; without a connection only a toast is
        // shown.
        reportRssiBtn = findViewById(R.id.buttonreportrssi);
        reportRssiBtn.setOnClickListener(v -> {
            if (ConnectionDoor.isConnected) {
                Log.i(TAG, "reportar RSSI!");
                connectionDoor = scanDoor.getConnectionDoor();
                connectionDoor.readRssi();
            } else
                Toast.makeText(mainActivity, mainActivity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
        });

        // Starts the connection's remote-opening test, guarded by the same connection check.
        testOpenBtn = findViewById(R.id.buttontestopen);
        testOpenBtn.setOnClickListener(v -> {
            if (ConnectionDoor.isConnected) {
                Log.i(TAG, "test apertura remota!");
                connectionDoor = scanDoor.getConnectionDoor();
                connectionDoor.startRemoteOpening();
            } else
                Toast.makeText(mainActivity, mainActivity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
        });



        closeDoorBtn = findViewById(R.id.buttoncerrar);
        closeDoorBtn.setOnClickListener(this);

        // Stops the door motion through the live connection; without a connection only a toast is
        // shown.
        stopDoorBtn = findViewById(R.id.buttonstop);
        stopDoorBtn.setOnClickListener(v -> {
            if (ConnectionDoor.isConnected) {


                connectionDoor = scanDoor.getConnectionDoor();
                connectionDoor.stopDoor();
            } else
                Toast.makeText(mainActivity, mainActivity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
        });



        // The dialog is shown before `ScanDoor` is created, so it is visible while the connection
        // is being set up; it can only be closed through the close button.
        setCancelable(false);
        show();

        // The callback is attached before `connect` so it is in place from the start of the
        // connection. The dialog itself is passed to `ScanDoor` as well.
        if(!scanDisabled){
            scanDoor = new ScanDoor(mainActivity,macaddress, aid, pid , isValid, this, secrets);
            if(connectionCallback != null) scanDoor.setConnectionCallback(connectionCallback);
            scanDoor.connect(product);
        }


    }

    /**
     * Takes effect on the next `setAsset` call only, which then shows the dialog without creating
     * a scanner.
     */
    public void disableScan(){
        scanDisabled = true;
    }

    public void enableScan(){
        scanDisabled = false;
    }

    /**
     * Marks the bell disarmed only when both ids match the single tracked alarm; with zero or
     * several alarms `alarm` is null and nothing changes.
     */
    public void disarmAlarm(int aid, int alarmid){
        if(alarmBell != null){
            if(asset != null && alarm != null){
                if(asset.id == aid && alarm.id == alarmid){
                    alarm.setDisarmed(alarmBell);
                }
            }
        }
    }

    /**
     * Takes the connection from `scanDoor` only when none is cached yet, then restarts its
     * connection timer.
     */
    private void restartConnection(){
        if(connectionDoor == null){
            connectionDoor = scanDoor.getConnectionDoor();
        }
        connectionDoor.restartConnectionTimer();
    }

    /**
     * Restarts the connection timer first, then sends `ALARM_DISARM` with the asset and alarm ids
     * when both are known; the answer is handled in `onWebApiResult`.
     */
    private void disarmRequest(){
        restartConnection();
        if(alarm != null && asset != null){
           String[] params = { String.valueOf(asset.id), String.valueOf(alarm.id) };
           webApiCall.apiCall(WebApiDefs.ALARM_DISARM,params);
        }
    }

    /**
     * A null response is ignored. A successful uninstall shows a toast and hides the dialog with
     * `hide`, not `dismiss`. A successful disarm restarts the timer and sets the bell to
     * disarming; `disarmAlarm` later marks it disarmed.
     */
    @Override
    public void onWebApiResult(int requestCode, JSONObject response) {
        if(response != null){
            switch (requestCode){
                case WebApiDefs.PRODUCT_UNINSTALL:
                    Status status = new Status(response);
                    if(status.isOk()) {
                        if(mainActivity != null)
                            Toast.makeText(mainActivity, mainActivity.getString(R.string.uninstallation_complete), Toast.LENGTH_SHORT).show();

                        this.hide();
                    }
                    break;

                case WebApiDefs.ALARM_DISARM:
                    Status alarmDisarm = new Status(response);
                    if(alarmDisarm.isOk()) {
                        restartConnection();
                        // The bell change is posted with `runOnUiThread` so the view is updated on
                        // the main thread whichever thread delivered the result.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alarm.setDisarming(alarmBell);
                            }
                        });
                    }
                    break;

            }
        }
    }

    /**
     * `alert` and `negative` are filled only by the open branch and shown together after its alarm
     * checks; the other cases build their own alerts.
     */
    @Override
    public void onClick(View v) {


        Alert alert = null;
        int negative = 0;
        switch (v.getId()){
            case R.id.buttoncerrar:
                // wKnob products close over the Utopic channel without checking `ConnectionDoor`;
                // other products need an active connection.
                if(product != null && product.isWKnob()){
                    int type = DeviceManager.LOCK_FULL_ROUND;
                    // For wKnob the close command is LOCK_FULL_ROUND, or LOCK_ONE_ROUND when
                    // lockOneRound is set; it goes over the Utopic channel, not ConnectionDoor.
                    if (product.utopicSettings.getUserSettings().lockOneRound) type = DeviceManager.LOCK_ONE_ROUND;
                    DataCommunicationManager.GetInstance().setLastAction(type).SendData(UtopicApiMessageAdapter.CreateMessage(type, product));
                }else{
                    if (ConnectionDoor.isConnected) {
                        connectionDoor = scanDoor.getConnectionDoor();
                        connectionDoor.closeDoor();
                    } else
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.buttonabrir:

                // For non-wKnob products the door opens directly when there is no tracked alarm or
                // it is disarmed. A disarming alarm gets an alert offering to open anyway or wait.
                // An armed alarm gets an alert that starts a disarm request.
                if(product != null && product.isWKnob()) {
                    DataCommunicationManager.GetInstance().setLastAction(DeviceManager.OPEN).SendData(UtopicApiMessageAdapter.CreateMessage(DeviceManager.OPEN, product));
                }else{
                    if (ConnectionDoor.isConnected) {
                        restartConnection();
                        connectionDoor = scanDoor.getConnectionDoor();
                        if((alarm == null || alarm.disarmed)){
                            connectionDoor.openDoor();
                        }else{

                            if(alarm != null && alarm.disarming){
                                alert = new Alert(mainActivity,R.string.alarm_disarm_title,R.string.alarm_disarming_message);
                                alert.setPositiveButton(R.string.open, (dialog, which) -> connectionDoor.openDoor());
                                negative = R.string.wait;
                            }else{
                                alert = new Alert(mainActivity,R.string.alarm_disarm_title,R.string.asset_alarm_message);
                                alert.setPositiveButton(R.string.nif_continue, (dialog, which) -> disarmRequest());
                                negative = R.string.cancel;
                            }
                        }

                        if(alert != null){
                            // The Cancel or Wait button is added only when a label was chosen
                            // above, and it simply closes the alert.
                            if(negative != 0)
                                alert.setNegativeButton(negative, (dialog, which) -> {});
                            alert.show();
                        }
                    } else
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.noconnected), Toast.LENGTH_SHORT).show();
                }
                break;
            // After confirmation it posts `PRODUCT_UNINSTALL` with the product id; a successful
            // answer hides this dialog in `onWebApiResult`.
            case R.id.button_uninstall:
                if(product != null){
                    Alert uninstall = new Alert(mainActivity, R.string.uninstall, R.string.uninstall_message);
                    uninstall.setPositiveButton(R.string.accept, (dialog, which) -> {

                        String pid = String.valueOf(product.id);
                        String[] params = { pid };
                        webApiCall.apiCall(WebApiDefs.PRODUCT_UNINSTALL,params);



                    });
                    uninstall.setNegativeButton(R.string.cancel, (dialog, which) -> {});
                    uninstall.show();
                }
                break;
            case R.id.alarmBell:
                if(alarm != null){
                    // Prompts only while the alarm is armed, so taps during disarming or after
                    // disarming do nothing.
                    if(!alarm.disarming && !alarm.disarmed){
                        Alert alertDisarm = new Alert(mainActivity,R.string.alarm_disarm_title,R.string.alarm_disarm_message);
                        alertDisarm.setPositiveButton(R.string.accept, (dialog, which) -> disarmRequest());
                        alertDisarm.setNegativeButton(R.string.cancel, (dialog, which) -> {});
                        alertDisarm.show();

                    }
                }
                break;

            // Passes the product's JSON string under the "gateway" extra to
            // `AssignProductActivity`.
            case R.id.assignProduct:
                Intent assignIntent = new Intent(mainActivity, AssignProductActivity.class);
                assignIntent.putExtra("gateway", product.getStrJSON());
                mainActivity.startActivity(assignIntent);
                break;

        }
    }

}
