/*
 * Runs one Bluetooth LE session with a door or relay device behind a connection dialog. It
 * connects, discovers services, runs a challenge and response handshake until the device reads as
 * unlocked, then sends open, close or stop commands and shows the door state the device notifies.
 * Work moves through a chain of worker threads, each started by the step before it or by a GATT
 * callback, and every read or write busy-waits on the shared readOK or writeOK flag that the
 * callback sets. Most state is static and shared across instances. A 30-second search timeout, a
 * 2-minute session timer and at most three reconnects bound each session.
 */
package com.alvitia.rentaren.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.device_configuration.WDConfiguration;
import com.alvitia.rentaren.json_objects.Challenge_api;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.json_objects.UserProfile;
import com.alvitia.rentaren.listeners.ConnectionCallbacks;
import com.alvitia.rentaren.ui.installer.InstallerActivity;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.utilities.api.WebApiCallbacks;
import com.alvitia.rentaren.utilities.api.WebApiDefs;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebApiCallbacks so that server replies to the challenge request, the response check
 * and the permissions query arrive in onWebApiResult and continue the handshake from there.
 */
public class ConnectionDoor implements WebApiCallbacks {

    /**
     * The same name serves both the SecretKeySpec and the Mac.getInstance lookup in hashMac, so
     * changing it changes the digest on both sides of the comparison in sendCRCC.
     */
    private static final String HASH_ALGORITHM = "HmacSHA256";
    private static String TAG = "ConnectionDoor";
    private ConnectionCallbacks connectionCallbacks;

    /**
     * These values match bits of the device status flags: bit 1 closed, bit 2 open, bit 8 forced.
     * checkFCState maps the two low bits onto the first three constants, and
     * onCharacteristicChanged tests bit 8 separately.
     */
    public static final int STATE_INDET = 0;
    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_FORCED = 8;

    /**
     * Characteristics of every discovered service, flattened in discovery order. The GattDefs
     * index constants point into this list, shifted by one for wGravity and wMot2 in
     * getCharacteristic and readCharacteristic. displayGattServices clears and refills it on each
     * discovery.
     */
    static List<BluetoothGattCharacteristic> chars = new ArrayList<>();
    private BluetoothDevice device;
    /**
     * Each handle is the last worker thread started for that step. stopThreads and closeDis keep
     * them so they can interrupt a thread that is still polling a GATT completion flag.
     */
    private static Thread startConnection, readSettings, writeSettings, writeSCcode, writeSRcode, writeOpenDoor, writeCloseDoor, writeStopDoor;
    private static Thread startChallenge, readMotorState, enableNotification, readProdType, writeProdType;
    /**
     * Assigned from connectGatt in startConnectionThread and set back to null when the disconnect
     * callback or the search timeout closes it. Worker threads use it without a null check.
     */
    public static BluetoothGatt mBluetoothGatt;
    public static boolean isConnected;
    /**
     * Set to true by onCharacteristicRead or onCharacteristicWrite on success. The waiting thread
     * polls every 10 ms and sets the flag back to false. The flags do not say which operation
     * finished, and a failed operation never sets them, so its waiter keeps polling until
     * interrupted.
     */
    private static boolean readOK = false, writeOK = false;
    static String firmv = "";
    /**
     * Set from the last open or closed notification. When a session ends while it is true, the
     * door-open warning is shown for every device type except wMot.
     */
    private static boolean isDoorOpen = false;
    /**
     * Handshake values as hex text. sc is written to the public-keys characteristic. cc and cr are
     * then read back from the public-keys and hash characteristics. sr is written to the hash
     * characteristic, after which the lock state is read.
     */
    static String sc = "", cc = "", cr = "", sr = "";
    private static String statusWD;
    /**
     * Starts as LOCKED and is reset to LOCKED by closeDis and by the search timeout. openDoor,
     * closeDoor, stopDoor and dfuMode act only after a lock-state read has set it to UNLOCKED.
     */
    static int LockState = GattDefs.LOCKED;
    /**
     * The caller's dialog that holds all the controls. Once it is no longer showing, a disconnect
     * or a status notification ends the session through closeDis.
     */
    private static Dialog connectionDialogExt;
    /**
     * Progress dialog shown while connecting, on reconnect and while reading coverage. Several
     * methods replace it with a new instance, and the last one assigned is the one dismissed.
     */
    private static ProgressDialog connDialog;
    private Dialog settingsDialog = null;
    private static ArrayList<String> secrets;
    /**
     * These view fields are static and are looked up again in each init, so a newer instance takes
     * over the views of an older one.
     */
    private static TextView actionTV, prodTypeTV;
    private static Button openBtn, closeBtn, stopBtn, reportRssiBtn, testOpenBtn;
    private static ImageButton configBtn, configWKnob, configWMot2, configBtnEco;
    private static LinearLayout buttonLLConfig, buttonLLConfig3;
    private static ImageView padlock, deviceBattery;
    private static Activity activity;
    /**
     * Delay of the search timeout posted in startConnectionThread. It is cancelled only when
     * discovery finds at least 17 characteristics, or by closeDis and startConnection.
     */
    int _searchTimeOut = 30000;// 30 seconds
    /**
     * checkActionTimer fires a state read after a command. checkConnectionTimer ends the session 2
     * minutes after connecting. checkRssiTimer schedules the coverage reads.
     */
    private static Timer checkActionTimer, checkConnectionTimer, checkRssiTimer;
    /**
     * Hex text written as-is by writewMotConfigThread. Set by setwMotConfig just before that
     * thread starts.
     */
    private String wMotConfig = "";
    private static Thread configButtonPeriod, configwMot, readRssi, writeRssi, readButtonPeriod;
    static int ButtonPeriod = 0;
    /**
     * ProdType holds the text read from or written to the product-type characteristic.
     * readProdTypeChar maps "E" and "O" to display names.
     */
    static String ProdType = "", Rssi = "", AssetID = "", ProductID = "";
    private static String DevType = "wOku";
    /**
     * The command whose outcome is awaited. A command thread sets it to OPEN_ACTION, CLOSE_ACTION
     * or STOP_ACTION after its write succeeds. readMotorStateThread sets it back to NO_ACTION once
     * it has judged the result.
     */
    static int checkAction = GattDefs.NO_ACTION;
    /**
     * Parsed from six hex digits, in init from relayConfig and for wMot in writeSRcodeThread: the
     * first two digits are the mode and the next four the time in seconds. For example, "01000a"
     * gives mode 1 and 10 seconds.
     */
    static int RelayMode = GattDefs.WMOT_MODE_2_RELES, RelayTime = 0;
    private ArrayList<String> relayTypes = new ArrayList<>();
    /**
     * Counts automatic reconnects. Only startConnection resets it, so the limit of three applies
     * across the whole session, including disconnects after a reconnect that succeeded.
     */
    static int connCounter = 0;
    /**
     * When true, the next disconnect is not retried and takes the cancelled-by-user branch.
     * stopConnection, the cancel buttons and the search timeout set it. The disconnect handlers
     * set it back to false.
     */
    public static Boolean fromUser = false;
    /**
     * Static handler holding the pending search timeout. Every place that arms or disarms the
     * timeout goes through removeCallbacksAndMessages(null) on it.
     */
    static Handler _timeoutHandler = null;
    private static UserProfile user;
    private Product product;
    /**
     * Status flags from the previous notification. A notification is processed only when its flags
     * differ from these or isFirstState is set, and readMotorStateThread derives the door state
     * from it.
     */
    static int lastFlag = 0;
    /**
     * isFirstState marks the first status after notifications are enabled or after a reconnect.
     * That first status updates the screen but sets dontSendAlarm, so a state change is not
     * reported to the server just because the app connected. iswEO tells whether the device
     * discovered last has a characteristic UUID containing 0000ff09.
     */
    static boolean isFirstState = false, dontSendAlarm = false, iswEO = false;
    /**
     * A reading of "RD" means the device has no value yet. readRssiThread rereads up to
     * maxRetriesRssi times, 5 seconds apart, before showing an error.
     */
    static int retriesRssi = 0, maxRetriesRssi = 3;
    /**
     * isForcedSent limits the forced-door report to once per connection. isInstaller gates the
     * permissions query in displayGattServices. The disconnect callback resets both, so after a
     * reconnect that query is not sent.
     */
    static boolean isForcedSent = false, isInstaller = false;
    /**
     * Created in init with the current instance as receiver. The static threads also use it, so
     * their replies go to whichever instance ran init last.
     */
    static WebApiCall webApiCall;
    /**
     * Seconds shown while waiting for a remote opening. waitRemoteOpening resets it to 0 and
     * raises it once per loop.
     */
    private static int countSeconds = 0;
    /**
     * Set when showDoorOpenWarning runs while neither screen is in the foreground, so
     * checkshowDialog can show the warning later.
     */
    static boolean showOpenDoorDialog = false;
    public static Dialog doorOpenDialog;

    /**
     * Keeps prod so that the visibility rules and checkProductConfiguration can read it, and
     * passes its numeric id on as text.
     */
    public ConnectionDoor(
            Activity act,
            BluetoothDevice mDevice,
            String assetId,
            Product prod,
            Dialog connectingDialog,
            String devType,
            String relayConfig,
            boolean isInstaller,
            @Nullable ArrayList<String> mSecrets,
            @Nullable ConnectionCallbacks connectionCallbacks) {
        this.product = prod;
        this.init(act, mDevice, assetId, String.valueOf(prod.id), connectingDialog, devType, relayConfig, isInstaller, mSecrets, connectionCallbacks);
    }

    /**
     * Leaves product null, so checkProductConfiguration skips the settings read.
     */
    public ConnectionDoor(
            Activity act,
            BluetoothDevice mDevice,
            String assetId,
            String productId,
            Dialog connectingDialog,
            String devType,
            String relayConfig,
            boolean isInstaller,
            @Nullable ArrayList<String> mSecrets,
            @Nullable ConnectionCallbacks connectionCallbacks) {
        this.init(act, mDevice, assetId, productId, connectingDialog, devType, relayConfig, isInstaller, mSecrets, connectionCallbacks);
    }

    /**
     * Stores the arguments in the static fields that the worker threads read and picks which
     * controls the dialog shows for the device type. It then shows the progress dialog and, unless
     * Product.isWKnob accepts DevType, starts connecting at once.
     */
    private void init(
            Activity act,
            BluetoothDevice mDevice,
            String assetId,
            String productId,
            Dialog connectingDialog,
            String devType,
            String relayConfig,
            boolean isInstaller,
            @Nullable ArrayList<String> mSecrets,
            @Nullable ConnectionCallbacks connectionCallbacks) {
        activity = act;
        device = mDevice;
        AssetID = assetId;
        ProductID = productId;
        connectionDialogExt = connectingDialog;
        DevType = devType;
        secrets = mSecrets;
        this.connectionCallbacks = connectionCallbacks;
        ConnectionDoor.isInstaller = isInstaller;

        // initUser must run before the visibility rules, which read user. initRelayTypes must run
        // before relayTypes.contains is tested.
        initUser();
        initRelayTypes();

        actionTV = connectionDialogExt.findViewById(R.id.actionTV);
        prodTypeTV = connectionDialogExt.findViewById(R.id.prodtypeTV);
        openBtn = connectionDialogExt.findViewById(R.id.buttonabrir);
        closeBtn = connectionDialogExt.findViewById(R.id.buttoncerrar);
        stopBtn = connectionDialogExt.findViewById(R.id.buttonstop);
        configBtn = connectionDialogExt.findViewById(R.id.buttonconfig);
        configWKnob = connectionDialogExt.findViewById(R.id.buttonconfigknob);
        configWMot2 = connectionDialogExt.findViewById(R.id.buttonconfigwmot2);
        configBtnEco = connectionDialogExt.findViewById(R.id.buttonconfigeco);
        buttonLLConfig = connectionDialogExt.findViewById(R.id.buttonsLine2);
        buttonLLConfig3 = connectionDialogExt.findViewById(R.id.buttonsLine3);
        reportRssiBtn = connectionDialogExt.findViewById(R.id.buttonreportrssi);
        testOpenBtn = connectionDialogExt.findViewById(R.id.buttontestopen);
        padlock = connectionDialogExt.findViewById(R.id.padlockImage);
        deviceBattery = connectionDialogExt.findViewById(R.id.deviceBattery);

        // For a type outside relayTypes, the three command buttons stay disabled until
        // setDoorStateInScreen or setDoorStateInScreenWMOT enables them.
        if (relayTypes.contains(DevType)) {

            // The configuration rows appear only for installers or for a product that reports
            // itself configurable. Other users see just the command buttons.
            if (isInstaller || product.isConfigurable()){
                if (DevType.equals("wMot")) {
                    padlock.setImageResource(R.drawable.bar_icon_green);

                    buttonLLConfig.setVisibility(View.VISIBLE);
                    configBtn.setVisibility(View.VISIBLE);
                    configWKnob.setVisibility(View.GONE);
                    configWMot2.setVisibility(View.GONE);
                    configBtnEco.setVisibility(View.GONE);
                    reportRssiBtn.setVisibility(View.GONE);
                    testOpenBtn.setVisibility(View.GONE);
                    buttonLLConfig3.setVisibility(View.GONE);
                    // Fired here only for wMot.
                    if (this.connectionCallbacks != null) this.connectionCallbacks.onConnectionStateChanged(STATE_INDET, "wMot");
                } else if (DevType.equals("wDoorE")) {
                    buttonLLConfig.setVisibility(View.VISIBLE);
                    configBtn.setVisibility(View.GONE);
                    configWKnob.setVisibility(View.GONE);
                    configWMot2.setVisibility(View.GONE);
                    configBtnEco.setVisibility(View.VISIBLE);
                    reportRssiBtn.setVisibility(View.VISIBLE);
                    testOpenBtn.setVisibility(View.VISIBLE);
                    buttonLLConfig3.setVisibility(View.GONE);
                } else if (DevType.equals("wOku")) {
                    buttonLLConfig.setVisibility(View.VISIBLE);
                    configBtn.setVisibility(View.GONE);
                    configWKnob.setVisibility(View.GONE);
                    configWMot2.setVisibility(View.GONE);
                    configBtnEco.setVisibility(View.GONE);
                    reportRssiBtn.setVisibility(View.VISIBLE);
                    testOpenBtn.setVisibility(View.VISIBLE);
                    buttonLLConfig3.setVisibility(View.GONE);
                } else if (DevType.equals("utopic") || DevType.equals("wKnob")) {

                    // With no stored profile, user is null and the configuration row is shown as
                    // it is for a user who can install.
                    if (user == null || (user != null && user.canInstall)) {
                        buttonLLConfig.setVisibility(View.VISIBLE);
                        configWKnob.setVisibility(View.VISIBLE);
                    }
                    configWMot2.setVisibility(View.GONE);
                    configBtn.setVisibility(View.GONE);
                    configBtnEco.setVisibility(View.GONE);
                    reportRssiBtn.setVisibility(View.GONE);
                    testOpenBtn.setVisibility(View.GONE);
                    buttonLLConfig3.setVisibility(View.GONE);
                }
                else if (DevType.equals("wGravity")) {
                    buttonLLConfig.setVisibility(View.GONE);
                    configBtn.setVisibility(View.GONE);
                    configWKnob.setVisibility(View.GONE);
                    configWMot2.setVisibility(View.GONE);
                    configBtnEco.setVisibility(View.GONE);
                    reportRssiBtn.setVisibility(View.GONE);
                    testOpenBtn.setVisibility(View.GONE);
                    buttonLLConfig3.setVisibility(View.GONE);
                }
                else if (DevType.equals("wMot2")) {
                    buttonLLConfig.setVisibility(View.VISIBLE);
                    configBtn.setVisibility(View.GONE);
                    configWKnob.setVisibility(View.GONE);
                    configWMot2.setVisibility(View.VISIBLE);
                    configBtnEco.setVisibility(View.GONE);
                    reportRssiBtn.setVisibility(View.GONE);
                    testOpenBtn.setVisibility(View.GONE);
                    buttonLLConfig3.setVisibility(View.GONE);
                }
            }

            // An empty relayConfig keeps the static RelayMode and RelayTime from before. A
            // non-empty one needs at least six hex digits: for "020000", mode is 2 and time is 0.
            if (relayConfig.equals("") == false) {
                RelayMode = Integer.parseInt(relayConfig.substring(0, 2), 16);
                RelayTime = Integer.parseInt(relayConfig.substring(2, 6), 16);// in seconds
            }

            Log.i(TAG, "RelayMode = " + RelayMode +" RelayTime = "+RelayTime);

            actionTV.setText(activity.getString(R.string.connected));
            checkRelayButtons();
        } else {
            actionTV.setText(activity.getString(R.string.waitingstate));// state indet
            enableButtons(false);
        }

        // The server replies for the handshake steps return to this instance through
        // onWebApiResult.
        webApiCall = new WebApiCall(activity, this);

        connDialog = new ProgressDialog(activity);
        connDialog.setTitle(activity.getString(R.string.please_wait));
        connDialog.setMessage(activity.getString(R.string.connectdoor));
        connDialog.setCancelable(false);
        // Marking fromUser before closeDis makes the resulting disconnect end the session instead
        // of starting a reconnect.
        connDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (dialog, which) -> {
            fromUser = true;
            dialog.dismiss();
            closeDis();
        });
        connDialog.show();

        // For types accepted by Product.isWKnob, no connection is started in init.
        if (!Product.isWKnob(DevType)) {
            startConnection();
        }
    }

    /**
     * Reads the profile JSON from the default preferences key "userProfile". An empty string
     * leaves the static user unchanged, so it may still hold the profile set by an earlier
     * instance.
     */
    private void initUser() {
        String userProfileStr = PreferenceManager.getDefaultSharedPreferences(activity).getString("userProfile", "");
        if (!userProfileStr.isEmpty()) {
            user = new UserProfile(userProfileStr);
        }
    }

    /**
     * Device types that get the connected text and relay button layout in init. Each instance
     * fills its own list.
     */
    private void initRelayTypes() {
        relayTypes.add("wMot");
        relayTypes.add("wDoorE");
        relayTypes.add("wOku");
        relayTypes.add("utopic");
        relayTypes.add("wKnob");
        relayTypes.add("wGravity");
        relayTypes.add("wMot2");
    }

    public void setSettingsDialog(Dialog dialog) {
        settingsDialog = dialog;
    }

    /**
     * Dismisses only the progress dialog. The connection and the caller's dialog stay as they are.
     */
    public void hideConnectingDialog() {
        if (connDialog != null && connDialog.isShowing()) {
            connDialog.dismiss();
        }
    }

    public void setDeviceBattery(int data) {
        setDeviceBattery(data, false);
    }

    /**
     * A value of -1, or a wMot device, hides the icon. Otherwise the level is bucketed by strict
     * thresholds: 60 gives battery_3, 25 gives battery_1, and 10 or below gives battery_0. With
     * sendToServer, the raw value is posted with the product id, and the reply is ignored.
     */
    public void setDeviceBattery(int data, boolean sendToServer) {
        if (-1 != data && !DevType.equals("wMot")) {
            deviceBattery.setVisibility(View.VISIBLE);
            if (data > 75) {
                deviceBattery.setImageResource(R.drawable.battery_4);
            } else if (data > 50) {
                deviceBattery.setImageResource(R.drawable.battery_3);
            } else if (data > 25) {
                deviceBattery.setImageResource(R.drawable.battery_2);
            } else if (data > 10) {
                deviceBattery.setImageResource(R.drawable.battery_1);
            } else {
                deviceBattery.setImageResource(R.drawable.battery_0);
            }
        } else {
            deviceBattery.setVisibility(View.GONE);
        }

        if (sendToServer) {
            WebApiCall call = new WebApiCall(activity, (apiCode, responseString) -> {

            });

            JSONObject data2Send = new JSONObject();

            try {
                data2Send.put("product_id", Integer.parseInt(ProductID));
                data2Send.put("battery", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            call.send("products/set-battery", data2Send);
        }
    }

    /**
     * Reads settings only when the product carries a WDConfiguration. writeSRcodeThread waits for
     * that read to finish before it enables notifications.
     */
    private void checkProductConfiguration() {
        if (this.product != null && this.product.deviceConfiguration instanceof WDConfiguration) {
            readSettings();

        }
    }

    /**
     * wKnob-type and wGravity devices get open and close without stop. Otherwise, a single-relay
     * mode with a time hides close, and with time 0 it turns open into start and shows stop.
     * Two-relay mode shows close, and shows stop as well when the time is 0.
     */
    private void checkRelayButtons()
    {
        if (Product.isWKnob(DevType) || DevType.equals("wGravity")) {
            closeBtn.setVisibility(View.VISIBLE);
            stopBtn.setVisibility(View.GONE);
            closeBtn.setEnabled(true);
        } else if (RelayMode != GattDefs.WMOT_MODE_2_RELES)
        {
            if (RelayTime != 0) {
                closeBtn.setVisibility(View.GONE);
            } else {
                openBtn.setText(R.string.start);
                closeBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
            }
        } else {
            closeBtn.setVisibility(View.VISIBLE);
            if (RelayTime == 0) {
                stopBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getRelayMode() {
        return RelayMode;
    }

    public int getRelayTime() {
        return RelayTime;
    }

    /**
     * Shows the door-open warning that showDoorOpenWarning deferred while the app was in the
     * background, and clears the flag so it appears only once.
     */
    public static void checkshowDialog()
    {
        Log.i(TAG, "checkshowDialog");
        if (showOpenDoorDialog) {
            showOpenDoorDialog = false;
            showDoorOpenWarning();
        }
    }

    /**
     * Changes only the enabled state of open, close and stop; the caller must run it on the UI
     * thread. After showDoorOpenWarning, closeBtn refers to the warning dialog's button.
     */
    private static void enableButtons(boolean bool) {
        if (bool) {
            closeBtn.setEnabled(true);
            openBtn.setEnabled(true);
            stopBtn.setEnabled(true);
        } else {
            closeBtn.setEnabled(false);
            openBtn.setEnabled(false);
            stopBtn.setEnabled(false);
        }
    }

    /**
     * Resets the reconnect count and clears any pending search timeout. It then runs
     * startConnectionThread on a new thread; the field is a Thread used only as a Runnable, so it
     * can be wrapped any number of times.
     */
    private void startConnection() {
        Log.i(TAG, "startConnection");
        connCounter = 0;
        if (_timeoutHandler != null) {
            _timeoutHandler.removeCallbacksAndMessages(null);
        }
        startConnection = new Thread(startConnectionThread);
        startConnection.start();
    }

    /**
     * Marks the next status as first, so the screen refreshes without reporting an alarm. It
     * counts the attempt, resets the screen to indeterminate and starts a new connection. The
     * connection thread starts right away while the UI work is still queued.
     */
    private void reconnect() {
        Log.i(TAG, "reconnecting...");
        isFirstState = true;
        connCounter++;

        // startConnectionThread also clears pending timeouts on the handler before it posts a new
        // one.
        if (_timeoutHandler != null && connectionCallbacks == null) {
            _timeoutHandler.removeCallbacksAndMessages(null);
        }

        activity.runOnUiThread(() -> {
            if (connDialog == null) {
                connDialog = new ProgressDialog(activity);
            }
            // Interrupts workers still waiting on a read or write flag that the dropped link will
            // never set.
            stopThreads();

            if (!DevType.equals("wMot")) {
                setDoorStateInScreen(STATE_INDET);
            } else {
                setDoorStateInScreenWMOT(false);
            }
            connDialog.setTitle(activity.getString(R.string.please_wait));
            connDialog.setMessage(activity.getString(R.string.connectdoor));
            connDialog.setCancelable(false);
            connDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fromUser = true;
                    dialog.dismiss();
                    closeDis();
                }
            });
            if (!connDialog.isShowing()) {
                connDialog.show();
            }
        });

        startConnection = new Thread(startConnectionThread);
        startConnection.start();
    }

    /**
     * Reads the IC_MINOR_CHAR characteristic as hex on a worker thread and hands it to
     * WDConfiguration.updateFromHex. Nothing changes when the read fails.
     */
    private void readSettings() {
        readSettings = new Thread(new Thread(() -> {
            if (this.product.deviceConfiguration instanceof WDConfiguration) {
                String value = getCharacteristicHexString(GattDefs.IC_MINOR_CHAR);
                if (value != null) {
                    ((WDConfiguration) this.product.deviceConfiguration).updateFromHex(value);
                }
            }
        }));

        readSettings.start();
    }

    /**
     * Writes value, as hex text, to the same characteristic that readSettings reads. If the wait
     * is interrupted, it ends the whole session through closeDis.
     */
    public void writeSettings(String value) {
        writeSettings = new Thread(new Thread(() -> {
            if (this.product.deviceConfiguration instanceof WDConfiguration) {
                BluetoothGattCharacteristic characteristic = getCharacteristic(GattDefs.IC_MINOR_CHAR);

                byte[] byteValue = hexStringToByteArray(value);
                characteristic.setValue(byteValue);
                mBluetoothGatt.writeCharacteristic(characteristic);

                try {
                    while (!writeOK) {
                        Thread.sleep(10);
                    }
                    Log.i(TAG, "SETTINGS UPDATE DONE!");
                    writeOK = false;
                } catch (Exception ex) {
                    Log.i(TAG, "ERROR PARSING VALUE settings");
                    closeDis();
                }
            }
        }));

        writeSettings.start();
    }

    private void writeSCcode() {
        writeSCcode = new Thread(writeSCcodeThread);
        writeSCcode.start();
    }

    private void writeSRcode() {
        writeSRcode = new Thread(writeSRcodeThread);
        writeSRcode.start();
    }

    /**
     * Shifts the GattDefs index by one for wGravity and wMot2, whose lists have one extra entry in
     * front. For example, index 5 reads chars[6]. There is no size check, so an index past the
     * list throws.
     */
    private static BluetoothGattCharacteristic getCharacteristic(int idx) {
        int offset = 0;
        if (DevType.equals("wGravity") || DevType.equals("wMot2")) {
            offset = 1;
        }
        return chars.get(idx + offset);
    }

    /**
     * Runs on the UI thread. Closed disables only close, while open and indeterminate enable all
     * three buttons. The text and padlock image follow the state.
     */
    public void setDoorStateInScreen(int state) {
        activity.runOnUiThread(() -> {
            switch (state) {
                case STATE_CLOSE:
                    actionTV.setText(activity.getString(R.string.doorclose));
                    closeBtn.setEnabled(false);
                    openBtn.setEnabled(true);
                    stopBtn.setEnabled(true);
                    padlock.setImageResource(R.drawable.housepadlock_red_3);
                    break;
                case STATE_OPEN:
                    actionTV.setText(activity.getString(R.string.dooropen));
                    closeBtn.setEnabled(true);
                    openBtn.setEnabled(true);
                    stopBtn.setEnabled(true);
                    padlock.setImageResource(R.drawable.housepadlock_green_3);
                    break;
                default:
                    actionTV.setText(activity.getString(R.string.indetstate));
                    closeBtn.setEnabled(true);
                    openBtn.setEnabled(true);
                    stopBtn.setEnabled(true);
                    padlock.setImageResource(R.drawable.housepadlock_alert);
                    break;
            }

        });
    }

    /**
     * wMot shows no door state, only the relay icon. stopped adds the action-finished text, and
     * the buttons are re-enabled either way.
     */
    private static void setDoorStateInScreenWMOT(boolean stopped)
    {
        activity.runOnUiThread(() -> {
            padlock.setImageResource(R.drawable.bar_icon_green);
            if (stopped)
            {
                actionTV.setText(activity.getString(R.string.actionfinished));
            }
            enableButtons(true);
        });
    }

    /**
     * Stores the hex config for writewMotConfigThread. That thread ends the session after a
     * successful write.
     */
    public void setwMotConfig(String strConfig) {
        wMotConfig = strConfig;
        configwMot = new Thread(writewMotConfigThread);
        configwMot.start();
    }

    public static int getButtonPeriod() {
        return ButtonPeriod;
    }

    /**
     * Stores the period and writes it on a worker thread. That thread also ends the session after
     * the write.
     */
    public void setwButtonPeriod(int period) {
        ButtonPeriod = period;
        configButtonPeriod = new Thread(writeButtonPeriodThread);
        configButtonPeriod.start();
    }

    public static String getProdType() {
        return ProdType;
    }

    /**
     * Writes the type to the device, then reports it to the server and ends the session, all in
     * writeProdTypeThread.
     */
    public void setwProdType(String prodType) {
        ProdType = prodType;
        writeProdType = new Thread(writeProdTypeThread);
        writeProdType.start();
    }

    /**
     * Clears Rssi and writes "RD" to the coverage characteristic. It then reads the result 20
     * seconds later through MyTimerRSSITask. Cancelling the progress dialog stops only the pending
     * timer and leaves the connection open.
     */
    public void readRssi() {
        Rssi = "";
        writeRssi = new Thread(writeRssiThread);
        writeRssi.start();

        activity.runOnUiThread(() -> {
            connDialog = new ProgressDialog(activity);
            connDialog.setTitle(activity.getString(R.string.please_wait));
            connDialog.setMessage(activity.getString(R.string.reading_coverage));
            connDialog.setCancelable(false);
            connDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (dialog, which) -> {
                if (checkRssiTimer != null) {
                    checkRssiTimer.cancel();
                }
                dialog.dismiss();
            });
            connDialog.show();
        });
    }

    /**
     * Asks the server to start a remote opening and drops the Bluetooth link first, marked as
     * user-initiated so it is not retried. On "knocked", a dialog counts elapsed seconds until the
     * user answers yes or no.
     */
    public void startRemoteOpening() {
        String[] params = {ScanDoor.getProductId()};
        webApiCall.apiCall(WebApiDefs.PRODUCT_INIT_REMOTE, params);
        stopConnection();

        activity.runOnUiThread(() -> {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setTitle(activity.getString(R.string.remote_opening));
            dialog.setMessage(activity.getString(R.string.remote_opening_text));
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.knocked_door),
                    (dialog2, which) -> {
                        dialog2.dismiss();

                        connDialog = new ProgressDialog(activity);
                        connDialog.setTitle(activity.getString(R.string.please_wait));
                        String pregunta = activity.getString(R.string.wait_remote_opening) + " " + Integer.toString(countSeconds) + " " + activity.getString(R.string.seconds) + activity.getString(R.string.is_open);
                        connDialog.setMessage(pregunta);
                        connDialog.setCancelable(false);
                        connDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Both answers only stop the counting thread, and neither one is
                                // reported anywhere.
                                waitRemoteOpening.interrupt();
                            }
                        });
                        connDialog.setButton(Dialog.BUTTON_POSITIVE, activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                waitRemoteOpening.interrupt();
                            }
                        });

                        connDialog.show();

                        // Wraps the current Thread object as the Runnable of a new one and stores
                        // it back, so each run gets a fresh thread and the buttons interrupt the
                        // one that is running.
                        waitRemoteOpening = new Thread(waitRemoteOpening);
                        waitRemoteOpening.start();
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                    (dialog2, which) -> dialog2.dismiss());
            dialog.show();
        });

    }

    /**
     * Blocking read, so it is called only from worker threads. "E" shows wDoor-Eco and "O" shows
     * wOku, and any other value leaves the label as it was. The string read uses the index without
     * the wGravity and wMot2 shift.
     */
    private void readProdTypeChar() {
        String value = getCharacteristicString(GattDefs.GC_PRODTYOPE_CHAR);
        if (value != null) {
            Log.i(TAG, "READING prod type");
            readOK = false;
            ProdType = value;
            Log.i(TAG, "Prod type = " + ProdType);
            activity.runOnUiThread(() -> {
                if (ProdType.equals("E")) {
                    prodTypeTV.setText("wDoor-Eco");
                } else if (ProdType.equals("O")) {
                    prodTypeTV.setText("wOku");
                }
            });
        } else {
            Log.i(TAG, "ERROR PARSING button period");
        }
    }

    // static methods

    private static String getGroupRssi(String rssi) {
        int gRSSI = Integer.parseInt(rssi);
        String state;
        if (gRSSI >= 0 && gRSSI <= 7) {
            state = " <font color='#FF0000'><b>" + activity.getString(R.string.bad) + "</b></font>";
        } else if (gRSSI >= 8 && gRSSI <= 15) {
            state = " <font color='#FF8000'><b>" + activity.getString(R.string.regular) + "</b></font>";
        } else if (gRSSI >= 16 && gRSSI <= 23) {
            state = " <font color='#0040FF'><b>" + activity.getString(R.string.good) + "</b></font>";
        } else if (gRSSI >= 24 && gRSSI <= 31) {
            state = " <font color='#088A08'><b>" + activity.getString(R.string.very_good) + "</b></font>";
        } else {
            state = " <font color='#585858'><b>" + activity.getString(R.string.without_signal) + "</b></font>";
        }

        return state;
    }

    // private methods
    private int getCharacteristicInteger(int index) {
        int inte = -1;
        try {
            byte[] bufferByte = readCharacteristic(index);
            if (bufferByte != null) {
                String hexValue = ScanDoor.byteArrayToHex(bufferByte);
                inte = Integer.parseInt(hexValue, 16);
            }
        } catch (Exception e) {
        }

        return inte;
    }

    /**
     * Same read as getCharacteristicInteger but keeps the hex text. Returns null on failure
     * instead of -1.
     */
    private String getCharacteristicHexString(int index) {
        String hex = null;
        try {
            byte[] bufferByte = readCharacteristic(index);
            if (bufferByte != null) {
                hex = ScanDoor.byteArrayToHex(bufferByte);
            }
        } catch (Exception e) {
        }

        return hex;
    }

    private String getCharacteristicString(int index) {
        return getCharacteristicString(index, 0);
    }

    private String getCharacteristicString(int index, int offset) {
        return readCharacteristicString(index, offset);
    }

    /**
     * Unlike readCharacteristic, the index is used as given, with no wGravity or wMot2 shift.
     * offset is the byte position passed to getStringValue. If the wait is interrupted, the
     * session ends and null is returned.
     */
    private String readCharacteristicString(int index, int offset) {
        String value = null;
        if (chars.size() <= index) {
            return value;
        }
        BluetoothGattCharacteristic chara = chars.get(index);
        mBluetoothGatt.readCharacteristic(chara);

        try {
            while (!readOK) {
                Thread.sleep(10);
            }
            readOK = false;
            value = chara.getStringValue(offset);
        } catch (Exception ex) {
            closeDis();
        }
        return value;
    }

    /**
     * Starts a read and blocks, polling readOK every 10 ms, until onCharacteristicRead reports
     * success. Returns null when the shifted index is past the list, or when interrupted, which
     * also ends the session through closeDis.
     */
    private byte[] readCharacteristic(int index) {

        int offset = 0;
        if (DevType.equals("wGravity") || DevType.equals("wMot2")) {
            offset = 1;
        }

        if (chars.size() <= index + offset) {
            return null;
        }

        BluetoothGattCharacteristic chara = chars.get(index + offset);
        mBluetoothGatt.readCharacteristic(chara);

        try {
            while (!readOK) {
                Thread.sleep(10);
            }
            readOK = false;

            return chara.getValue();
        } catch (Exception ex) {
            closeDis();
            return null;
        }
    }

    /**
     * Hex-decodes both key and message and returns the HMAC-SHA256 as 64 lowercase hex digits.
     * Provider and key errors are rethrown as SignatureException.
     */
    public static String hashMac(String message, String keyString) throws SignatureException {

        try {
            SecretKeySpec key = new SecretKeySpec((hexToBytes(keyString)), HASH_ALGORITHM);
            Mac mac = Mac.getInstance(key.getAlgorithm());
            mac.init(key);
            final byte[] rawHmac = mac.doFinal(hexToBytes(message));
            return toHexString(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureException("error building signature, no such algorithm in device " + HASH_ALGORITHM);
        } catch (InvalidKeyException e) {
            throw new SignatureException("error building signature, invalid key " + HASH_ALGORITHM);
        }
    }

    /**
     * Two lowercase digits per byte; Formatter treats a byte as unsigned. For example, {0x0A,
     * (byte) 0xFF} gives "0aff".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        return sb.toString();
    }

    /**
     * Returns null for null or for fewer than two characters. An odd trailing character is
     * dropped: "abc" gives {0xAB}. A non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {

        if (hexString == null) {
            return null;
        }

        if (hexString.length() < 2) {
            return null;
        }

        int len = hexString.length() / 2;
        byte[] buffer = new byte[len];

        for (int i = 0; i < len; i++) {
            buffer[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }

    /**
     * Appends hex forms of SecureRandom ints, each 1 to 8 digits because there is no zero padding,
     * until the text is long enough, then cuts it to numchars. With 32, hexToBytes later turns it
     * into 16 bytes.
     */
    private String getRandomHexString(int numchars) {
        Random r = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        while (sb.length() < numchars) {
            sb.append(Integer.toHexString(r.nextInt()));
        }

        return sb.toString().substring(0, numchars);
    }

    /**
     * With no pair of secrets, cr and cc go to the server, which replies in onWebApiResult with
     * sr. Otherwise it checks cr locally: it must equal HMAC(secrets[0], sc followed by cc). Only
     * then is sr set to HMAC(secrets[1], cc followed by sc) and written. Hex concatenation of
     * even-length strings equals byte concatenation.
     */
    private void sendCRCC() {
        String cr1 = "";
        if (secrets == null || secrets.size() != 2) {
            String[] params = {cr, cc, AssetID, ProductID};
            webApiCall.apiCall(WebApiDefs.CHECK_CLIENT_CR_REQUEST, params);
            return;
        }

        if (!sc.isEmpty() && !cc.isEmpty()) {
            try {
                cr1 = hashMac(sc.concat(cc), secrets.get(0));
            } catch (SignatureException e) {
                e.printStackTrace();
            }
            // On a mismatch, nothing more is sent and LockState stays as read, so the commands
            // stay refused until the session timer or the user ends the session.
            if (cr1.equals(cr)) {
                String cc1 = "";
                try {
                    cc1 = hashMac(cc.concat(sc), secrets.get(1));
                } catch (SignatureException e) {
                    e.printStackTrace();
                }
                if (!cc1.isEmpty()) {
                    sr = cc1;
                    writeSRcode();
                }
            }
        }
    }

    /**
     * fromUser makes the disconnect callback take the no-reconnect branch, which then runs
     * closeDis. Without a live connection it only sets the flag.
     */
    public static void stopConnection() {
        fromUser = true;

        if (isConnected && mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Interrupts the step workers and cancels the command timer. It leaves the connection thread,
     * the GATT link and the dialogs alone, which closeDis handles.
     */
    private void stopThreads() {
        if (readSettings != null && readSettings.isAlive()) {
            readSettings.interrupt();
        }
        if (writeSettings != null && writeSettings.isAlive()) {
            writeSettings.interrupt();
        }
        if (writeSCcode != null && writeSCcode.isAlive()) {
            writeSCcode.interrupt();
        }
        if (writeSRcode != null && writeSRcode.isAlive()) {
            writeSRcode.interrupt();
        }
        if (writeOpenDoor != null && writeOpenDoor.isAlive()) {
            writeOpenDoor.interrupt();
        }
        if (writeCloseDoor != null && writeCloseDoor.isAlive()) {
            writeCloseDoor.interrupt();
        }
        if (writeStopDoor != null && writeStopDoor.isAlive()) {
            writeStopDoor.interrupt();
        }
        if (startChallenge != null && startChallenge.isAlive()) {
            startChallenge.interrupt();
        }
        if (readMotorState != null && readMotorState.isAlive()) {
            readMotorState.interrupt();
        }
        if (enableNotification != null && enableNotification.isAlive()) {
            enableNotification.interrupt();
        }
        if (checkActionTimer != null) {
            checkActionTimer.cancel();
        }
    }

    /**
     * Full teardown. It cancels the search timeout, interrupts every worker, disconnects and
     * closes the GATT link, resets the lock and action state, and dismisses the caller's and
     * settings dialogs. Any exception is logged and swallowed.
     */
    final void closeDis() {
        try {
            if (_timeoutHandler != null) {
                _timeoutHandler.removeCallbacksAndMessages(null);
            }

            if (connDialog != null && connDialog.isShowing()) {
                connDialog.dismiss();
            }

            if (startConnection != null && startConnection.isAlive()) {
                startConnection.interrupt();
            }

            if (readSettings != null && readSettings.isAlive()) {
                readSettings.interrupt();
            }

            if (writeSettings != null && writeSettings.isAlive()) {
                writeSettings.interrupt();
            }

            if (writeSCcode != null && writeSCcode.isAlive()) {
                writeSCcode.interrupt();
            }
            if (writeSRcode != null && writeSRcode.isAlive()) {
                writeSRcode.interrupt();
            }
            if (writeOpenDoor != null && writeOpenDoor.isAlive()) {
                writeOpenDoor.interrupt();
            }
            if (writeCloseDoor != null && writeCloseDoor.isAlive()) {
                writeCloseDoor.interrupt();
            }
            if (writeStopDoor != null && writeStopDoor.isAlive()) {
                writeStopDoor.interrupt();
            }
            if (startChallenge != null && startChallenge.isAlive()) {
                startChallenge.interrupt();
            }
            if (readMotorState != null && readMotorState.isAlive()) {
                readMotorState.interrupt();
            }
            if (enableNotification != null && enableNotification.isAlive()) {
                enableNotification.interrupt();
            }
            if (checkActionTimer != null) {
                checkActionTimer.cancel();
            }

            // close connection
            if (mBluetoothGatt != null) {
                try {

                    Log.i(TAG, "DISCONNECT CALLED2");

                    // The calling thread sleeps 500 ms before and after disconnect, so closeDis
                    // takes about a second; an interrupt skips the rest of the link teardown.
                    Thread.sleep(500);
                    mBluetoothGatt.disconnect();
                    Thread.sleep(500);

                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                    }
                } catch (InterruptedException e) {
                }
            }

            // After this, commands are refused until a new handshake reads the lock state again.
            LockState = GattDefs.LOCKED;
            checkAction = GattDefs.NO_ACTION;

            // close dialog
            if (connectionDialogExt != null && connectionDialogExt.isShowing()) {
                connectionDialogExt.dismiss();
            }

            if (settingsDialog != null && settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
        } catch (Exception e) {
            Log.i(TAG, "ERRORRRRR " + e.toString());
        }
    }

    // this notifies if the door is opened or closed or forced
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // On connect, it discovers services and arms the 2-minute session timer. On disconnect, it
        // closes the link and picks one of three endings: the caller's dialog is closed, the user
        // ended the session, or the link dropped and should be retried.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                isConnected = true;
                Log.i(TAG, "CONNECTED! Discovering Services...");
                // Discovery completes in onServicesDiscovered, which starts the handshake.
                mBluetoothGatt.discoverServices();

                // here start connection timer in case connection timeout
                MyTimerConnTask task2 = new MyTimerConnTask();
                checkConnectionTimer = new Timer();
                // The session ends after 2 minutes unless restartConnectionTimer pushes the
                // deadline back.
                checkConnectionTimer.schedule(task2, 120000);// 2 minutes

                if (connectionCallbacks != null) {
                    connectionCallbacks.connectionEstablished();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                if (checkConnectionTimer != null) {
                    checkConnectionTimer.cancel();
                }

                if (DevType.equals("wMot")) {
                    activity.runOnUiThread(() -> {
                        actionTV.setText(activity.getString(R.string.disconnected));
                    });
                }
                isConnected = false;
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }

                Log.i(TAG, "FROM USER: " + fromUser);
                isForcedSent = false;
                isInstaller = false;

                // A closed caller dialog always ends the session, whatever fromUser says.
                if (!connectionDialogExt.isShowing()) {
                    Log.i(TAG, "Trying to connect when dialog is closed!!");
                    closeDis();
                }
                // start again
                else if (!fromUser) {
                    Log.i(TAG, "connCounter = " + connCounter);

                    // Starting at 0, disconnects with counts 0, 1 and 2 reconnect, and the fourth
                    // one, at count 3, reports connectionLost and ends the session.
                    if (connCounter < 3) {
                        Log.i(TAG, "disconnected - reconnecting");
                        reconnect();
                    } else {
                        activity.runOnUiThread(() -> {
                            if (connectionCallbacks != null) {
                                connectionCallbacks.connectionLost();
                            }

                            Toast.makeText(activity, activity.getString(R.string.doordisconnect),
                                    Toast.LENGTH_SHORT).show();

                            fromUser = false;
                            closeDis();

                            if (isDoorOpen) {
                                isDoorOpen = false;
                                if (!DevType.equals("wMot")) {
                                    showDoorOpenWarning();
                                }
                            }
                        });
                    }
                } else {
                    // cancelled by user
                    Log.i(TAG, "disconnected - not reconnecting");

                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, activity.getString(R.string.doordisconnect),
                                Toast.LENGTH_SHORT).show();

                        fromUser = false;
                        closeDis();

                        if (isDoorOpen) {
                            isDoorOpen = false;
                            if (!DevType.equals("wMot")) {
                                showDoorOpenWarning();
                            }
                        }
                    });
                }
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "SERVICES DISCOVERED");
                displayGattServices(gatt.getServices());
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                readOK = true;
            } else {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "ERROR READING DEVICE!", Toast.LENGTH_SHORT).show();
                });
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeOK = true;
            } else {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "ERROR WRITING DEVICE!", Toast.LENGTH_SHORT).show();
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().toString().contains(GattDefs.status_uuid)) {
                // this is for the opening closing status

                if (!connectionDialogExt.isShowing()) {
                    closeDis();
                }

                statusWD = ScanDoor.byteArrayToHex(characteristic.getValue());

                int flags;
                if (DevType.equals("wGravity")) {
                    // map battery and flags
                    int gFlags = Integer.parseInt(statusWD.substring(0, 2), 16);
                    switch (gFlags) {
                        case 0:
                        case 1:
                        case 2:
                        case 6:
                            flags = STATE_CLOSE;
                            break;
                        case 4:
                        case 5:
                        case 7:
                            flags = STATE_OPEN;
                            break;
                        case 3:
                            flags = STATE_FORCED;
                            break;
                        default:
                            flags = STATE_INDET;
                    }

                    setDeviceBattery(Integer.parseInt(statusWD.substring(2, 4), 16), true);

                } else {
                    // Other devices send the flags from the third byte on. For example, "aabb09"
                    // gives 9, which is the forced bit plus closed.
                    flags = Integer.parseInt(statusWD.substring(4), 16);
                }

                Log.i(TAG, "flags = "+flags);

                // Repeated flags are ignored unless this is the first status after enabling
                // notifications or after a reconnect.
                if (flags != lastFlag || isFirstState) {
                    // The forced report goes to the server at most once per connection, because
                    // isForcedSent is reset only on disconnect.
                    if ((flags & (1 << 3)) == 1 << 3 && !isForcedSent) { // bit with value 8
                        isForcedSent = true;
                        String[] params = {GattDefs.forced_door_status, AssetID, ProductID};
                        webApiCall.apiCall(WebApiDefs.REGISTER_STATUS_REQUEST, params);
                    }

                    lastFlag = flags;

                    // For wMot, the first status after connecting is recorded in lastFlag but
                    // neither shown nor read further.
                    if (DevType.equals("wMot") && isFirstState) {
                        isFirstState = false;
                        return;
                    }

                    // The value is copied before being cleared so the UI task can still tell it
                    // handled the first status.
                    boolean firstState = isFirstState;
                    if (isFirstState) {
                        dontSendAlarm = true;
                        isFirstState = false;
                    }

                    int finalFlags = flags;
                    activity.runOnUiThread(() -> {

                        // check open or close state
                        int fcState = checkFCState(finalFlags);
                        switch (fcState) {
                            case STATE_CLOSE:
                                isDoorOpen = false;
                                Log.i(TAG, "IS CLOSED");

                                if (checkActionTimer != null) {
                                    checkActionTimer.cancel();
                                }
                                readMotorState = new Thread(readMotorStateThread);
                                readMotorState.start();
                                break;
                            case STATE_OPEN:
                                isDoorOpen = true;
                                Log.i(TAG, "IS OPENED");

                                if (checkActionTimer != null) {
                                    checkActionTimer.cancel();
                                }
                                readMotorState = new Thread(readMotorStateThread);
                                readMotorState.start();
                                break;
                            default:
                                Log.i(TAG, "IS INDETERMINATE");
                                if (!DevType.equals("wMot")) {
                                    padlock.setImageResource(R.drawable.housepadlock_alert);
                                }

                                if (checkAction == GattDefs.NO_ACTION) {
                                    actionTV.setText(activity.getString(R.string.indetstate));
                                }

                                if (firstState) {
                                    readMotorState = new Thread(readMotorStateThread);
                                    readMotorState.start();
                                }
                                break;
                        }

                        isFirstState = false;
                    });
                }
            }
        }
    };

    /**
     * Refused, returning false, unless the handshake left LockState at UNLOCKED. The result
     * reports only that the write thread started, not that the door moved.
     */
    public boolean openDoor() {
        if (LockState == GattDefs.UNLOCKED) {
            writeOpenDoor = new Thread(writeOpenDoorThread);
            writeOpenDoor.start();
            return true;
        }

        return false;
    }

    public boolean closeDoor() {
        if (LockState == GattDefs.UNLOCKED) {
            writeCloseDoor = new Thread(writeCloseDoorThread);
            writeCloseDoor.start();
            return true;
        }
        return false;
    }

    public boolean stopDoor() {
        if (LockState == GattDefs.UNLOCKED) {
            writeStopDoor = new Thread(writeStopDoorThread);
            writeStopDoor.start();
            return true;
        }
        return false;
    }

    /**
     * Stores its thread in writeOpenDoor, so stopThreads and closeDis interrupt it along with the
     * command threads.
     */
    public boolean dfuMode() {
        if (LockState == GattDefs.UNLOCKED) {
            writeOpenDoor = new Thread(writeDFUModeThread);
            writeOpenDoor.start();
            return true;
        }
        return false;
    }

    /**
     * Cancels the running session timer and starts a new 2-minute one, giving callers a way to
     * keep an active session from ending.
     */
    public void restartConnectionTimer() {
        if (checkConnectionTimer != null) {
            checkConnectionTimer.cancel();
        }

        // here start connection timer in case connection timeout
        MyTimerConnTask task2 = new MyTimerConnTask();
        checkConnectionTimer = new Timer();
        checkConnectionTimer.schedule(task2, 120000);// 2 minutes
    }

    /**
     * Flattens the characteristics of all services into chars and flags wEO devices. With 17 or
     * more characteristics, it disarms the search timeout and starts the handshake; with fewer, it
     * only dismisses the progress dialog.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            return;
        }
        String uuid = null;
        // Loops through available GATT Services.
        chars.clear();
        iswEO = false;
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                chars.add(gattCharacteristic);
            }
        }

        for (int i = 0; i < chars.size(); i++) {

            uuid = chars.get(i).getUuid().toString();

            // Each matching characteristic sends its own permissions query while isInstaller is
            // set.
            if(uuid.contains("0000ff09")) {
                iswEO = true;

                if(isInstaller) {
                    String[] params = {"production"};
                    webApiCall.apiCall(WebApiDefs.USERS_CHECK_PERMISSIONS, params);
                }
            }
            Log.i(TAG, i + " - " + chars.get(i).getUuid().toString());
        }

        // Without a wEO device, the coverage and test buttons and the third row are hidden,
        // whatever init chose.
        if(!iswEO) {
            activity.runOnUiThread(() -> {
                buttonLLConfig3.setVisibility(View.GONE);
                reportRssiBtn.setVisibility(View.GONE);
                testOpenBtn.setVisibility(View.GONE);
            });
        }

        Log.i(TAG, "iswEO = " + iswEO);

        Log.i(TAG, "chars size = " + chars.size());

        if (chars.size() < 17) {
            if (connDialog.isShowing()) {
                connDialog.dismiss();
            }
        } else {
            Log.i(TAG, "CONNECTION TIMEOUT DISABLED");
            if (_timeoutHandler != null) {
                _timeoutHandler.removeCallbacksAndMessages(null);
            }

            // Clears leftover workers from an earlier connection before the challenge thread
            // starts the handshake chain.
            stopThreads();

            startChallenge = new Thread(startChallengeAPIThread);
            startChallenge.start();
        }
    }

    /**
     * Turns each pair of hex digits into one character: "4142" gives "AB". An odd length throws on
     * the last substring.
     */
    public static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString();
    }

    /**
     * Called from server replies that end the handshake; stopConnection makes the disconnect skip
     * reconnecting.
     */
    private void toastAndStopConnection(int resId) {
        Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
        ConnectionDoor.stopConnection();
    }

    /**
     * Continues the handshake with the server's answers. A challenge reply writes sc, and a
     * response check reply writes sr. If the link is gone or the reply is not ok, it shows a
     * message and disconnects. A permissions reply may show the third button row.
     */
    @Override
    public void onWebApiResult(int code, JSONObject result) {
        switch (code) {
            case WebApiDefs.CHALLENGE_START_REQUEST:
                Challenge_api challengeApi = new Challenge_api(result);
                if (challengeApi.isOk()) {
                    sc = challengeApi.sc;
                    if (isConnected) {
                        this.writeSCcode();
                    } else {
                        this.toastAndStopConnection(R.string.noconnected);
                    }
                } else {
                    this.toastAndStopConnection(R.string.error_challenge_start);
                }
                break;
            case WebApiDefs.CHECK_CLIENT_CR_REQUEST:
                Challenge_api checkCRApi = new Challenge_api(result);
                if (checkCRApi.isOk()) {
                    sr = checkCRApi.sr;

                    if (isConnected) {
                        this.writeSRcode();
                    } else {
                        this.toastAndStopConnection(R.string.noconnected);
                    }
                } else {
                    // Error code 403 and 810 get their own messages. Any other code, or a missing
                    // error object, gives the generic authentication error.
                    int errorMessage = R.string.authenticationerror;
                    if (checkCRApi.error != null) {
                        switch (checkCRApi.error.code) {
                            case 403: {
                                errorMessage = R.string.notaccesscloud;
                                break;
                            }
                            case 810: {
                                errorMessage = R.string.error_low_battery;
                                break;
                            }
                            default: {
                                errorMessage = R.string.authenticationerror;
                                break;
                            }
                        }
                    }
                    this.toastAndStopConnection(errorMessage);
                }
                break;
        }

        if (code == WebApiDefs.REGISTER_STATUS_REQUEST) {
            if(result != null) {
                try {
                    String status = result.getString("status");
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                }
            }
        } else if (code == WebApiDefs.USERS_CHECK_PERMISSIONS) {
            if(result != null) {
                try {
                    JSONObject permissionsObject = result.getJSONObject("permissions");
                    String production = permissionsObject.getString("production");

                    if(production.equals("true")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!DevType.equals("wMot")) {
                                    if (iswEO) {
                                        buttonLLConfig3.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                }
            }
        }
    }

    /**
     * Two hex digits per byte: "012c" gives {0x01, 0x2C}. An odd length or null throws inside the
     * loop and yields a single zero byte instead.
     */
    public static byte[] hexStringToByteArray(String s) {
        try {
            int len = s.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i + 1), 16));
            }
            return data;
        } catch (Exception ex) {
            byte[] data = new byte[1];
            data[0] = 0;
            return data;
        }

    }

    /**
     * Shows the door-open warning when the map or the installer screen is in the foreground.
     * Otherwise it sets showOpenDoorDialog so checkshowDialog can show it later. && binds tighter
     * than ||, so each screen is tested on its own.
     */
    private static void showDoorOpenWarning() {
        if (!MapAccess.isAppPaused && MapAccess.isAppRunning ||
                (!InstallerActivity.Companion.isAppPaused() && InstallerActivity.Companion.isAppRunning())) {
            activity.runOnUiThread(() -> {
                // show door open dialog
                doorOpenDialog = new Dialog(activity);
                doorOpenDialog.setContentView(R.layout.customdialog_door_open_warning);

                TextView infoAssetTV = doorOpenDialog.findViewById(R.id.infoAssetTV);
                infoAssetTV.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Khand-Bold.ttf"));

                // Reassigns the static closeBtn to the warning dialog's button, so later
                // enableButtons and state calls act on this button instead of the connection
                // dialog's.
                closeBtn = doorOpenDialog.findViewById(R.id.buttoncerrar);
                closeBtn.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Khand-Bold.ttf"));
                closeBtn.setOnClickListener(view -> {
                    if (doorOpenDialog != null && doorOpenDialog.isShowing()) {
                        doorOpenDialog.dismiss();
                    }
                });
                doorOpenDialog.setCancelable(false);
                try {
                    doorOpenDialog.show();
                } catch (Exception e) {

                }

            });
        } else {
            showOpenDoorDialog = true;
        }
    }

    /**
     * Only the two low bits count: 01 is closed, 10 is open, and 00 or 11 is indeterminate. For
     * example, 9 gives STATE_CLOSE, while 8, forced alone, gives STATE_INDET.
     */
    private static int checkFCState(int finalFlags) {
        int fcState = STATE_INDET;
        if ((finalFlags & 0x03) == 0x03 || (finalFlags & 0x03) == 0x00) {
            fcState = STATE_INDET;
        } else if ((finalFlags & 0x01) == 0x01) {
            // is closed
            fcState = STATE_CLOSE;
        } else if ((finalFlags & 0x02) == 0x02) {
            fcState = STATE_OPEN;
        }

        return fcState;
    }

    /**
     * This field and the other Thread fields below are never started directly. Each is wrapped in
     * a new Thread and so serves as a reusable Runnable. This one runs for wDoorE, then the
     * product type for wEO devices, then enables notifications.
     */
    public Thread readButtonPeriodThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // read button period
            int value = getCharacteristicInteger(GattDefs.GC_BUTTONPER_CHAR);
            if (-1 != value) {
                Log.i(TAG, "READING Button period");
                ButtonPeriod = value;
                Log.i(TAG, "Button period = " + ButtonPeriod);

            } else {
                Log.i(TAG, "ERROR PARSING button period");
            }

            if (iswEO) {
                readProdTypeChar();
            }

            // enable notification thread
            enableNotification = new Thread(enableNotificationThread);
            enableNotification.start();
        }
    });
    /**
     * Turns on local notification for the status characteristic and writes the standard
     * notification value to its 0x2902 client configuration descriptor. It does not wait for the
     * descriptor write, and the next status is then treated as the first.
     */
    public Thread enableNotificationThread = new Thread(new Runnable() {

        @Override
        public void run() {
            if (isConnected) {
                mBluetoothGatt.setCharacteristicNotification(getCharacteristic(GattDefs.GC_STATUS_CHAR), true);
                UUID uuid2 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                BluetoothGattDescriptor descriptor = getCharacteristic(GattDefs.GC_STATUS_CHAR).getDescriptor(uuid2);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);

                isFirstState = true;
                if (connDialog.isShowing()) {
                    connDialog.dismiss();
                }
            }
        }
    });
    private static Thread writeButtonPeriodThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // The period is written as 4 hex digits: 300 becomes "012c", which is 2 bytes. After
            // the write succeeds, the session is ended.
            BluetoothGattCharacteristic characteristic = getCharacteristic(GattDefs.GC_BUTTONPER_CHAR);

            String hexValue = String.format("%04x", ButtonPeriod);
            byte[] value = hexStringToByteArray(hexValue);
            characteristic.setValue(value);


            Log.i(TAG, "write Button period = " + hexValue);

            mBluetoothGatt.writeCharacteristic(characteristic);
            try {
                while (!writeOK) {
                    Thread.sleep(10);
                }
                Log.i(TAG, "wMotConfig WRITE DONE!");

                writeOK = false;
                // display toast when write is correct
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, activity.getString(R.string.savewmotconfig), Toast.LENGTH_LONG).show();
                });

                // stopConnection marks the disconnect as user-initiated, so writing the period
                // ends the session without a reconnect.
                stopConnection();

            } catch (Exception ex) {
                Log.i(TAG, "ERROR PARSING VALUE wMotConfig");
            }
        }
    });
    // thread for reading state of opened, closed or forced
    private Thread readMotorStateThread = new Thread(new Runnable() {

        @Override
        public void run() {

            int flagToState = 0;
            boolean isError = false;

            // wMot reports no door flags, so the pending command alone decides what is reported:
            // an open or close is sent as done.
            if (DevType.equals("wMot")) {
                setDoorStateInScreenWMOT(true);
                if (checkAction == GattDefs.OPEN_ACTION) {
                    String[] params = {GattDefs.opening_status, AssetID, ProductID};
                    webApiCall.apiCall(WebApiDefs.REGISTER_STATUS_REQUEST, params);
                } else if (checkAction == GattDefs.CLOSE_ACTION) {
                    String[] params = {GattDefs.closing_status, AssetID, ProductID};
                    webApiCall.apiCall(WebApiDefs.REGISTER_STATUS_REQUEST, params);
                }

            } else {
                // read status motor
                int value = getCharacteristicInteger(GattDefs.GC_OPENDOOR_CHAR);
                String alarm = "";
                if (-1 != value) {
                    Log.i(TAG, "readMotorStateThread OK => " + String.valueOf(value));
                    flagToState = checkFCState(lastFlag);
                    setDoorStateInScreen(flagToState);

                    if (connectionCallbacks != null) connectionCallbacks.onConnectionStateChanged(flagToState, DevType);

                    // send socket
                    if (DevType.equals("wDoorE")) {
                        if (dontSendAlarm) {
                            alarm = "";
                            dontSendAlarm = false;
                        } else if (flagToState == STATE_OPEN) {
                            alarm = GattDefs.opening_status;
                        } else if (flagToState == STATE_CLOSE) {
                            alarm = GattDefs.closing_status;
                        } else {
                            alarm = ""; // all indet
                        }
                    } else if (!DevType.equals("wGravity")) {// here we will check the errors for the motors
                        // check here if not indeterminated send alarms
                        if (checkAction == GattDefs.OPEN_ACTION) {
                            if (value == GattDefs.NO_ACTION || value == GattDefs.OPEN_ACTION) {
                                if (flagToState == STATE_OPEN) {
                                    alarm = GattDefs.opening_status;
                                } else {
                                    alarm = GattDefs.opening_error_status;
                                    isError = true;
                                }
                            } else if (value == GattDefs.ERROR_ACTION) {
                                alarm = GattDefs.opening_error_status;
                                isError = true;
                            } else {
                                alarm = "";
                            }
                        } else if (checkAction == GattDefs.CLOSE_ACTION) {
                            if (value == GattDefs.NO_ACTION || value == GattDefs.CLOSE_ACTION) {
                                if (flagToState == STATE_CLOSE) {
                                    alarm = GattDefs.closing_status;
                                } else {
                                    alarm = GattDefs.closing_error_status;
                                    isError = true;
                                }
                            } else if (value == GattDefs.ERROR_ACTION) {
                                alarm = GattDefs.closing_error_status;
                                isError = true;
                            } else {
                                alarm = "";
                            }
                        } else {
                            if (dontSendAlarm) {
                                dontSendAlarm = false;
                                alarm = "";
                            } else {
                                if (flagToState == STATE_OPEN) {
                                    alarm = GattDefs.opening_status;
                                } else if (flagToState == STATE_CLOSE) {
                                    alarm = GattDefs.closing_status;
                                } else {
                                    alarm = ""; // all indet
                                }
                            }
                        }
                    } else {
                        alarm = "";
                    }

                    if (!alarm.isEmpty()) {
                        String[] params = {alarm, AssetID, ProductID};
                        webApiCall.apiCall(WebApiDefs.REGISTER_STATUS_REQUEST, params);
                    }
                } else {
                    Log.i(TAG, "EX ERROR PARSING VALUE");
                }
            }

            // Cleared on every path, so a later notification without a command is judged as
            // spontaneous.
            checkAction = GattDefs.NO_ACTION;

            if (isError) {
                activity.runOnUiThread(() -> {
                    AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    dialog.setTitle(activity.getString(R.string.opencloseerror));
                    dialog.setMessage(activity.getString(R.string.opencloseerrormsg));
                    dialog.setCancelable(false);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            (dialog1, which) -> {
                                dialog1.dismiss();
                            });
                    dialog.show();
                });
            }
        }
    });
    // thread for writing opening the door
    private Thread writeOpenDoorThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // cancel timer if open or close is pressed again
            if (checkActionTimer != null) {
                checkActionTimer.cancel();
            }
            checkAction = GattDefs.NO_ACTION;

            BluetoothGattCharacteristic characteristic = getCharacteristic(GattDefs.GC_OPENDOOR_CHAR);
            byte[] value = hexStringToByteArray(GattDefs.hex_open_value);
            characteristic.setValue(value);
            Log.i(TAG, "OPEN DOOR");

            mBluetoothGatt.writeCharacteristic(characteristic);
            try {
                while (!writeOK) {
                    Thread.sleep(10);
                }
                Log.i(TAG, "WRITE DONE!");
                writeOK = false;
            } catch (Exception ex) {
                Log.i(TAG, "ERROR PARSING VALUE");
                // An interrupted wait returns before checkAction is set, so no outcome is judged
                // for this command.
                return;
            }

            activity.runOnUiThread(() -> {
                enableButtons(false);
                actionTV.setText(activity.getString(R.string.openingdoor));
            });

            MyTimerTask task2 = new MyTimerTask();
            checkActionTimer = new Timer();
            int fcState = checkFCState(lastFlag);

            if (DevType.equals("wMot")) {
                checkActionTimer.schedule(task2, (RelayTime+10)*1000);
            } else if (DevType.equals("wDoorE")) {
                checkActionTimer.schedule(task2, (RelayTime+1)*1000);
            } else {
                if (fcState == STATE_OPEN) { // is opened
                    checkActionTimer.schedule(task2, 3000); // 3 seconds
                } else {
                    checkActionTimer.schedule(task2, 20000); // 20 seconds
                }
            }

            // Set only after the timer is scheduled; a notification arriving first is still judged
            // with NO_ACTION.
            checkAction = GattDefs.OPEN_ACTION;
        }
    });
    private Thread writeDFUModeThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Writes the close value to the button-period characteristic instead of the command
            // one, and schedules no check.
            BluetoothGattCharacteristic characteristic = getCharacteristic(GattDefs.GC_BUTTONPER_CHAR);
            byte[] value = hexStringToByteArray(GattDefs.hex_close_value);
            characteristic.setValue(value);
            Log.i(TAG, "DFU MODE");
            mBluetoothGatt.writeCharacteristic(characteristic);
            try {
                while (!writeOK) {
                    Thread.sleep(10);
                }
                Log.i(TAG, "WRITE DONE!");
                writeOK = false;
            } catch (Exception ex) {
                Log.i(TAG, "ERROR PARSING VALUE");
            }
        }
    });
    // thread for writing closing door
    private Thread writeCloseDoorThread = new Thread(new Runnable() {

        // Same sequence as opening, with the close value. The check waits RelayTime+10 s for wMot
        // and 20 s for every other type.
        @Override
        public void run() {
            // cancel timer if open or close is pressed again
            if (checkActionTimer != null) {
                checkActionTimer.cancel();
            }
            checkAction = GattDefs.NO_ACTION;

            BluetoothGattCharacteristic characteristic = getCharacteristic( GattDefs.GC_OPENDOOR_CHAR);
            byte[] value = hexStringToByteArray(GattDefs.hex_close_value);
            characteristic.setValue(value);
            Log.i(TAG, "CLOSE DOOR");
            mBluetoothGatt.writeCharacteristic(characteristic);
            try {
                while (!writeOK) {
                    Thread.sleep(10);
                }
                Log.i(TAG, "WRITE DONE!");
                writeOK = false;
            } catch (Exception ex) {
                Log.i(TAG, "ERROR PARSING VALUE");
                return;
            }

            activity.runOnUiThread(() -> {
                enableButtons(false);
                actionTV.setText(activity.getString(R.string.closingdoor));
            });

            MyTimerTask task2 = new MyTimerTask();
            checkActionTimer = new Timer();
            if (DevType.equals("wMot")) {
                checkActionTimer.schedule(task2, (RelayTime+10)*1000);
            } else {
                checkActionTimer.schedule(task2, 20000);
            }

            checkAction = GattDefs.CLOSE_ACTION;
        }
    });
    // thread for writing stop door
    private Thread writeStopDoorThread = new Thread(new Runnable() {

        // Same sequence with the stop value. Because STOP_ACTION matches neither the open nor the
        // close branch in readMotorStateThread, its outcome is reported as a plain state change.
        @Override
        public void run() {
            // cancel timer if open or close is pressed again
            if (checkActionTimer != null) {
                checkActionTimer.cancel();
            }
            checkAction = GattDefs.NO_ACTION;

            BluetoothGattCharacteristic characteristic = getCharacteristic(GattDefs.GC_OPENDOOR_CHAR);
            byte[] value = hexStringToByteArray(GattDefs.hex_stop_value);
            characteristic.setValue(value);
            Log.i(TAG, "STOP DOOR");
            mBluetoothGatt.writeCharacteristic(characteristic);
            try {
                while (!writeOK) {
                    Thread.sleep(10);
                }
                Log.i("WRITE CONFIG", "WRITE DONE!");
                writeOK = false;
            } catch (Exception ex) {
                Log.i("EX", "ERROR PARSING VALUE");
                return;
            }

            activity.runOnUiThread(() -> {
                enableButtons(false);
                actionTV.setText(activity.getString(R.string.stoppingdoor));
            });

            MyTimerTask task2 = new MyTimerTask();
            checkActionTimer = new Timer();
            if (DevType.equals("wMot")) {
                checkActionTimer.schedule(task2, (RelayTime+10)*1000);
            } else {
                checkActionTimer.schedule(task2, 20000);
            }

            checkAction = GattDefs.STOP_ACTION;
        }
    });
    /**
     * Used for wOku devices with the wEO characteristic. Notifications are enabled only after the
     * type is read, so the type read does not race with status reads.
     */
    private Thread readProdTypeThread = new Thread(new Runnable() {

        @Override
        public void run() {
            readProdTypeChar();
            enableNotification = new Thread(enableNotificationThread);
            enableNotification.start();
        }
    });
    /**
     * Refreshes the waiting message once a second with the elapsed count until interrupted.
     */
    Thread waitRemoteOpening = new Thread(new Runnable() {

        @Override
        public void run() {
            countSeconds = 0;

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    activity.runOnUiThread(() -> {
                        if (connDialog != null && connDialog.isShowing()) {
                            String pregunta = activity.getString(R.string.wait_remote_opening) + " " + Integer.toString(countSeconds) + " " + activity.getString(R.string.seconds) + activity.getString(R.string.is_open);
                            connDialog.setMessage(pregunta);
                        }
                    });

                    countSeconds++;

                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Catching the InterruptedException from sleep clears the thread's interrupt
                    // flag. Interrupting again through the field restores it, so the loop
                    // condition ends the loop.
                    waitRemoteOpening.interrupt();
                }
            }
        }
    });
    /**
     * A failed wait is only logged and the session stays open.
     */
    private Thread writewMotConfigThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // cancel timer if open or close is pressed again
            if (checkActionTimer != null) {
                checkActionTimer.cancel();
            }
            checkAction = GattDefs.NO_ACTION;

            // wMotConfig must be even-length hex. After the write succeeds, the session ends.
            BluetoothGattCharacteristic characteristic = getCharacteristic(GattDefs.GC_RELAY_CHAR);
            byte[] value = hexStringToByteArray(wMotConfig);
            characteristic.setValue(value);
            Log.i(TAG, "write wMotConfig = " + wMotConfig);

            mBluetoothGatt.writeCharacteristic(characteristic);
            try {
                while (!writeOK) {
                    Thread.sleep(10);
                }
                Log.i(TAG, "wMotConfig WRITE DONE!");
                writeOK = false;
                // display toast when write is correct
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, activity.getString(R.string.savewmotconfig), Toast.LENGTH_LONG).show();
                });

                stopConnection();

            } catch (Exception ex) {
                Log.i(TAG, "ERROR PARSING VALUE wMotConfig");
            }
        }
    });
    /**
     * Runs from MyTimerRSSITask. "RD" means no value yet, and it rereads in 5 s up to three times.
     * A real value is shown in a coverage dialog and posted to the server. With no value after the
     * retries, an error dialog appears. A failed read only logs.
     */
    private Thread readRssiThread = new Thread(new Runnable() {

        @Override
        public void run() {
            String value = getCharacteristicString(GattDefs.GC_RSSI_CHAR);
            if (value != null) {
                Log.i(TAG, "READING RSSI");
                Rssi = value;
                Log.i(TAG, "RSSI = " + Rssi);

                if (Rssi.equals("RD") && retriesRssi < maxRetriesRssi) {
                    // read again in 5 seconds
                    MyTimerRSSITask task = new MyTimerRSSITask();
                    checkRssiTimer = new Timer();
                    checkRssiTimer.schedule(task, 5000);
                    retriesRssi++;
                } else {
                    activity.runOnUiThread(() -> {
                        AlertDialog dialog = new AlertDialog.Builder(activity).create();
                        // Once retriesRssi reaches the maximum, the dialog shows an error even
                        // when the last value is a real reading.
                        if (retriesRssi < maxRetriesRssi && !Rssi.equals("")) {
                            dialog.setTitle(activity.getString(R.string.finish_coverage));
                            dialog.setMessage(Html.fromHtml(
                                    activity.getString(R.string.coverage_value) + getGroupRssi(Rssi)));
                            String[] params = {ProductID, Rssi};
                            webApiCall.apiCall(WebApiDefs.INSTALLER_SET_COVERAGE, params);
                        } else {
                            dialog.setTitle(activity.getString(R.string.connectionerror2));
                            dialog.setMessage(activity.getString(R.string.error_coverage));
                        }
                        dialog.setCancelable(false);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                (dialog1, which) -> dialog1.dismiss());
                        dialog.show();
                        retriesRssi = 0;
                    });

                    if (connDialog != null && connDialog.isShowing()) {
                        connDialog.dismiss();
                    }

                }
            } else {
                Log.i(TAG, "ERROR PARSING RSSI");
            }
        }
    });
    /**
     * Writing "RD" asks the device to measure. The first result read is scheduled 20 seconds after
     * the write succeeds.
     */
    private Thread writeRssiThread = new Thread(new Runnable() {

        @Override
        public void run() {
            BluetoothGattCharacteristic characteristic = getCharacteristic(GattDefs.GC_RSSI_CHAR);
            characteristic.setValue("RD");

            mBluetoothGatt.writeCharacteristic(characteristic);
            try {
                while (!writeOK) {
                    Thread.sleep(10);
                }
                Log.i(TAG, "RSSI WRITE DONE!");
                writeOK = false;

                // read again in 20 seconds
                MyTimerRSSITask task = new MyTimerRSSITask();
                checkRssiTimer = new Timer();
                checkRssiTimer.schedule(task, 20000);

            } catch (Exception ex) {
                Log.i(TAG, "ERROR PARSING VALUE wMotConfig");
            }
        }
    });
    /**
     * After the write, the type is also sent to the server under ScanDoor's product id, and the
     * session is ended.
     */
    private static Thread writeProdTypeThread = new Thread(new Runnable() {

        @Override
        public void run() {
            BluetoothGattCharacteristic characteristic = getCharacteristic(GattDefs.GC_PRODTYOPE_CHAR);
            characteristic.setValue(ProdType);
            Log.i(TAG, "write Product type = " + ProdType);

            mBluetoothGatt.writeCharacteristic(characteristic);
            try {
                while (!writeOK) {
                    Thread.sleep(10);
                }
                Log.i(TAG, "Product type WRITE DONE!");
                writeOK = false;

                String[] params = {ScanDoor.getProductId(), ProdType};
                webApiCall.apiCall(WebApiDefs.PRODUCT_SET_TYPE, params);

                // display modified if ok
                activity.runOnUiThread(() -> {

                    AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    dialog.setTitle(activity.getString(R.string.modified));
                    dialog.setMessage(activity.getString(R.string.modified_ok));
                    dialog.setCancelable(false);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            (dialog1, which) -> {
                                dialog1.dismiss();
                            });
                    dialog.show();

                });

                stopConnection();

            } catch (Exception ex) {
                Log.i(TAG, "ERROR PARSING VALUE wMotConfig");
            }
        }
    });
    /**
     * Reads the lock state on its own. As elsewhere, -1 means the read failed, and LockState then
     * keeps its previous value.
     */
    public Thread readLockStateThread = new Thread(() -> {
        int locked = getCharacteristicInteger(GattDefs.GC_LOCKSTATE_CHAR);
        if (-1 != locked) {
            Log.i("READING EID SLOT", "DONE!");
            LockState = locked;

            Log.i(TAG, "LockState = " + LockState);
        } else {
            Log.i(TAG, "EX ERROR PARSING VALUE");
        }
    });
    /**
     * Writes sc to the device when it is not empty, pauses 100 ms, then reads cc from the
     * public-keys characteristic and cr from the hash characteristic. sendCRCC then checks them. A
     * failed read leaves the previous cc or cr in place.
     */
    public Thread writeSCcodeThread = new Thread(() -> {
        BluetoothGattCharacteristic characteristic = getCharacteristic(GattDefs.GC_PUBLICKEYS_CHAR);
        getCharacteristic(GattDefs.GC_HASH_CHAR);

        if (!sc.equals("")) {
            byte[] value = hexStringToByteArray(sc);
            characteristic.setValue(value);
            Log.i(TAG, "setValue = " + sc);
            mBluetoothGatt.writeCharacteristic(characteristic);
            try {
                while (!writeOK) {
                    Thread.sleep(10);
                }

                Log.i(TAG, "WRITE PUBLIC KEYS DONE!");
                writeOK = false;
            } catch (Exception ex) {
                Log.i(TAG, "ERROR PARSING VALUE publickeys");
                closeDis();
                return;
            }
        }

        // An interrupt during this pause is ignored and the reads go ahead.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }

        // read the device challenge
        String publicKeys = getCharacteristicHexString(GattDefs.GC_PUBLICKEYS_CHAR);
        if (publicKeys != null) {
            Log.i(TAG, "READING PUBLIC KEYS DONE!");
            cc = publicKeys;
            Log.i(TAG, "cc = " + cc);
        } else {
            Log.i(TAG, "EX ERROR PARSING PUBLIC KEYS");
        }

        // read the device response
        String hash = getCharacteristicHexString(GattDefs.GC_HASH_CHAR);
        if (hash != null) {
            Log.i(TAG, "READING HASH DONE!");
            cr = hash;
            Log.i(TAG, "cr = " + cr);
        } else {
            Log.i(TAG, "EX ERROR PARSING HASH");
        }

        sendCRCC();
    });
    /**
     * Writes sr to the hash characteristic and reads the lock state. If the device is now
     * UNLOCKED, it reads the type-specific settings and enables status notifications, either here
     * or from the type-specific read thread.
     */
    private Thread writeSRcodeThread = new Thread(new Runnable() {

        @Override
        public void run() {
            BluetoothGattCharacteristic characteristic = getCharacteristic( GattDefs.GC_HASH_CHAR);

            if (sr.equals("") == false) {
                byte[] value = hexStringToByteArray(sr);
                characteristic.setValue(value);
                Log.i(TAG, "[writeSRcodeThread] setValue = " + sr);
                mBluetoothGatt.writeCharacteristic(characteristic);
                try {
                    while (!writeOK) {
                        Thread.sleep(10);
                    }

                    Log.i(TAG, "[writeSRcodeThread] WRITE DONE!");
                    writeOK = false;
                } catch (Exception ex) {
                    Log.i(TAG, "[writeSRcodeThread] ERROR PARSING VALUE hash");
                    closeDis();
                    return;
                }
            }

            // read if unlocked or not
            int locked = getCharacteristicInteger( GattDefs.GC_LOCKSTATE_CHAR);
            if (-1 != locked) {
                Log.i(TAG, "[writeSRcodeThread] READING LOCKSTATE DONE!");
                LockState = locked;
                Log.i(TAG, "LockState = " + LockState);
            } else {
                Log.i(TAG, "[writeSRcodeThread] ERROR PARSING VALUE lockstate");
            }

            Log.i(TAG, "[writeSRcodeThread] LockState = " + LockState);
            if (LockState == GattDefs.UNLOCKED) {
                Log.i(TAG, "[writeSRcodeThread] enable notification");

                // read button period
                if (DevType.equals("wDoorE")) {
                    readButtonPeriod = new Thread(readButtonPeriodThread);
                    readButtonPeriod.start();
                } else if (DevType.equals("wOku") && iswEO) {
                    readProdType = new Thread(readProdTypeThread);
                    readProdType.start();
                }

                // only when is wMot
                if (DevType.equals("wMot")) {
                    String advInterv = getCharacteristicHexString( GattDefs.IC_ADVINT_CHAR);
                    if (advInterv != null && advInterv.equals("0064") == false) {
                        // change value
                        characteristic = getCharacteristic(GattDefs.IC_ADVINT_CHAR);
                        byte[] advValue = hexStringToByteArray("0064");
                        characteristic.setValue(advValue);
                        mBluetoothGatt.writeCharacteristic(characteristic);
                        try {
                            while (!writeOK) {
                                Thread.sleep(10);
                            }

                            Log.i(TAG, "[writeADVThread] WRITE DONE!");
                            writeOK = false;
                        } catch (Exception ex) {
                            Log.i(TAG, "[writeADVThread] ERROR PARSING VALUE adv");
                            return;
                        }
                    }

                    // read relay configuration
                    String relayExtra = getCharacteristicHexString(GattDefs.GC_RELAY_CHAR);
                    // Needs at least six hex digits, in the same layout as relayConfig in init.
                    if (relayExtra != null && !relayExtra.isEmpty()) {
                        RelayMode = Integer.parseInt(relayExtra.substring(0, 2), 16);
                        RelayTime = Integer.parseInt(relayExtra.substring(2, 6), 16);// in seconds
                        Log.i(TAG, "RelayMode = " + RelayMode +"; RelayTime = "+RelayTime);
                    }

                    activity.runOnUiThread(() -> {
                        actionTV.setText(activity.getString(R.string.connected));
                        checkRelayButtons();
                    });
                }

                checkProductConfiguration();

                // enable notification thread once the settings are read; a wDoorE's or a wEO
                // wOku's read thread started above enables them itself after its reads
                try {
                    // Notifications must not start while the settings read is still polling
                    // readOK, since both would share the flag.
                    if (readSettings != null) readSettings.join();
                } catch (InterruptedException ex) {
                    return;
                }
                // wDoorE and wEO wOku start notifications from their own read threads, so they are
                // skipped here to avoid enabling them twice.
                if (!DevType.equals("wDoorE") && !(DevType.equals("wOku") && iswEO)) {
                    enableNotification = new Thread(enableNotificationThread);
                    enableNotification.start();
                }
            }
        }
    });
    /**
     * Reads the lock state, and if it is LOCKED starts the handshake. With two secrets, sc is 32
     * random hex digits, or 16 bytes, generated locally; otherwise the server supplies sc. Any
     * other state starts neither the handshake nor notifications.
     */
    private Thread startChallengeAPIThread = new Thread(new Runnable() {

        @Override
        public void run() {
            int locked = getCharacteristicInteger(GattDefs.GC_LOCKSTATE_CHAR);
            if (-1 != locked) {
                Log.i(TAG, "[startChallengeAPIThread] Reading lockstate DONE!");
                LockState = locked;
                Log.i(TAG, "[startChallengeAPIThread] LockState = " + LockState);
            } else {
                Log.i(TAG, "[startChallengeAPIThread] ERROR PARSING lockstate");
            }

            if (LockState == GattDefs.LOCKED) {
                if (secrets != null && secrets.size() == 2) {// auth by mac, we generate the sc here
                    sc = getRandomHexString(32);
                    writeSCcode();
                } else {
                    // ask the server for the challenge
                    webApiCall.apiCall(WebApiDefs.CHALLENGE_START_REQUEST, null);
                }
            }
        }
    });
    /**
     * Arms the search timeout on the UI thread, then calls connectGatt with autoConnect false, so
     * the device is connected directly and results come to mGattCallback.
     */
    private Thread startConnectionThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                Log.i(TAG, "ON START CONNECTION THREAD");
                // when connecting also start timer to set connections timeout
                activity.runOnUiThread(() -> {
                    if (_timeoutHandler != null) {
                        _timeoutHandler.removeCallbacksAndMessages(null);
                    }

                    // Without callbacks, a handler that already exists is not rearmed here.
                    if (connectionCallbacks != null || _timeoutHandler == null) {
                        _timeoutHandler = new Handler();
                        // On expiry, the attempt is torn down without closeDis. If the door was
                        // open, the warning is shown. Otherwise, callers with callbacks get
                        // connectionTimeout, and those without get a connection-error alert.
                        _timeoutHandler.postDelayed(() -> {

                            if (connDialog != null && connDialog.isShowing()) {
                                connDialog.dismiss();
                            }

                            // fromUser is set first so the disconnect triggered below is not
                            // retried.
                            if (connectionCallbacks != null && !fromUser) {
                                fromUser = true;
                                if (connectionCallbacks != null) {
                                    connectionCallbacks.connectionTimeout();
                                }
                            }

                            stopThreads();

                            Log.i(TAG, "DISCONNECT CALLED1");

                            if (mBluetoothGatt != null) {
                                mBluetoothGatt.disconnect();
                                mBluetoothGatt.close();
                                mBluetoothGatt = null;
                            }

                            LockState = GattDefs.LOCKED;
                            checkAction = GattDefs.NO_ACTION;

                            if (isDoorOpen) {
                                isDoorOpen = false;
                                if (connectionDialogExt != null && connectionDialogExt.isShowing()) {
                                    connectionDialogExt.dismiss();
                                }
                                if (!DevType.equals("wMot")) {
                                    showDoorOpenWarning();
                                }
                            } else if (connectionCallbacks == null) {
                                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                                        activity);
                                final android.app.AlertDialog alert = alertDialogBuilder.create();
                                alert.setTitle(activity.getString(R.string.connectionerror2));
                                alert.setMessage(activity.getString(R.string.connectionerrormsgconn));

                                alert.setCancelable(false);
                                alert.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.ok),
                                        (dialog, which) -> {
                                            if (connectionDialogExt != null && connectionDialogExt.isShowing()) {
                                                connectionDialogExt.dismiss();
                                            }
                                            dialog.dismiss();
                                        });
                                alert.show();
                            }
                        }, _searchTimeOut);
                    }
                });// end timer code

                mBluetoothGatt = device.connectGatt(activity, false, mGattCallback);

            } catch (Exception e) {
                Log.i(TAG, "EXCEPTION IN CONNECTION THREAD" + e.toString());
            }
        }
    });

    // the devices timeout to be connect and also not to be idle
    static class MyTimerConnTask extends TimerTask {

        @Override
        public void run() {
            Log.i(TAG, "Timeout MyTimerConnTask");
            stopConnection();
        }
    }

    /**
     * Fires the coverage read scheduled by writeRssiThread or by a retry. It does nothing once the
     * link is down.
     */
    class MyTimerRSSITask extends TimerTask {

        @Override
        public void run() {
            Log.i(TAG, "Timeout MyTimerRSSITask");

            if (isConnected) {
                readRssi = new Thread(readRssiThread);
                readRssi.start();
            }
        }
    }

    // check if opening or closing state change
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.i(TAG, "Timeout MyTimerTask");
            if (isConnected) {

                if (DevType.equals("wDoorE")) {
                    dontSendAlarm = true;
                }

                readMotorState = new Thread(readMotorStateThread);
                readMotorState.start();
            }
        }
    }
}
