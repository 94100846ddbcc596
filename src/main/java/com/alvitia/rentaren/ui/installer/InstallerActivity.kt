/*
 * Lets an installer enter or scan a lock code and look it up through InstallerViewModel, then
 * either open an assignment dialog or start a Bluetooth door scan and connection for the product
 * found. The lockQR label holds the code that every lookup and MAC assignment sends, and the
 * scanner result and the optional text field both write into it. onClick sets testMode before each
 * lookup, and checkAssignInfoResponse later reads it to pick the connection path or the assign
 * path, and the error dialog or the toast. Connection and information callbacks make the assign
 * button visible again after a fresh scan has hidden it. The companion flags track this activity's
 * lifecycle for the whole process.
 */
package com.alvitia.rentaren.ui.installer

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.alvitia.rentaren.R
import com.alvitia.rentaren.bluetooth.ConnectionDoor
import com.alvitia.rentaren.bluetooth.ScanDoor
import com.alvitia.rentaren.di.InjectableActivity
import com.alvitia.rentaren.dialogs.AssignDialog
import com.alvitia.rentaren.dialogs.DoorConnectionDialog
import com.alvitia.rentaren.json_objects.Product
import com.alvitia.rentaren.json_objects.Status
import com.alvitia.rentaren.listeners.ConnectionCallbacks
import com.alvitia.rentaren.listeners.ScanResultInterface
import com.alvitia.rentaren.login.ScanActivity
import com.alvitia.rentaren.utopic.Communication.UtopicEventInterface
import com.alvitia.rentaren.vo.installer.AssignInfoResponse
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.response.StatusResponse

import java.util.Locale

import org.json.JSONObject

/**
 * The activity acts as its own click listener, as the connection callback given to
 * DoorConnectionDialog, and as the receiver of web API results.
 */
class InstallerActivity : InjectableActivity(), View.OnClickListener, ConnectionCallbacks, UtopicEventInterface {


    /**
     * Null until an access-mode lookup succeeds for a product that is neither wPorter nor wMot2,
     * and replaced by a new dialog on each such lookup.
     */
    private var connectionDialog: DoorConnectionDialog? = null

    private var fab1: FloatingActionButton? = null
    /**
     * Its text is the one value passed to assignInfo and assignMac, so whatever the scanner or the
     * text field last wrote is what gets looked up.
     */
    internal var lockQR: TextView? = null
    private var lockQrET: EditText? = null
    private var accessBtn: Button? = null
    private var assignBtn: Button? = null

    /**
     * True only while the latest click was accessBtn, and read when the lookup response arrives
     * rather than when the click happens.
     */
    private var testMode = false
    private var wKnobSyncMode = false
    private var isWMot = false

    /**
     * Must be assigned in onCreate before any click can reach onClick or the response handlers.
     */
    protected lateinit var installerViewModel: InstallerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installer)
        // Created before the views are wired, so a click can never find the view model
        // uninitialized.
        installerViewModel = ViewModelProviders.of(this, viewModelFactory).get(InstallerViewModel::class.java)
        // These flags live in the companion object, so they are shared by every instance and are
        // updated from each lifecycle callback.
        isAppRunning = true
        title = ""
        initViews()
    }

    override fun onResume() {
        super.onResume()
        isAppRunning = true
        isAppPaused = false
        // Runs on every resume, after the flags are updated, so any read of them during the call
        // sees the activity as running and not paused.
        ConnectionDoor.checkshowDialog()
    }

    override fun onPause() {
        super.onPause()
        isAppPaused = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isAppRunning = false
        isAppPaused = false
    }

    /*********************************************************************
     * Initialize all the views
     */
    private fun initViews() {
        initToolbar()

        // Each of these ids must exist in activity_installer, or the non-null assertions throw
        // while the views are being set up.
        fab1 = findViewById(R.id.fab)
        fab1!!.setOnClickListener(this)

        lockQR = findViewById(R.id.lockQR)
        lockQR!!.setOnClickListener(this)

        lockQrET = findViewById(R.id.lockQrET)
        accessBtn = findViewById(R.id.accessBtn)
        assignBtn = findViewById(R.id.assignBtn)
        accessBtn!!.setOnClickListener(this)
        assignBtn!!.setOnClickListener(this)

        // Runs last because it dereferences both lockQR and lockQrET.
        initLockQrView()
    }

    /*********************************************************************
     * Initialize lockqrView
     */
    private fun initLockQrView() {
        // With no profile, or without product entry allowed, both views keep the visibility set by
        // the layout, and the label stays the way to open the scanner.
        if (userProfile != null && userProfile!!.allowProductEntry) {

            /* ONLY USERS ALLOWED TO ENTER PRODUCTS CAN USE THE TEXT FIELD */
            lockQR!!.visibility = View.GONE
            lockQrET!!.visibility = View.VISIBLE
            // Each edit copies the field's whole text into lockQR, so typing "AB12" leaves lockQR
            // showing "AB12", ready for the next lookup.
            lockQrET!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun afterTextChanged(editable: Editable) {
                    val typedText = lockQrET!!.text.toString()
                    if (typedText != null) {
                        lockQR!!.text = typedText
                    }
                }
            })
        }
    }

    /*********************************************************************
     * Update lockQr in this view
     * @param text
     */
    fun updateLockQR(text: String) {
        // Writes both views so they agree; with the watcher attached, setText also runs
        // afterTextChanged, which writes the same text into lockQR again.
        lockQR!!.text = text
        lockQrET!!.setText(text)
    }

    /*********************************************************************
     * Method on click
     * @param v
     */
    override fun onClick(v: View) {

        // Cleared first so that a previous access click does not carry over into an assign or scan
        // click.
        testMode = false
        wKnobSyncMode = false

        when (v.id) {

            R.id.accessBtn -> {
                testMode = true
                // Each click adds a new lifecycle-bound observation of the lookup, and every
                // emitted Resource goes to checkAssignInfoResponse.
                installerViewModel.assignInfo(lockQR!!.text.toString())
                        .observe(this, Observer<Resource<AssignInfoResponse>> { this.checkAssignInfoResponse(it) })
            }

            // Same lookup with testMode false, so a success opens AssignDialog and an error shows
            // a toast instead of a dialog.
            R.id.assignBtn -> {
                installerViewModel.assignInfo(lockQR!!.text.toString())
                        .observe(this, Observer<Resource<AssignInfoResponse>> { this.checkAssignInfoResponse(it) })
            }

            // Both the floating button and the label open ScanActivity, and its result comes back
            // to onActivityResult under SCAN_RESULT_1.
            R.id.fab, R.id.lockQR -> {
                val intent = Intent(this, ScanActivity::class.java)
                startActivityForResult(intent, SCAN_RESULT_1)
            }
        }
    }

    /*********************************************************************
     * Intent activity result
     * @param requestCode
     * @param resultCode
     * @param resultIntent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultIntent)

        // For request code 1, RESULT_OK starts Bluetooth through ScanDoor, and any other result
        // closes the connection.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ScanDoor.initializeBluetooth()
            } else {
                ScanDoor.closeConnection()
            }
            return
        } else if (requestCode == 2) {
            // Request code 2 ignores resultCode and decides only by whether the GPS provider is
            // enabled.
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                ScanDoor.initializeBluetooth()
            } else {
                ScanDoor.closeConnection()
            }
            return
        } else if (requestCode == SCAN_RESULT_1 && resultCode == RESULT_OK) {
            // Hidden until onConnectionStateChanged or onInformationReceived shows it again.
            assignBtn!!.visibility = View.GONE
            // ScanActivity must supply the "scanResult" extra, or the assertion below throws; trim
            // { it <= ' ' } strips leading and trailing spaces and control characters, so "
            // AB12\n" becomes "AB12".
            val scanResult = resultIntent!!.getStringExtra("scanResult")
            val scanType = resultIntent.getStringExtra("scanType")

            /* MISSING SCANTYPE VALIDATION */
            updateLockQR(scanResult!!.trim { it <= ' ' })
            return
        }
    }

    /**
     * A null response is ignored, and only type 36 is handled here: an ok Status shows the success
     * message, a status that is not ok shows nothing, and any other type goes to the superclass.
     */
    override fun onWebApiResult(type: Int, response: JSONObject?) {
        var dialog: AlertDialog

        if (response != null) {
            dialog = AlertDialog.Builder(this@InstallerActivity).create()

            when (type) {

                36 -> {
                    val st = Status(response)
                    if (st.isOk) {         //STATUS OK
                        dialog.setMessage(getString(R.string.assign_correct_msg))
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { dialog, which -> dialog.dismiss() }
                        dialog.show()
                    }
                }

                else -> super.onWebApiResult(type, response)
            }
        }
    }

    /*********************************************************************
     * Change the connection state
     * @param state
     * @param productType
     */
    override fun onConnectionStateChanged(state: Int, productType: String) {
        // Either state 2 or a "wMot" product type reveals the button, and runOnUiThread posts the
        // change to the UI thread whatever thread calls this.
        if (state == 2) {
            runOnUiThread { this@InstallerActivity.assignBtn!!.visibility = View.VISIBLE }
        } else if (productType == "wMot") {
            runOnUiThread { this@InstallerActivity.assignBtn!!.visibility = View.VISIBLE }
        }
    }

    /**
     * Nothing is done for these events; only the state, information and product-type callbacks
     * change the screen.
     */
    override fun onConnected(product: Product) {

    }

    override fun onDisconnected(product: Product) {

    }

    /*********************************************************************
     * Connection established method
     */
    override fun connectionEstablished() {

    }

    /*********************************************************************
     * Connection lost method
     */
    override fun connectionLost() {

    }

    /*********************************************************************
     * Connection timeout method
     */
    override fun connectionTimeout() {

    }


    /*********************************************************************
     * Get info received
     * @param info
     */
    override fun onInformationReceived(info: String) {
        // Only "OPR" and "OPB" reveal the assign button, and any other string is ignored.
        when (info) {
            "OPR" -> runOnUiThread { this@InstallerActivity.assignBtn!!.visibility = View.VISIBLE }

            "OPB" -> runOnUiThread { this@InstallerActivity.assignBtn!!.visibility = View.VISIBLE }
        }
    }

    /*********************************************************************
     * Get battery information received
     * @param battery
     */
    override fun onBatteryReceived(battery: Int) {

    }

    /*********************************************************************
     * Method to check if the search of this knob mac has been OK
     * @param productResponse
     */
    private fun checkAssignInfoResponse(productResponse: Resource<AssignInfoResponse>) {
        // States other than SUCCESS and ERROR are ignored; SUCCESS asserts the data is non-null,
        // while ERROR passes data that may be null.
        when (productResponse.status) {
            com.rentaren.wdnetwork.vo.Status.SUCCESS -> checkAssignInfoSuccess(productResponse.data!!)
            com.rentaren.wdnetwork.vo.Status.ERROR -> checkAssignInfoError(productResponse.data)
            else -> {
            }
        }
    }

    /*********************************************************************
     * Method to check if the search has been OK for assign
     * @param assignInfoResponse
     */
    private fun checkAssignInfoSuccess(assignInfoResponse: AssignInfoResponse) {
        val isWPorter: Boolean
        val isWMot2: Boolean
        val isWKnobPairing: Boolean

        // When product_type is null, both flags below are false.
        val productType = assignInfoResponse.product.product_type
        isWPorter = productType != null && productType.key == "wPorter"
        isWMot2 = productType != null && productType.key == "wMot2"
        /************************************* PART TO CREATE THE ASSIGN STRUCTURE TO SEND  */
        val productJson = Gson().toJson(assignInfoResponse.product)

        // For example, accessBtn on a wKnob product takes the connection path, while assignBtn on
        // the same product, or accessBtn on a wPorter, opens AssignDialog.
        if (testMode && !isWPorter && !isWMot2) {   //BUILD AND SHOW THE CONNECTION DIALOG
            connectionDialog = DoorConnectionDialog(this@InstallerActivity)
            connectionDialog!!.setProfile(userProfile)
            // For example, an empty mac with board_qr "wKnob-123" means pairing, while a non-empty
            // mac makes a wKnob skip ScanDoor and go straight to the connection dialog.
            isWKnobPairing = assignInfoResponse.product.mac.isEmpty() && assignInfoResponse.product.board_qr.startsWith("wKnob-")
            val alertDialog = AlertDialog.Builder(this).create()

            if (assignInfoResponse.product.isWKnob && !isWKnobPairing) {
                /* CASE FOR WKNOB IN WORKING MODE: NO DOOR IS CREATED HERE */
            } else {
                if (isWKnobPairing) {
                    /* CASE FOR WKNOB PAIRING: CREATE THE DOOR AND WAIT FOR A NEAR DEVICE */
                    val scanner = ScanDoor(this@InstallerActivity, assignInfoResponse.product.mac, (if (assignInfoResponse.product.asset != null) assignInfoResponse.product.asset!!.id else 0).toString(), assignInfoResponse.product.id.toString(), false, null)
                    scanner.setNearScanResult(object : ScanResultInterface { override fun onNearDeviceFound(nearDevice: BluetoothDevice?, nearScan: ScanRecord?, nearRssi: Int?) {
                        // The non-cancelable "searching" dialog shown below is dismissed here
                        // first; the same dialog object is reused for the success message.
                        alertDialog.dismiss()
                        // The name comes from the scan record first, and falls back to the device
                        // name only when the record gives an empty string.
                        var realName: String? = ""

                        if (nearDevice != null) {
                            if (nearScan != null) {
                                realName = nearScan.deviceName
                            }
                            if (realName != null && realName.length == 0) {
                                if (nearDevice.name != null) {
                                    realName = nearDevice.name
                                }
                            }
                            if (null == realName) {
                            } else {

                                // For the address "AA:BB:CC:DD:EE:FF", the colons are removed to
                                // give "AABBCCDDEEFF", and substring(6) gives "DDEEFF", so only a
                                // device named "UMDDEEFF" is assigned.
                                if (realName == "UM" + nearDevice.address.replace(":".toRegex(), "").substring(6)) {
                                    // Sends the current lockQR code together with the found
                                    // address; only SUCCESS produces a message, and every other
                                    // status leaves the screen unchanged.
                                    installerViewModel.assignMac(lockQR!!.text.toString(), nearDevice.address)
                                            .observe(this@InstallerActivity, Observer<Resource<out StatusResponse>> {
                                                when (it.status) {
                                                    com.rentaren.wdnetwork.vo.Status.SUCCESS -> {
                                                        alertDialog.setMessage(getString(R.string.assign_correct_msg))
                                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { dialog, which -> dialog.dismiss() }
                                                        alertDialog.show()
                                                    }
                                                    else -> {
                                                    }
                                                }
                                            })

                                }

                            }
                        } else {
                            // The scan ended with no knob advertising itself nearby.
                            AlertDialog.Builder(this@InstallerActivity).setMessage(R.string.error_any_device).setPositiveButton(R.string.ok, null).show()
                        }
                    }})
                } else {
                    /* CASE FOR NOT WKNOB: CREATE DOOR + CONNECTION*/
                    try {
                        // The ScanDoor is created without keeping a reference, and the calling
                        // thread then pauses for one second before the connection dialog below is
                        // set up.
                        ScanDoor(this@InstallerActivity, assignInfoResponse.product.mac, (if (assignInfoResponse.product.asset != null) assignInfoResponse.product.asset!!.id else 0).toString(), assignInfoResponse.product.id.toString(), false, null)
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }
            }

            // Pairing shows only the waiting dialog, which the near-device callback closes; every
            // other connection path configures connectionDialog instead.
            if (isWKnobPairing) {
                alertDialog.setCancelable(false)
                alertDialog.setMessage(getString(R.string.searchdoor))
                alertDialog.show()
            } else {
                // The callback is set before setProduct so that connection events from the new
                // product reach this activity.
                connectionDialog!!.setConnectionCallback(this)
                connectionDialog!!.setProduct(this@InstallerActivity, Product(JSONObject(productJson)), true)
            }
        } else {        //SHOW THE ASSIGN DIALOG
            AssignDialog(this@InstallerActivity, productJson).show()
        }
    }

    /*********************************************************************
     * Method to check if the search has got some error
     * @param assignInfoResponse
     */
    private fun checkAssignInfoError(assignInfoResponse: AssignInfoResponse?) {
        var dialog1: AlertDialog
        var str: String
        // Built before the branches, but shown only in access mode; assign mode reports the error
        // through a toast.
        dialog1 = AlertDialog.Builder(this).create()
        dialog1.setTitle(getString(R.string.connectionerror2))
        dialog1.setCancelable(false)
        dialog1.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.close)) { dialog, which -> dialog.dismiss() }

        // The product counts as already installed only when it is present and flagged installed; a
        // missing response or product is treated as not found.
        if (assignInfoResponse?.product != null && assignInfoResponse.installed) {   // CHECK IF THE PRODUCT IS INSTALLED TO GET ERROR OR NOT
            if (testMode) {
                /* ACCESS MODE: RELEASE PRODUCTS IF NECESSARY AND SHOW THE ERROR */
                if (assignInfoResponse.product.asset != null) {
                    // Clears the asset's product list on this response object only; the message
                    // below uses nothing but ids.
                    assignInfoResponse.product.asset!!.products.clear()
                }
                if (assignInfoResponse.product.asset == null) {
                    // For product id 42, the string "#42" is inserted into the format resource.
                    str = String.format(Locale.getDefault(), getString(R.string.error_assigned_product), "#" + assignInfoResponse.product.id)
                } else {
                    str = String.format(Locale.getDefault(), getString(R.string.error_assigned_to_asset), "#" + assignInfoResponse.product.asset!!.id)
                }
                dialog1.setMessage(str)
                dialog1.show()
            } else {
                Toast.makeText(this@InstallerActivity, getString(R.string.error_product_installed), Toast.LENGTH_SHORT).show()
            }
        } else {
            if (testMode) {
                dialog1.setMessage(getString(R.string.product_not_found_want_to_scan))
                // Offers a new door scan: the positive button dismisses the dialog and creates
                // ScanDoor with this activity only.
                dialog1.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.scan)) { dialog, which ->
                    dialog.dismiss()
                    ScanDoor(this@InstallerActivity)
                }
                dialog1.show()
            } else {
                Toast.makeText(this@InstallerActivity, getString(R.string.error_product_not_found), Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {

        /**
         * Set true by onPause and false by onResume and onDestroy.
         */
        var isAppPaused = false

        var isAppRunning = false

        /**
         * Request code for ScanActivity, kept separate from the codes 1 and 2 handled in
         * onActivityResult.
         */
        private val SCAN_RESULT_1 = 11
    }

}
