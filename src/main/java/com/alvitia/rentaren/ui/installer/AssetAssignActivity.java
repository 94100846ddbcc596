/*
 * An installer assigns a product to an asset by picking a client, then an address, then an asset,
 * each from a dialog built from a server reply. All replies arrive in onWebApiResult, keyed by
 * request code. A new pick clears every choice below it and requests the next list. Picking an
 * address or asset clears the lower levels. The add entry of the address and asset dialogs opens a
 * form. The form's params come back to onActivityResult, which adds the ids and sends the create
 * call, and the created item is then selected. Assigning needs a client, an asset and a non-blank
 * name.
 */
package com.alvitia.rentaren.ui.installer;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.WebApiActivity;
import com.alvitia.rentaren.dialogs.CustomSpinnerDialog;
import com.alvitia.rentaren.json_objects.Address;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.Client;
import com.alvitia.rentaren.json_objects.InstallerAddAddress_api;
import com.alvitia.rentaren.json_objects.InstallerAddAsset_api;
import com.alvitia.rentaren.json_objects.InstallerAddresses_api;
import com.alvitia.rentaren.json_objects.InstallerAssets_api;
import com.alvitia.rentaren.json_objects.InstallerClients_api;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.utilities.api.WebApiDefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where an installer assigns the product passed in "productInfo" to an asset chosen by
 * client (call 13), address (call 14) and asset (call 15). A new address or asset is filled in by
 * NewAddressActivity or NewAssetActivity and created here (calls 19 and 20); call 16 assigns.
 */
public class AssetAssignActivity extends WebApiActivity implements View.OnClickListener {

    /**
     * These request codes tell the two forms apart in onActivityResult.
     */
    private static final int NEW_ADDRESS_RESULT = 1;
    private static final int NEW_ASSET_RESULT = 2;

    private Product _product;

    /**
     * Each list stays in the same order as its dialog's names, so a picked position indexes the
     * matching object. A created item is appended to both.
     */
    private ArrayList<Client> clients = new ArrayList<>();
    private ArrayList<Address> addresses = new ArrayList<>();
    private ArrayList<Asset> assets = new ArrayList<>();
    private Client client;
    private Address address;
    private Asset asset;

    private CustomSpinnerDialog clientsSpinner, addressesSpinner, assetsSpinner;
    private Button clientBtn, addressBtn, assetBtn;
    private EditText nameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asset_assign);
        initToolbar();
        setTitle("");

        Intent intent = getIntent();

        // A missing or unparsable extra leaves _product null.
        if (intent.hasExtra("productInfo")) {
            try {
                _product = new Product(new JSONObject(intent.getStringExtra("productInfo")));
            }
            catch (JSONException e) { _product = null; }
        }

        // With no product, no button is wired and no list is requested, so the screen stays inert.
        if (_product != null) {
            TextView prodTtl = findViewById(R.id.prodTtl);
            prodTtl.setText(_product.getNameOrQr());

            clientBtn = findViewById(R.id.clientBtn);
            addressBtn = findViewById(R.id.addressBtn);
            assetBtn = findViewById(R.id.assetBtn);
            nameET = findViewById(R.id.prodNameET);
            clientBtn.setOnClickListener(this);
            addressBtn.setOnClickListener(this);
            assetBtn.setOnClickListener(this);
            findViewById(R.id.assignBtn).setOnClickListener(this);

            // 13: clients of the installer
            getWebApiCall().apiCall(WebApiDefs.INSTALLER_CLIENTS_REQUEST);
        }

        updateActualLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clientBtn:
                // A dialog is null until its list arrives, and is null again after a higher-level
                // pick resets it, so a tap in between does nothing.
                if (clientsSpinner != null) clientsSpinner.showSpinerDialog();
                break;
            case R.id.addressBtn:
                if (addressesSpinner != null) addressesSpinner.showSpinerDialog();
                break;
            case R.id.assetBtn:
                if (assetsSpinner != null) assetsSpinner.showSpinerDialog();
                break;
            case R.id.assignBtn:
                // address is not checked because an asset can only be picked after an address, and
                // a new address clears the asset.
                if (client == null || asset == null) {
                    Toast.makeText(this, getString(R.string.select_asset), Toast.LENGTH_LONG).show();
                } else if (nameET.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, getString(R.string.nif_prod_name_req), Toast.LENGTH_LONG).show();
                } else {
                    // The phone counts as near when both positions are known and at most 500 m
                    // apart, as in the assignment by NIF.
                    boolean near = false;
                    // An asset with latitude or longitude exactly 0 counts as having no position,
                    // so near stays false. distanceTo gives metres: 350 m sends true, 620 m sends
                    // false.
                    if (actualLocation != null && asset.lat != 0 && asset.lng != 0) {
                        Location assetLocation = new Location("");
                        assetLocation.setLatitude(asset.lat);
                        assetLocation.setLongitude(asset.lng);
                        near = actualLocation.distanceTo(assetLocation) <= 500;
                    }
                    // Parameter order: product id, client id, asset id, the name as typed, then
                    // "true" or "false".
                    String[] params = {"" + _product.id, "" + client.id, "" + asset.id, nameET.getText().toString(), "" + near};
                    getWebApiCall().apiCall(WebApiDefs.INSTALLER_ASSIGN_ASSET_REQUEST, params);
                }
                break;
        }
    }

    private void selectClient(Client picked) {
        client = picked;
        clientBtn.setText(picked.name);
        // The address and asset are cleared before the new address list loads, so no choice from
        // the previous client survives.
        selectAddress(null);
        // This is cleared after selectAddress, which has already cleared the asset dialog, so both
        // buttons wait for their fresh lists.
        addressesSpinner = null;
        // 14: addresses of the client
        getWebApiCall().apiCall(WebApiDefs.INSTALLER_CLIENT_ADDRESSES_REQUEST, new String[]{"" + picked.id});
    }

    private void selectAddress(Address picked) {
        address = picked;
        addressBtn.setText(picked == null ? getString(R.string.select_address) : picked.getTitle());
        selectAsset(null);
        assetsSpinner = null;
        // 15: assets of the client at the address
        if (picked != null) getWebApiCall().apiCall(WebApiDefs.INSTALLER_ADDRESS_ASSETS_REQUEST, new String[]{"" + client.id, "" + picked.id});
    }

    private void selectAsset(Asset picked) {
        asset = picked;
        assetBtn.setText(picked == null ? getString(R.string.select_asset) : picked.getTitle(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled form or a form with no data sends nothing.
        if (resultCode != RESULT_OK || data == null) return;

        // The address form must return at least 8 entries and the asset form at least 10, because
        // fixed slots are overwritten below.
        String[] params = data.getStringArrayExtra("params");
        switch (requestCode) {
            case NEW_ADDRESS_RESULT:
                // The form leaves its last slot for the client.
                params[7] = "" + client.id;
                getWebApiCall().apiCall(WebApiDefs.INSTALLER_ADD_ADDRESS_REQUEST, params);
                break;
            case NEW_ASSET_RESULT:
                // The form leaves its last two slots for the address and the client.
                params[8] = "" + address.id;
                params[9] = "" + client.id;
                getWebApiCall().apiCall(WebApiDefs.INSTALLER_ADD_ASSET_REQUEST, params);
                break;
        }
    }

    @Override
    public void onWebApiResult(int method, JSONObject data) {
        // A null reply is dropped without a message.
        if (data == null) return;

        switch (method) {
            case WebApiDefs.INSTALLER_CLIENTS_REQUEST:
                InstallerClients_api clientsApi = new InstallerClients_api(data);
                // If the list fails, the dialog stays null, so its button does nothing.
                if (clientsApi.isOk()) {
                    clients = clientsApi.clients;
                    clientsSpinner = new CustomSpinnerDialog(this, clientsApi.getClientsName(), getString(R.string.select_client));
                    clientsSpinner.bindOnSpinerListener((item, position) -> {
                        // position indexes clients, so the names given to the dialog must follow
                        // the list's order.
                        if (position >= 0) selectClient(clients.get(position));
                    });
                }
                break;
            case WebApiDefs.INSTALLER_CLIENT_ADDRESSES_REQUEST:
                InstallerAddresses_api addressesApi = new InstallerAddresses_api(data);
                if (addressesApi.isOk()) {
                    addresses = addressesApi.addresses;
                    addressesSpinner = new CustomSpinnerDialog(this, addressesApi.getNames(), getString(R.string.select_address));
                    addressesSpinner.setCanAdd(true);
                    addressesSpinner.bindOnSpinerListener((item, position) -> {
                        if (position >= 0) selectAddress(addresses.get(position));
                        else startActivityForResult(new Intent(this, NewAddressActivity.class), NEW_ADDRESS_RESULT);
                    });
                }
                break;
            case WebApiDefs.INSTALLER_ADDRESS_ASSETS_REQUEST:
                InstallerAssets_api assetsApi = new InstallerAssets_api(data);
                if (assetsApi.isOk()) {
                    assets = assetsApi.assets;
                    assetsSpinner = new CustomSpinnerDialog(this, assetsApi.getNames(this), getString(R.string.select_asset));
                    assetsSpinner.setCanAdd(true);
                    assetsSpinner.bindOnSpinerListener((item, position) -> {
                        if (position >= 0) selectAsset(assets.get(position));
                        else startActivityForResult(new Intent(this, NewAssetActivity.class).putExtra("client", client.id), NEW_ASSET_RESULT);
                    });
                }
                break;
            case WebApiDefs.INSTALLER_ADD_ADDRESS_REQUEST:
                InstallerAddAddress_api addAddressApi = new InstallerAddAddress_api(data);
                // A failed create, or an ok reply without the created object, changes no list.
                if (addAddressApi.isOk() && addAddressApi.address != null) {
                    addresses.add(addAddressApi.address);
                    addressesSpinner.addItem(addAddressApi.address.getTitle());
                    // Selecting the new address also requests its assets, which replaces the asset
                    // dialog.
                    selectAddress(addAddressApi.address);
                } else {
                    Toast.makeText(this, getString(R.string.login_err_resp), Toast.LENGTH_LONG).show();
                }
                break;
            case WebApiDefs.INSTALLER_ADD_ASSET_REQUEST:
                InstallerAddAsset_api addAssetApi = new InstallerAddAsset_api(data);
                if (addAssetApi.isOk() && addAssetApi.asset != null) {
                    assets.add(addAssetApi.asset);
                    assetsSpinner.addItem(addAssetApi.asset.getTitle(this));
                    // The created asset becomes the choice, so assigning can follow at once.
                    selectAsset(addAssetApi.asset);
                } else {
                    Toast.makeText(this, getString(R.string.login_err_resp), Toast.LENGTH_LONG).show();
                }
                break;
            case WebApiDefs.INSTALLER_ASSIGN_ASSET_REQUEST:
                try {
                    // The status is compared without case, so "OK" and "ok" both succeed. A reply
                    // with no status fails.
                    if (data.has("status") && data.getString("status").equalsIgnoreCase("ok")) {
                        Toast.makeText(this, getString(R.string.assign_correct_msg), Toast.LENGTH_LONG).show();
                        // After a successful assignment the screen closes.
                        onBackPressed();
                    } else {
                        Toast.makeText(this, getString(R.string.assign_fail_msg), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(this, getString(R.string.assign_fail_msg), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
