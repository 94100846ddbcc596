/*
 * Lets an installer attach the product passed as JSON in the productInfo extra to an asset found
 * by its NIF, or to a new pending asset when no asset matches. The NIF is typed or scanned, the
 * check button sends the by-NIF lookup, and a found asset fills the product panel. The assign
 * button then weighs the device's location against the asset's before sending the assignment.
 * Every server answer comes back through onWebApiResult, which switches on the call id and drives
 * the next step. The lookup stores nif, client_id, asset_id and assetLocation, which the later
 * assign or pending-asset calls read.
 */
package com.alvitia.rentaren.ui.installer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.WebApiActivity;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.json_objects.Status;
import com.alvitia.rentaren.login.ScanActivity;
import com.alvitia.rentaren.utilities.api.WebApiDefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetNIFAssignActivity extends WebApiActivity implements View.OnClickListener {

    /**
     * Request code for ScanActivity; onActivityResult matches it to take the scanned NIF.
     */
    private static final int SCAN_RESULT_1      = 11;
    /**
     * Set from the looked-up asset's coordinates, or null when either coordinate is zero; null
     * sends the assignment down the no-location warning.
     */
    private Location assetLocation              = null;
    /**
     * Current text of the NIF input, kept in step by the text watcher or by setAssetNif; the check
     * button reads only this field, never the views.
     */
    private String assetNifStr                  = "";
    /**
     * Filled from the lookup response and sent with the assignment; left unchanged when a response
     * has no client_id.
     */
    private int client_id                       = 0;
    /**
     * Id of the asset last shown by a lookup, sent with the assignment.
     */
    private int asset_id                        = 0;
    private Product _product;
    /**
     * NIF frozen when the lookup is sent, so later edits to the input don't change the NIF shown
     * with the asset, put into the not-found message or sent for a pending asset.
     */
    private String nif                          = "";

    private ProgressWheel wheel;
    private RelativeLayout prodLayout;
    private EditText nifET;
    private TextView nifTV;
    private EditText nameET;
    private Button checkBtn, cancelBtn, assignBtn;
    private FloatingActionButton fab;
    private TextView prodTtl, prodMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asset_nif_assign);
        setTitle("");

        Intent intent = getIntent();

        // A productInfo string that fails to parse leaves _product null, so no views are bound and
        // no dialog is shown.
        if (intent.hasExtra("productInfo")) {
            try {
                _product = new Product(new JSONObject(intent.getStringExtra("productInfo")));
            }
            catch (JSONException e) { _product = null; }
        }

        if (_product != null) {
            initViews();
            // A product that already belongs to an asset asks first: confirming sends call 17 with
            // the product id, changing sends call 13 with no parameters before a new NIF lookup.
            if (_product.asset != null) {
                // El producto ya pertenecía a un asset
                String message = getString(R.string.assigned_product_body) + "\n" + _product.asset.getTitle(this);
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(R.string.assigned_product);
                alertDialog.setMessage(message);
                alertDialog.setCancelable(false);
                // Validating keeps the product where it is; onWebApiResult leaves the screen when
                // the answer is ok.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_it_is_right), (dialog1, which) -> {
                    String[] params = {String.valueOf(_product.id)};
                    getWebApiCall().apiCall(WebApiDefs.INSTALLER_ASSIGN_VALIDATE_REQUEST, params);
                    dialog1.dismiss();
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.button_change), (dialog1, which) -> {
                    getWebApiCall().apiCall(WebApiDefs.INSTALLER_CLIENTS_REQUEST);
                    dialog1.dismiss();
                });
                alertDialog.show();
            }
        }

        // Runs even without a product; the inherited location it refreshes later decides whether
        // the installer counts as near the asset.
        updateActualLocation();
    }


    /**
     * Binds every view and click listener; onCreate calls it only when a product was parsed. The
     * product panel starts hidden and is shown only by a successful lookup.
     */
    private void initViews() {
        initToolbar();

        wheel = findViewById(R.id.progress_wheel);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        nameET = findViewById(R.id.prodNameET);
        nifET = findViewById(R.id.nifET);
        nifTV = findViewById(R.id.nifTV);
        nifTV.setOnClickListener(this);

        prodLayout = findViewById(R.id.prodLayout);
        prodTtl = findViewById(R.id.prodTtl);
        prodMsg = findViewById(R.id.prodLabel);

        checkBtn = findViewById(R.id.checkBtn);
        cancelBtn = findViewById(R.id.cancelBtn);
        assignBtn = findViewById(R.id.assignBtn);

        prodTtl.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Khand-Bold.ttf"));
        prodMsg.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Light.ttf"));

        checkBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        assignBtn.setOnClickListener(this);

        prodLayout.setVisibility(View.GONE);

        initAssetNifView();
    }


    /**
     * With manual entry allowed, the editable field replaces the tappable label and every edit is
     * copied into assetNifStr; otherwise the views keep their layout state and assetNifStr changes
     * only through setAssetNif after a scan.
     */
    private void initAssetNifView() {
        if (getUserProfile() != null && getUserProfile().getAllowManualEntry()) {
            nifTV.setVisibility(View.GONE);
            nifET.setVisibility(View.VISIBLE);
            nifET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    String txt = nifET.getText().toString();
                    if (txt != null) assetNifStr = txt;
                }
            });
        }
    }

    /**
     * Writes a scanned NIF to whichever view the profile uses. In manual mode setText also fires
     * the text watcher, but assetNifStr is set here directly so label mode gets the value too.
     */
    private void setAssetNif (String nif) {
        if (getUserProfile() != null && getUserProfile().getAllowManualEntry()) {
            nifET.setText(nif);
        } else {
            nifTV.setText(nif);
        }
        assetNifStr = nif;
    }

    private void disableAssetNif() {
        changeAssetStatus(false);
    }

    private void enableAssetNif() {
        changeAssetStatus(true);
    }

    /**
     * Locks or unlocks only the NIF view of the active mode: locked once a lookup is sent,
     * unlocked by cancel and by the error paths in onWebApiResult.
     */
    private void changeAssetStatus(boolean status) {
        if (getUserProfile() != null && getUserProfile().getAllowManualEntry()) {
            nifET.setEnabled(status);
        } else {
            nifTV.setEnabled(status);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
            case R.id.nifTV:
                // The floating button and, in label mode, the label both open the scanner; its
                // answer arrives in onActivityResult under SCAN_RESULT_1.
                Intent intent1 = new Intent(this, ScanActivity.class);
                startActivityForResult(intent1, SCAN_RESULT_1);
                break;
            case R.id.checkBtn:
                // assetNifStr holds the NIF of whichever view the profile uses, typed or scanned.
                if (assetNifStr.length() < 1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getString(R.string.connectionerror2));
                    alertDialog.setMessage(getString(R.string.nif_req));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                else {
                    // The visible wheel also blocks back presses until onWebApiResult hides it.
                    wheel.setVisibility(View.VISIBLE);
                    nif = assetNifStr;
                    disableAssetNif();
                    String params[] = {nif};
                    getWebApiCall().apiCall(WebApiDefs.INSTALLER_ASSET_BY_NIF, params);
                }
                break;
            case R.id.assignBtn:
                // A non-empty name is required here because saveAsset sends it with the
                // assignment.
                if (nameET.getText() != null && nameET.getText().toString().length() > 0) {
                    showAssignConfirmDialog();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getString(R.string.connectionerror2));
                    alertDialog.setMessage(getString(R.string.nif_prod_name_req));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                break;
            case R.id.cancelBtn:
                // Cancel drops the shown asset and unlocks the NIF input for another lookup;
                // client_id, asset_id and assetLocation keep their old values until the next
                // lookup replaces them.
                prodMsg.setText("");
                enableAssetNif();
                prodLayout.setVisibility(View.GONE);
            default:
                break;
        }
    }


    /**
     * Installs the default toolbar as the action bar and turns on its up arrow when an action bar
     * exists.
     */
    protected void initToolbar() {
        setMToolbar(findViewById(R.id.default_toolbar));
        setSupportActionBar(getMToolbar());
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while the wheel shows a request in flight; onWebApiResult hides the
        // wheel first, so its own onBackPressed calls do leave the screen.
        if (!wheel.isShown())
            super.onBackPressed();
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case SCAN_RESULT_1:
                if (resultCode == RESULT_OK) {
                    // The scanner returns its code in scanResult; trimming drops surrounding
                    // whitespace before it becomes the NIF.
                    String _scanResult = intent.getStringExtra("scanResult");
                    setAssetNif(_scanResult.trim());
                }
                break;
            case 2:
                // On return under request code 2, the location is refreshed only if the GPS
                // provider is now enabled.
                LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (service != null && service.isProviderEnabled(LocationManager.GPS_PROVIDER)) updateActualLocation();
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }



    /**
     * Fills the product panel with the asset's address and keeps its coordinates for the distance
     * check, then shows the panel and hides the wheel.
     */
    private void showAssetData(final Asset asset) {

        nameET.requestFocus();

        String msg = "";
        // Blank parts are skipped together with their separators, but floor is always added. For
        // name Casa, NIF X1, street Mayor, number 3, floor 2, door B, code 28001, city and
        // province Madrid, the lines read Casa / X1 / (blank) / Mayor, 3, 2-B / 28001, Madrid /
        // Madrid.
        if (asset.name != null && asset.name.length() > 0) msg += asset.name + "\n";
        msg += nif + "\n\n";
        if (asset.address.street != null && asset.address.street.length() > 0) msg += asset.address.street + ", ";
        if (asset.address.number != null && asset.address.number.length() > 0) msg += asset.address.number + ", ";
        msg += asset.floor;
        if (asset.door != null && asset.door.length() > 0) msg += "-" + asset.door;
        msg += "\n";
        if (asset.address.postal_code != null && asset.address.postal_code.length() > 0) msg += asset.address.postal_code + ", ";
        if (asset.address.city != null && asset.address.city.length() > 0) msg += asset.address.city;
        msg += "\n";
        if (asset.address.province != null && asset.address.province.length() > 0) msg += asset.address.province;

        prodMsg.setText(msg);

        // A zero in either coordinate counts as no position, so assetLocation becomes null and the
        // assignment warns that the location is missing.
        if (asset.lat != 0 && asset.lng != 0) {
            assetLocation = new Location("");
            assetLocation.setLatitude(asset.lat);
            assetLocation.setLongitude(asset.lng);
        } else {
            assetLocation = null;
        }

        prodLayout.setVisibility(View.VISIBLE);

        if (wheel != null && wheel.isShown()) wheel.setVisibility(View.GONE);
    }


    /**
     * After confirmation, sends the assignment with the product id, client_id, asset_id, the typed
     * name and near written as the text true or false.
     */
    private void saveAsset (final Boolean near) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.assign_confirm_title);
        alertDialog.setMessage(getString(R.string.assign_confirm_body));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                wheel.setVisibility(View.VISIBLE);
                String params[] = {
                        "" + _product.id,
                        "" + client_id,
                        "" + asset_id,
                        "" + nameET.getText().toString(),
                        "" + near
                };
                getWebApiCall().apiCall(WebApiDefs.INSTALLER_ASSIGN_ASSET_REQUEST, params);
                dialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Decides the near flag. If either location is missing, or the device is more than 500 meters
     * from the asset, the installer must accept a warning and near is false. Otherwise near is
     * true and only the plain confirmation appears.
     */
    private void showAssignConfirmDialog () {

        if (actualLocation == null || assetLocation == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.nif_no_loc_ttl);
            alertDialog.setMessage(getString(R.string.nif_no_loc_msg));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.nif_ass_ass), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saveAsset(false);
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();

        } else {
            // distanceTo measures in meters, so exactly 500.0 still counts as near while 500.1
            // shows the warning.
            if (actualLocation.distanceTo(assetLocation) > 500) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(R.string.nif_no_near_ttl);
                alertDialog.setMessage(getString(R.string.nif_no_near_msg));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.nif_ass_ass), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveAsset(false);
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                saveAsset(true);
            }
        }
    }


    /**
     * After confirmation, sends a pending asset for the frozen nif with the product id, the given
     * product name and the device's current coordinates.
     */
    private void saveNewPendingAsset(String productName) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.assign_confirm_title);
        alertDialog.setMessage(getString(R.string.assign_confirm_body));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
            wheel.setVisibility(View.VISIBLE);

            // Without a current location the coordinates are sent as 0.0 and 0.0.
            String latitude = "0.0";
            String longitude = "0.0";

            if (actualLocation != null) {
                latitude = "" + actualLocation.getLatitude();
                longitude = "" + actualLocation.getLongitude();
            }

            String[] params = {
                    "" + _product.id,
                    "" + nif,
                    "" + productName,
                    "" + latitude,
                    "" + longitude
            };

            getWebApiCall().apiCall(WebApiDefs.INSTALLER_PENDING_ASSET, params);
            dialog.dismiss();
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Asks for a product name for the NIF that matched no asset. Continuing needs a non-empty name
     * and hands it to saveNewPendingAsset, which shows its own confirmation before anything is
     * sent.
     */
    private void assetNotFoundDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.customdialog_prod_name_req);

        TextView titleTV = dialog.findViewById(R.id.titleTV);
        titleTV.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Khand-Bold.ttf"));

        TextView msgTV = dialog.findViewById(R.id.msgTV);
        msgTV.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Light.ttf"));
        String body = msgTV.getText().toString();
        // Every %s in the layout's message text is replaced with the frozen NIF.
        body = body.replace("%s", nif);
        msgTV.setText(body);

        EditText prodNameET = dialog.findViewById(R.id.prodNameET);

        Button contBtn = dialog.findViewById(R.id.contBtn);
        contBtn.setOnClickListener(v -> {
            if (prodNameET.getText() != null && prodNameET.getText().toString().length() > 0) {
                saveNewPendingAsset(prodNameET.getText().toString());
                if (dialog.isShowing()) dialog.dismiss();
            } else {
                Toast.makeText(this, getString(R.string.nif_prod_name_req), Toast.LENGTH_LONG).show();
            }
        });

        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(v -> {
            if (dialog.isShowing()) dialog.dismiss();
        });

        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    public void onWebApiResult(int method, final JSONObject data) {
        runOnUiThread(() -> {
            if (wheel != null && wheel.isShown()) wheel.setVisibility(View.GONE);
            if (data == null) return;

            switch (method) {
                case WebApiDefs.INSTALLER_ASSET_BY_NIF:
                    Log.i("TAG", "RESPONSE: " + data);
                    try {
                        if (data.has("status") && data.getString("status").equalsIgnoreCase("ok")) {
                            // client_id is stored even when the same answer then lacks an asset.
                            if (data.has("client_id")) client_id = data.getInt("client_id");

                            if (data.has("asset") && !data.isNull("asset")) {
                                Asset asset = new Asset(data.getJSONObject("asset"));
                                asset_id = asset.id;
                                showAssetData(asset);
                            } else {
                                // An ok status without an asset gets the same generic error as a
                                // failed lookup.
                                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                alertDialog.setTitle(getString(R.string.connectionerror2));
                                alertDialog.setMessage(getString(R.string.login_err_resp));
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), (dialog, which) -> {
                                    enableAssetNif();
                                    dialog.dismiss();
                                });
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }

                        } else {
                            // Only an error text containing Asset not found leads on to the
                            // pending-asset path; every other failure shows the generic error.
                            if (data.has("error") && !data.isNull("error") && data.getString("error").contains("Asset not found")) {
                                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                alertDialog.setTitle(getString(R.string.connectionerror2));
                                alertDialog.setMessage(getString(R.string.asset_not_found));
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), (dialog, which) -> {
                                    enableAssetNif();
                                    dialog.dismiss();
                                    // The product can still be installed at a new pending asset
                                    // for this NIF.
                                    assetNotFoundDialog();
                                });
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                            } else {
                                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                alertDialog.setTitle(getString(R.string.connectionerror2));
                                alertDialog.setMessage(getString(R.string.login_err_resp));
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), (dialog, which) -> {
                                    enableAssetNif();
                                    dialog.dismiss();
                                });
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }
                        }
                    } catch (Exception ex) {
                        // Any JSON failure while reading the answer ends here and unlocks the NIF
                        // input, as the other error paths do.
                        Log.i("TAG", "EXCEPTION CLIENT ID: " + ex.toString());
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle(getString(R.string.connectionerror2));
                        alertDialog.setMessage(getString(R.string.login_err_resp));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), (dialog, which) -> {
                            enableAssetNif();
                            dialog.dismiss();
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                    break;
                case WebApiDefs.INSTALLER_ASSIGN_ASSET_REQUEST:
                    try {
                        if (data.has("status") && data.getString("status").equalsIgnoreCase("ok")) {
                            // A successful assignment leaves the screen; a failed one keeps the
                            // form as it is, with the asset still shown, so assign can be pressed
                            // again.
                            Toast.makeText(this, getString(R.string.assign_correct_msg), Toast.LENGTH_LONG).show();
                            onBackPressed();
                        } else {
                            Toast.makeText(this, getString(R.string.assign_fail_msg), Toast.LENGTH_LONG).show();
                            Log.i("Assign", data.toString());
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.assign_fail_msg), Toast.LENGTH_LONG).show();
                        Log.i("Assign", data.toString());
                    }
                    break;
                case WebApiDefs.INSTALLER_ASSIGN_VALIDATE_REQUEST:
                    // The product stays at its asset, now validated.
                    if (new Status(data).isOk()) {
                        Toast.makeText(this, getString(R.string.assign_correct_msg), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    } else {
                        Toast.makeText(this, getString(R.string.assign_fail_msg), Toast.LENGTH_LONG).show();
                    }
                    break;
                case WebApiDefs.INSTALLER_CLIENTS_REQUEST:
                    // The installer's clients answer: the product may change to another of their
                    // assets, looked up by NIF on this screen; otherwise the screen cannot go on.
                    if (new Status(data).isOk()) {
                        enableAssetNif();
                    } else {
                        Toast.makeText(this, getString(R.string.login_err_resp), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                case WebApiDefs.INSTALLER_PENDING_ASSET:
                    try {
                        if (data.has("status") && data.getString("status").equalsIgnoreCase("ok")) {
                            Toast.makeText(this, getString(R.string.assign_correct_msg), Toast.LENGTH_LONG).show();
                            onBackPressed();
                        } else {
                            Toast.makeText(this, getString(R.string.assign_fail_msg), Toast.LENGTH_LONG).show();
                            Log.i("Assign", data.toString());
                            // A failed pending save unlocks the NIF input for another lookup.
                            enableAssetNif();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.assign_fail_msg), Toast.LENGTH_LONG).show();
                        Log.i("Assign", data.toString());
                        enableAssetNif();
                    }
                    break;
                default:
                    break;
            }
        });
    }
}
