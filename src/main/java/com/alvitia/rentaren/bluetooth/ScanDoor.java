/*
 * Finds a nearby Bluetooth LE lock and opens a connection to it, showing progress and error
 * dialogs on the given Activity. A constructor with a non-empty address runs checkLocBT, which
 * checks location permission and GPS and then calls initializeBluetooth. That starts a low-latency
 * scan on a worker thread, shows a progress dialog and arms a timeout. The scan callback keeps the
 * strongest matching advertiser and the advertising record of the target address. connect(Product)
 * works only after allChecked is set, so a call made earlier is stored and replayed by
 * initializeBluetooth. The first connectionTimeout turns on searchMode and either looks up the
 * nearest device with the PRODUCT_BY_MAC web call, whose result in onWebApiResult offers access,
 * or hands it to a registered listener. The instance, adapter, scanner, settings and progress
 * dialog are static, so the most recently built ScanDoor is the one the static helpers act on.
 */
package com.alvitia.rentaren.bluetooth;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.json_objects.ProductByMac_api;
import com.alvitia.rentaren.listeners.ConnectionCallbacks;
import com.alvitia.rentaren.listeners.ScanResultInterface;
import com.alvitia.rentaren.ui.installer.InstallerActivity;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.utilities.api.WebApiCallbacks;
import com.alvitia.rentaren.utilities.api.WebApiDefs;
import com.alvitia.rentaren.utopic.Communication.DataCommunicationManager;
import com.alvitia.rentaren.utopic.Communication.UtopicEventHandler;
import com.alvitia.rentaren.utopic.Communication.UtopicEventInterface;
import com.alvitia.rentaren.utopic.UtopicApi.DeviceManager;

import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanDoor implements WebApiCallbacks, ConnectionCallbacks, UtopicEventInterface {

    private static String TAG = "ScanDoor";
    /**
     * Set only in initializeBluetooth; allChecked becomes true only after it is non-null, which is
     * what lets connect use it.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Target device address, compared with equals against BluetoothDevice.getAddress, so it must
     * be in exactly that form; when empty, only advertisers named with the UM prefix become
     * nearest-device candidates.
     */
    private String MAC = "";
    private String assetID = "";
    private String productID = "";
    private Activity activity;
    /**
     * Strongest candidate seen by the scan callback so far; -200 sits below real RSSI values, and
     * the null check on nearDevice also makes the first candidate win.
     */
    private BluetoothDevice nearDevice = null;
    private ScanRecord nearScan = null;
    private int nearRssi = -200;
    /**
     * Chosen per device type in connect or connectToDevice and passed to ConnectionDoor; for wMot
     * it is read from the advertising record.
     */
    public String mode_time = "";
    private static ProgressDialog connDialog;//progress dialog para concetarse
    private boolean isInstaller = false;
    private Dialog connectionDialogExt;
    /**
     * The last ScanDoor passed through initScanDoor, or the no-argument one made lazily by
     * initInstance.
     */
    private static ScanDoor instance = null;
    private static BluetoothLeScanner scanner;
    /**
     * Read once by connectToDevice for the battery value and then set back to null, so a record is
     * never reused.
     */
    private ScanRecord deviceScan;// para poder leer la bateria del dispositivo desde el advertising
    private static ScanSettings scanSettings;
    private ConnectionDoor conDoor;
    private Handler _timeoutHandler = null;
    /**
     * Milliseconds before initScanTimeout stops scanning: 30000 by default and 10000 after
     * setNearScanResult.
     */
    private int _searchTimeOut = 30000;
    /**
     * True only once initializeBluetooth has found the adapter enabled and started the scan.
     */
    private boolean allChecked = false;
    /**
     * Set by the first connectionTimeout; after that an exact address match connects straight from
     * the scan callback, and ConnectionDoor gets no callbacks.
     */
    private boolean searchMode = false;
    private Product connectionProduct = null;
    private ConnectionCallbacks connectionCallback = null;
    private Thread startScanning;
    private ArrayList<String> secrets;
    /**
     * Created only when the constructor receives a non-empty address.
     */
    private WebApiCall webApiCall;
    /**
     * The activity field is still null here, so this instance has no activity, isRunning is false
     * for it and initializeBluetooth returns early; the empty address also skips the checks and
     * the web client.
     */
    public ScanDoor() {
        initScanDoor(activity, "", "", "", isInstaller,null, null);
    }

    /**
     * The address "MAC" is non-empty, so the checks and web client start, and the candidate filter
     * accepts any advertiser named with w or UM.
     */
    public ScanDoor(Activity activity) {
        initScanDoor(activity, "MAC", "", "", true, null,null);
    }

    public ScanDoor(Activity activity, String asset_mac, String id, String productID, boolean isInstaller, Dialog dialog) {
        initScanDoor(activity, asset_mac, id, productID, isInstaller, dialog ,null);
    }

    public ScanDoor(Activity activity, String asset_mac, String id, String productID, boolean isInstaller, Dialog dialog, @Nullable ArrayList<String> secrets) {
        initScanDoor(activity, asset_mac, id, productID, isInstaller, dialog, secrets);
    }

    /**
     * Sets instance first so static helpers already act on this object, and stores the address
     * before checkLocBT so the scan callback compares against it.
     */
    private void initScanDoor(Activity activity, String asset_mac, String id, String productID, boolean isInstaller, Dialog dialog, @Nullable ArrayList<String> secrets) {
        instance = this;
        this.activity = activity;
        this.connectionDialogExt = dialog;
        this.isInstaller = isInstaller;
        initProperties(asset_mac, id, productID, secrets);

        Log.i(TAG, "MY MAC: " + MAC);

        // With an empty address nothing is scanned here; setNearScanResult can start the checks
        // later.
        if(!asset_mac.isEmpty()) {
            instance = this;
            webApiCall = new WebApiCall(activity, this);
            checkLocBT();
        }

        if (connectionDialogExt != null && !connectionDialogExt.isShowing()) {
            connectionDialogExt.show();
        }
    }

    private void initProperties(String MAC, String assetID, String productID, @Nullable ArrayList<String> secrets) {
        this.MAC = MAC;
        this.assetID = assetID;
        this.productID = productID;
        this.secrets = secrets;
    }

    /**
     * Returns the product id of the current instance, or an empty string when none exists.
     */
    public static String getProductId() {
        return (instance == null) ? "" : instance.productID;
    }

    /**
     * Used only as a Runnable: startScan wraps it in a new Thread each time; if starting the scan
     * throws, scanning stops and the progress dialog closes.
     */
    private Thread scanThread = new Thread() {
        @Override
        public void run() {
            try {
                startLeScan(true);
            } catch (Exception e) {
                finishConnecting();
            }
        }
    };

    private ScanResultInterface nearScanResult = null;

    /**
     * Cancels any pending timeout and shortens it to 10000 ms before rerunning the checks, so the
     * new timeout reports the nearest device, possibly null with RSSI -200, to the listener
     * instead of opening the search dialogs.
     */
    public void setNearScanResult(ScanResultInterface nearScanResult) {

        disableScanTimeout();
        _searchTimeOut = 10000;
        this.nearScanResult = nearScanResult;
        checkLocBT();
    }

    /**
     * Stops scanning and hides the progress dialog, but leaves the timeout armed; finishScanning
     * is the call that also cancels it.
     */
    private void finishConnecting() {
        startLeScan(false);
        if (connDialog != null && connDialog.isShowing()) {
            connDialog.dismiss();
        }
    }

    private void disableScanTimeout(){
        // Desactivo el posible Handler activo
        if (_timeoutHandler != null) {
            // A null token removes every pending post on this handler, including the timeout
            // runnable.
            _timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Full teardown: cancels the timeout, resets the shown battery to -1, drops any captured
     * advertising record, closes the external dialog, disconnects a W-Knob through
     * DataCommunicationManager, then stops the scan.
     */
    private void finishScanning() {
        disableScanTimeout();
        if (conDoor != null) {
            conDoor.setDeviceBattery(-1);
        }
        deviceScan = null;
        if (connectionDialogExt != null && connectionDialogExt.isShowing()) {
            connectionDialogExt.dismiss();
        }

        if (connectionProduct != null && connectionProduct.isWKnob()) {
            DataCommunicationManager.GetInstance().Disconnect();
        }

        finishConnecting();
    }

    private boolean isRunning() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Shows the progress dialog only when the activity is alive and an external dialog was
     * supplied; each call builds a new ProgressDialog and replaces the static reference, and its
     * cancel button runs finishScanning.
     */
    private void startScanDialog() {
        if (isRunning()) {
            if (connectionDialogExt == null) {
                return;
            }

            connDialog = new ProgressDialog(activity);
            connDialog.setTitle(activity.getString(R.string.please_wait));
            connDialog.setMessage(activity.getString(R.string.searchdoor));
            connDialog.setCancelable(false);
            connDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (di,which)->{
                finishScanning();
            });
            connDialog.show();
        }
    }

    /**
     * The Handler is created on the calling thread's looper; initializeBluetooth calls this inside
     * runOnUiThread, so it fires on the main thread. With a listener it reports the nearest
     * device; without one it searches only when searchMode is already on.
     */
    private void initScanTimeout(){
        Log.i(TAG, "Starting scan timeout");

        _timeoutHandler = new Handler();
        _timeoutHandler.postDelayed(() -> {
            Log.i(TAG, "Scan timeout fired");

            startLeScan(false);

            if (nearScanResult == null) {
                if (searchMode) {
                    checkNearDevice();
                }
            } else {
                nearScanResult.onNearDeviceFound(nearDevice, nearScan, nearRssi);
            }
        }, _searchTimeOut);
    }

    /**
     * With no candidate, offers a retry that forces the adapter off and on again through
     * initializeBluetooth(true), or a cancel that closes the external dialog; otherwise asks the
     * server which product has the nearest address, and the answer arrives in onWebApiResult.
     */
    private void checkNearDevice() {
        finishConnecting();
        if (nearDevice == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(activity.getString(R.string.connectionerror2));
            alertDialog.setMessage(activity.getString(R.string.error_any_device));
            alertDialog.setCancelable(false);

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.ok), (di,which)->{
                initializeBluetooth(true);
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (di,which)->{
                if (connectionDialogExt != null && connectionDialogExt.isShowing()) {
                    connectionDialogExt.dismiss();
                }
                di.dismiss();
            });

            alertDialog.show();
        } else {
            startScanDialog();
            Log.i(TAG, "Near device found => " + nearDevice.getAddress());
            String[] params = new String[1];
            params[0] = nearDevice.getAddress();
            webApiCall.apiCall(WebApiDefs.PRODUCT_BY_MAC, params);
        }
    }

    /**
     * On Android M and later, a missing coarse-location permission triggers a request with code 1
     * and returns without scanning; scanning then starts only when checkLocBT or
     * initializeBluetooth runs again.
     */
    private void checkLocBT () {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// si el SDK es un Android M
            Log.i("CHECK", "CHECK BT - VERSION IS M");
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.i("CHECK", "CHECK BT - LOCATION PERMISSION OF - REQUEST 1");
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1); // REQUEST 1
            } else {
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE); //Aquí se determina si el GPS está activo
                // A missing LocationManager is treated as GPS enabled, so the scan goes ahead.
                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    buildAlertMessageNoGps();
                } else {
                    initializeBluetooth();
                }
            }
        } else {
            initializeBluetooth();
        }
    }

    /**
     * Neither button starts a scan: "yes" opens the location settings with request code 2 and "no"
     * closes the external dialog.
     */
    private void buildAlertMessageNoGps() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.needgpspermission))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes),(dialog, id) ->{
                    activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
                })
                .setNegativeButton(activity.getString(R.string.no), (dialog, id) ->{
                    dialog.cancel();
                    closeConnection();
                });
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Creates a no-argument ScanDoor only when none exists yet, so static calls never hit a null
     * instance.
     */
    private static void initInstance() {
        if (instance == null)
            instance = new ScanDoor();
    }

    public static void initializeBluetooth() {
        initInstance();
        instance.initializeBluetooth(false);
    }

    /**
     * Requires a live activity. A disabled adapter leads to an enable request with code 1 and no
     * scan; an enabled one gets scan settings, the progress dialog and timeout on the UI thread,
     * allChecked, the scan thread and any stored connect request.
     */
    private void initializeBluetooth(boolean forceOff) {
        Log.i(TAG, "initialize bluetooth");

        if (!isRunning()) {
            return;
        }

        if (!activity.getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(activity, R.string.error_ble_not_supported, Toast.LENGTH_SHORT).show();
            activity.finish();
        }

        if (!activity.getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Toast.makeText(activity, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            // Initializes Bluetooth adapter.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(activity, R.string.error_getting_bluetooth_adapter, Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {


                boolean turningOff = false;
                if (forceOff) {
                    // Turns the adapter off for a retry; it turns off a moment later, so once the
                    // adapter has taken the request the enable request below is shown to the user.
                    turningOff = mBluetoothAdapter.disable();
                }


                // After a successful disable request the adapter may still report enabled, so
                // turningOff forces the enable prompt regardless.
                if (turningOff || !mBluetoothAdapter.isEnabled()) {
                    final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableBtIntent, 1);
                } else {
                    setScanSettings();
                    Log.i(TAG, "Start Scan");

                    activity.runOnUiThread(() -> {
                        startScanDialog();
                        initScanTimeout();
                    });

                    // Set before startScan and the replayed connect, because connect returns early
                    // while it is false.
                    allChecked = true;
                    startScan();

                    if (connectionProduct != null) {
                        connect(connectionProduct); // conexión pendiente solicitada antes de completar las comprobaciones
                    }
                }
            }
        }
    }

    /**
     * Only closes the external dialog of the current instance; it does not stop scanning.
     */
    public static void closeConnection() {
        initInstance();

        if (instance.connectionDialogExt != null && instance.connectionDialogExt.isShowing()) {
            instance.connectionDialogExt.dismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        scanSettings = builder.build();
        scanner = mBluetoothAdapter.getBluetoothLeScanner();
    }

    /**
     * A fresh Thread per call, since a started Thread cannot be started again.
     */
    private void startScan() {
        startScanning = new Thread(scanThread);
        startScanning.start();
    }

    /**
     * Stores the product before the guard, so a call made before the checks finish, or one without
     * a product type, is kept for initializeBluetooth to replay.
     */
    public void connect(Product connectionProduct) {
        this.connectionProduct = connectionProduct;

        if (!allChecked || connectionProduct.product_type == null) {
            return;// esto es para seguir desabilitado (Gris) esperando a que ConnectionDoor se active cuando haya conexión
        }

        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MAC);

        // For a W-Knob the scan stops and the record is dropped, this object is registered as the
        // event receiver, the DataCommunicationManager connection is opened, and only then is
        // ConnectionDoor built.
        if (connectionProduct.isWKnob()) {
            deviceScan = null;
            startLeScan(false); // se paraliza el scannig en el metodo connect
            DataCommunicationManager.GetInstance().AddEventHandler(new UtopicEventHandler("ScanDoorDialog", connectionProduct, this, activity.getApplicationContext()));
            DataCommunicationManager.GetInstance().Connect(activity.getApplicationContext(), connectionProduct);
            connectToDevice(device, connectionProduct.product_type.key, mode_time, isInstaller);
        }else {
            switch (connectionProduct.product_type.key) {
                case "wDoorE": {
                    Log.i(TAG, "Version FW: wDoor ECO(3)");
                    mode_time = "010003";
                    connectToDevice(device, connectionProduct.product_type.key, mode_time, isInstaller);
                }
                break;
                // wMot keeps the current mode_time, which connectToDevice may have read from the
                // advertising record.
                case "wMot": {
                    connectToDevice(device, connectionProduct.product_type.key, mode_time, isInstaller);
                }
                break;
                case "wOku": {
                    Log.i(TAG, "Version FW: WOku (2)");
                    mode_time = "01000f";
                    connectToDevice(device, connectionProduct.product_type.key, mode_time, isInstaller);
                }
                break;
                // Unknown product types connect with installer mode off.
                default: {
                    connectToDevice(device, connectionProduct.product_type.key, mode_time, false);
                }
            }
        }

        if (connDialog != null && connDialog.isShowing()) {// Salgo de la espera de Conexion y cierro la ventana de progressdialog que indica espera
            connDialog.dismiss();
        }
    }

    /**
     * A null filter list reports every advertiser. Stopping can throw IllegalStateException when
     * Bluetooth is off, which is ignored; both branches do nothing without a scanner.
     */
    private void startLeScan(boolean val) {
        if (val && scanner != null && mScanCallback != null) {
            scanner.startScan(null, scanSettings, mScanCallback);
        } else if (scanner != null && mScanCallback != null) {
            try {
                scanner.stopScan(mScanCallback);
            } catch (IllegalStateException ex) {

            }
        }
    }

    /**
     * Gets callbacks from ConnectionDoor only outside searchMode. Battery comes from the product
     * unless a record was captured: the hex string has two characters per byte, so characters 40
     * to 41 are byte 20, and "5a" there gives 90. conBattery marks a value read from advertising.
     */
    private void connectToDevice(BluetoothDevice device, String type, String mode_time, boolean installer) {
        conDoor = new ConnectionDoor(activity, device, assetID, connectionProduct, connectionDialogExt, type, mode_time, installer, secrets, searchMode ? null : this);

        int battery = connectionProduct.getBattery();

        boolean conBattery = false;

        if (deviceScan != null) {
            String advertising = byteArrayToHex(deviceScan.getBytes());
            battery = Integer.valueOf(advertising.substring(40, 42), 16);//valor decimal de la bateria
            deviceScan = null;
            conBattery = true;
        }

        conDoor.setDeviceBattery(battery, conBattery);
    }

    /**
     * Called from the scan callback in searchMode and from the access button in onWebApiResult. It
     * keeps the record for the battery read, picks the device type from the name and advertising
     * bytes, and closes the progress dialog on every path; names matching no known type connect
     * nothing.
     */
    private void connectToDevice(BluetoothDevice device, ScanRecord scanRecord) {
        if (scanRecord != null) {
            deviceScan = scanRecord;
            String advertising = byteArrayToHex(scanRecord.getBytes());
            String devName = device.getName() != null ? device.getName() : "";// obtener el nombre del device
            Log.i(TAG, "Puerta encontrada: " + devName + " " + MAC);
            Log.i(TAG, "advertising = " + advertising);

            finishConnecting();// para cerrar la ventana progressdialog cuando cierra o se aisla

            if (connDialog == null) {
                startScanDialog();
            }

            if (connDialog != null && !connDialog.isShowing()) {
                connDialog.show();// si la ventana progressdialog no está abierta se activa
            }

            if (devName.contains("wOku") || devName.contains("wDoor")) {
                Log.i(TAG, "dev type = wOku|wDoor");

                // Characters 26 to 29 of the hex string are bytes 13 and 14 of the record.
                String selector = advertising.substring(26, 30);// si es auno o a una puerta desde el advertising

                switch(selector){
                    case "3033":// significa que es la puerta
                    {
                        Log.i(TAG, "Version FW: wDoor ECO(3)");
                        mode_time = "010003";
                        connectToDevice(device, "wDoorE", mode_time, isInstaller);
                    } break;
                    case "3032":// significa que es el wOku
                    {
                        Log.i(TAG, "Version FW: WOku (2)");
                        mode_time = "01000f";
                        connectToDevice(device, "wOku", mode_time, isInstaller);
                    } break;
                    default:// significa que es el wOku viejo
                    {
                        connectToDevice(device, "wOkuOld", mode_time, false);
                    }
                }
            } else if (devName.contains("wMot")) {
                Log.i(TAG, "dev type = wMot");

                // Six hex characters, bytes 15 to 17 of the record, become mode_time.
                mode_time = advertising.substring(30, 36); // aquí es donde se saca el modo del advertising
                Log.i(TAG, "mode_time = " + mode_time);
                connectToDevice(device, "wMot", mode_time, isInstaller);
            }
        } else {
            Toast.makeText(activity, R.string.error_getting_bluetooth_advertising, Toast.LENGTH_SHORT).show();
        }
        if (connDialog != null) {
            connDialog.dismiss();
        }
    }

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            final BluetoothDevice device = result.getDevice();
            // Drops the colons and keeps the last six hex characters: "AA:BB:CC:DD:EE:FF" gives
            // "DDEEFF", the suffix a candidate's name must end with.
            String lastMacDigits = device.getAddress().replaceAll(":", "").substring(6);
            String devName = device.getName();

            if (devName != null) {
                // Computed only for the log line below.
                String isWKnob = String.valueOf(devName.startsWith("UM") && devName.endsWith(lastMacDigits));

                Log.v(TAG, "SCANNED: " + (devName) + " MAC: " + device.getAddress() + " LAST: " + lastMacDigits + " RSSI: " + result.getRssi() + " SEARCH: " + MAC.isEmpty() + " isWKnob: " + isWKnob);
            }

            if (devName != null && (devName.startsWith("w") || devName.startsWith("UM")) && devName.endsWith(lastMacDigits)) {
                // After the first candidate, only a stronger RSSI replaces it; with an empty
                // address, only UM names qualify.
                if( (nearDevice == null || result.getRssi() > nearRssi) && (!MAC.isEmpty() || devName.startsWith("UM"))) {
                    nearDevice = device;
                    nearRssi = result.getRssi();
                    nearScan = result.getScanRecord();
                }
            }

            // On an exact address match the record is saved for the battery read, and outside
            // searchMode scanning stops once a record is in hand.
            if (device.getAddress().equals(MAC)) {
                deviceScan = result.getScanRecord();
                if (!searchMode && deviceScan != null) {
                    startLeScan(false);
                }
            }

            if (searchMode && device.getAddress().equals(MAC)) {
                connectToDevice(device, result.getScanRecord());
            }
        }
    };

    /**
     * Masking with 0xff turns each byte into 0 to 255, so -1 prints as "ff"; output is lowercase,
     * two characters per byte, and an empty array gives an empty string.
     */
    static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);

        for (byte b : a) {
            sb.append(String.format("%02x", b & 0xff));
        }

        return sb.toString();
    }

    /**
     * Null until a connectToDevice call has built a ConnectionDoor.
     */
    public ConnectionDoor getConnectionDoor() {
        return conDoor;
    }

    public void setConnectionCallback(ConnectionCallbacks connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /**
     * Handles only the PRODUCT_BY_MAC reply. Access is offered when the user has access, or when
     * the product has no asset and no asset id was set; any other reply shows the not-found alert.
     * The title is the error title on both paths.
     */
    @Override
    public void onWebApiResult(int functionID, JSONObject jsonObject) {
        if (functionID == WebApiDefs.PRODUCT_BY_MAC) {
            ProductByMac_api productbyMac_api = new ProductByMac_api(jsonObject);

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

            if (connDialog != null && connDialog.isShowing()) {
                connDialog.dismiss();
            }

            finishConnecting();

            if (productbyMac_api.isOk()) {
                alertDialog.setTitle(activity.getString(R.string.connectionerror2));

                Log.i(TAG, "Has access => " + productbyMac_api.hasAccess);

                if (productbyMac_api.hasAccess || (productbyMac_api.asset == null && assetID.isEmpty())) {
                    disableScanTimeout();

                    if (productbyMac_api.asset != null) {
                        // Narrows the asset to the product that was found, so the dialog shows
                        // only that one.
                        productbyMac_api.asset.products.clear();
                        productbyMac_api.asset.products.add(productbyMac_api.product);
                        alertDialog.setMessage(String.format(Locale.getDefault(), activity.getString(R.string.error_finding_but_near), activity.getString(R.string.error_finding_device), productbyMac_api.asset.getTitle(activity, 0)));
                    } else {
                        alertDialog.setMessage(String.format(Locale.getDefault(), activity.getString(R.string.error_finding_but_near_product), activity.getString(R.string.error_finding_device), productbyMac_api.product.lock_qr));
                    }

                    alertDialog.setCancelable(false);

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.access), (di, which) -> {
                        di.dismiss();

                        // With an asset and a DoorConnectionDialog, switches this object to the
                        // found product and connects to the nearest device with its saved record;
                        // without an asset, a new DoorConnectionDialog opens for the product
                        // alone.
                        if (productbyMac_api.asset != null && connectionDialogExt != null) {
                            connectionDialogExt.show();

                            if (connectionDialogExt instanceof DoorConnectionDialog) {
                                ((DoorConnectionDialog) connectionDialogExt).disableScan();
                                ((DoorConnectionDialog) connectionDialogExt).setAsset(activity, productbyMac_api.asset, 0);
                                // Must come before connectToDevice, since ConnectionDoor is built
                                // from assetID, connectionProduct and secrets.
                                initProperties(productbyMac_api.product.mac, String.valueOf(productbyMac_api.asset.id), String.valueOf(productbyMac_api.product.id), productbyMac_api.product.getSecrets());
                                connectionProduct = productbyMac_api.product;
                                connectToDevice(nearDevice, nearScan);
                                ((DoorConnectionDialog) connectionDialogExt).enableScan();
                            }
                        } else {
                                new DoorConnectionDialog(activity).setProduct(activity, productbyMac_api.product, true);
                        }

                    });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (di, which) -> {
                        if (connectionDialogExt != null && connectionDialogExt.isShowing()) {
                            connectionDialogExt.dismiss();
                        }

                        di.dismiss();
                    });

                    // The copy button exists only for a product without an asset, and also passes
                    // the QR code to InstallerActivity when that is the host.
                    if (productbyMac_api.asset == null) {
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.copy_qr), (di, which) -> {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                            if (clipboard != null) {
                                ClipData clip = ClipData.newPlainText("lock_qr", productbyMac_api.product.lock_qr);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(activity, activity.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                            }

                            if(activity instanceof InstallerActivity) {
                                ((InstallerActivity)activity).updateLockQR(productbyMac_api.product.lock_qr);
                            }

                            di.dismiss();
                        });
                    }
                } else {
                    initDeviceNotFoundAlert(alertDialog);
                }
                alertDialog.show();
            } else {
                initDeviceNotFoundAlert(alertDialog);
                alertDialog.show();
            }
        }
    }

    /**
     * Tears down scanning before filling in the alert; the caller shows it.
     */
    private void initDeviceNotFoundAlert(AlertDialog alertDialog) {
        finishScanning();

        alertDialog.setTitle(activity.getString(R.string.connectionerror2));
        alertDialog.setMessage(activity.getString(R.string.error_finding_device));
        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.ok), (di, which) -> {
            if (connectionDialogExt != null && connectionDialogExt.isShowing()) {
                connectionDialogExt.dismiss();
            }
            di.dismiss();
        });
    }

    /**
     * Cancels the timeout and stops scanning before forwarding, so no search runs once connected.
     */
    @Override
    public void connectionEstablished() {
        disableScanTimeout();
        finishConnecting();

        if (connectionCallback != null) {
            connectionCallback.connectionEstablished();
        }
    }

    @Override
    public void connectionTimeout() {
        // The first timeout turns on search mode and stops scanning. It then either offers the
        // nearest device found or hands the result to the registered listener. The searchMode flag
        // stops this from running twice.
        disableScanTimeout();
        if(!searchMode) {
            startLeScan(false);
            searchMode = true;

            if(this.nearScanResult == null) {
                activity.runOnUiThread(()-> {
                    checkNearDevice();
                });
            } else {
                this.nearScanResult.onNearDeviceFound(nearDevice, nearScan, nearRssi);
            }
        }

        // Forwarded on every timeout, including repeats after searchMode is on.
        if (connectionCallback != null) {
            connectionCallback.connectionTimeout();
        }
    }

    /**
     * Tears everything down, including a W-Knob link, then forwards the loss.
     */
    @Override
    public void connectionLost() {

        finishScanning();

        if (connectionCallback != null) {
            connectionCallback.connectionLost();
        }
    }

    @Override
    public void onConnectionStateChanged(final int state, String message) {
        if (connectionCallback != null) {
            connectionCallback.onConnectionStateChanged(state, message);
        }
    }

    @Override
    public void onConnected(Product product) {
        conDoor.hideConnectingDialog();
    }

    /**
     * Hides the connecting dialog, sends the product configuration through the activity, then runs
     * the full teardown.
     */
    @Override
    public void onDisconnected(Product product) {
        conDoor.hideConnectingDialog();

        product.sendConfiguration(activity);

        ScanDoor.this.finishScanning();
    }

    @Override
    public void onBatteryReceived(int battery) {
        conDoor.setDeviceBattery(battery, true);
    }


    @Override
    public void onInformationReceived(String info) {
        String optionRegDoor = "";

        // Read before the switch, so the logging choices below use the action as it was before
        // this message.
        int lastAction = DataCommunicationManager.GetInstance().getLastAction();

        int value_action;

        switch (info) {
            case "OPR":
                value_action = 0;
                break;
            case "OPB":
                value_action = 1;
                break;
            case "CLR":
                value_action = 2;
                break;
            case "CLB":
                value_action = 3;
                break;
            case "C1R":
                value_action = 4;
                break;
            case "C1B":
                value_action = 5;
                break;
            default:
                value_action = -1;
                break;
        }

        // Both open codes show STATE_OPEN. An open after last action OPEN is logged as an opening event.
        switch (value_action) {
            case 0:
                // PUERTA: OPEN
            case 1: { // PUERTA: OPEN MOVING
                conDoor.setDoorStateInScreen(ConnectionDoor.STATE_OPEN);

                if (DeviceManager.OPEN == lastAction) {
                    optionRegDoor = GattDefs.opening_status;
                    DataCommunicationManager.GetInstance().setLastAction(0);
                }

                // Only open states are forwarded to the external callback, with the product type
                // key as the message.
                if (connectionCallback != null && connectionProduct != null) {
                    connectionCallback.onConnectionStateChanged(ConnectionDoor.STATE_OPEN, connectionProduct.product_type.key);
                }

            } break;
            case 2:
            case 3:
            case 4:
            case 5: {// PUERTA: CLOSED
                conDoor.setDoorStateInScreen(ConnectionDoor.STATE_CLOSE);

                // A close is logged only when the last action was neither OPEN nor 0; after logging,
                // the last action is reset to 0.
                if(DeviceManager.OPEN != lastAction && 0 != lastAction) {
                    optionRegDoor = GattDefs.closing_status;
                    DataCommunicationManager.GetInstance().setLastAction(0);
                }
            } break;
            default: {
                conDoor.setDoorStateInScreen(ConnectionDoor.STATE_INDET);
            }
        }

        // A registry entry with type, asset and product ids is posted to registries/new only when
        // one of the rules above chose a type.
        if (!optionRegDoor.isEmpty()) {
            JSONObject newRegisterDoors = new JSONObject();
            try {
                newRegisterDoors.put("type", optionRegDoor);
                newRegisterDoors.put("asset_id", assetID);
                newRegisterDoors.put("product_id", productID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webApiCall.send("registries/new", newRegisterDoors);
        }
    }

}
