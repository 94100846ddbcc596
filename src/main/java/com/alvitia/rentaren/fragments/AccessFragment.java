/*
 * Builds the info panel for one asset and one of its products from the fragment's arguments: the
 * title, the address, the access message, an optional details dialog and the buttons that act on
 * the door. onCreateView parses the asset JSON, picks the product by index and wires every button.
 * Each button's action is either a server request through WebApiCall or a hand-off to
 * DoorConnectionDialog. Replies come back through lambda callbacks, or through onWebApiResult for
 * access requests, and are shown on the captured activity. The uninstall flag must be set through
 * setUninstall before the view is created, because onCreateView reads it to label and enable the
 * access button.
 */
package com.alvitia.rentaren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.adapters.AccessInfoImageAdapter;
import com.alvitia.rentaren.bluetooth.ScanDoor;
import com.alvitia.rentaren.dialogs.Alert;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.json_objects.ProductType;
import com.alvitia.rentaren.json_objects.Status;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.utilities.api.WebApiCallbacks;
import com.alvitia.rentaren.utilities.api.WebApiDefs;
import com.alvitia.rentaren.vo.user.User;
import com.rentaren.common.util.Event;

import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebApiCallbacks so the access-request reply, sent with this fragment as listener,
 * arrives in onWebApiResult.
 */
public class AccessFragment extends Fragment implements WebApiCallbacks {

    static String TAG = "AccessFragment";

    Button btnAccess, btnRequest;
    ImageView closeBtn, infoBtn;
    TextView txt, accessdateTV;
    public Dialog assetInfoDialog;
    private DoorConnectionDialog connectionDialog;
    /**
     * These four values are filled in onCreateView from the asset and the chosen product index,
     * and the click handlers read them later.
     */
    String MAC = "";
    String assetID = "";
    String productID = "";
    String assetAddress = "";
    private User userProfile = null;
    /**
     * Read once in onCreateView for the button text and its enabled state, and again at click time
     * to choose the uninstall path over opening.
     */
    private boolean uninstall = false;
    private Product actualProduct = null;
    private MapFragmentTab mapFragment;
    /**
     * Stays null until setUninstall exposes _uninstallData; each uninstall reply then posts one
     * Event carrying whether the status was ok.
     */
    public LiveData<Event<Boolean>> uninstallData;
    private MutableLiveData<Event<Boolean>> _uninstallData = new MutableLiveData<>();

    /**
     * The framework needs a public no-argument constructor to recreate fragments, so all input
     * comes through arguments and setters.
     */
    public AccessFragment(){ }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.info_window_access, container, false);
        Bundle args = getArguments();

        // Needs arguments holding "asset_json"; "product_index" defaults to -1 and "canRequest" to
        // false when absent.
        Asset asset = new Asset(args.getString("asset_json"));
        int productIdx = args.getInt("product_index", -1);
        boolean canRequest = args.getBoolean("canRequest", false);

        // An out-of-range index such as -1 leaves actualProduct null, which skips the remote
        // action block below, while the asset getters still receive the raw index.
        if (productIdx >= 0 && productIdx < asset.products.size())
            actualProduct = asset.products.get(productIdx);

        assetAddress = asset.getTitle(getContext(), productIdx);
        String msg = asset.getListMsg(getContext(), productIdx);
        String assetAddressTitle = asset.getAddress(getContext());
        MAC = asset.getProductMac(productIdx);
        assetID = String.valueOf(asset.id);
        productID = asset.getProductId(productIdx);

        Log.i(TAG, "===============================================");
        Log.i(TAG, "ASSET NAME  : " + assetAddress);
        Log.i(TAG, "ACCESS DATE : " + msg);
        Log.i(TAG, "MAC         : " + MAC);
        Log.i(TAG, "ASSET ID    : " + assetID);
        Log.i(TAG, "PRODUCT ID  : " + productID);
        Log.i(TAG, "FUT. ACCESS : " + (asset.hasFutureAccess() ? 1 : 0));
        Log.i(TAG, "CAN REQUEST : " + (canRequest ? 1 : 0));

        txt = ret.findViewById(R.id.editTextFormInfoWindow);
        txt.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));
        // The address line is shown only when it differs from the title, so the same text never
        // appears twice.
        if (!assetAddress.equals(assetAddressTitle)) {
            TextView assetAddressView = ret.findViewById(R.id.infoAssetAddress);
            assetAddressView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
            assetAddressView.setText(assetAddressTitle);
            assetAddressView.setVisibility(View.VISIBLE);
        }
        accessdateTV = ret.findViewById(R.id.accessdateTV);

        infoBtn = ret.findViewById(R.id.infoImg);
        String description = asset.getDescription();
        // The info button appears only when there are images or a description; meters or rooms
        // alone do not make it visible.
        if (!asset.images.isEmpty() || !description.isEmpty()) {
            infoBtn.setVisibility(View.VISIBLE);
            infoBtn.setOnClickListener(view -> {
                // Each click replaces the previously referenced dialog.
                assetInfoDialog = new Dialog(getActivity());
                assetInfoDialog.setContentView(R.layout.customdialog_access_info);
                String title = asset.getTitle(getContext());
                String subtitle = asset.getAddress(getContext());
                TextView textInfoAsset = assetInfoDialog.findViewById(R.id.infoAssetTV);
                textInfoAsset.setText(asset.getTitle(getContext()));
                textInfoAsset.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));
                if (!title.equals(subtitle)) {
                    TextView assetAddressView = assetInfoDialog.findViewById(R.id.infoAssetAddress);
                    assetAddressView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
                    assetAddressView.setText(subtitle);
                    assetAddressView.setVisibility(View.VISIBLE);
                }
                // Each block is made visible only when its content is non-empty, and otherwise
                // keeps the layout's own visibility.
                LinearLayout descBlock = assetInfoDialog.findViewById(R.id.descInfo);
                LinearLayout metersBlock = assetInfoDialog.findViewById(R.id.metersInfo);
                LinearLayout roomsBlock = assetInfoDialog.findViewById(R.id.roomsInfo);
                if (!description.isEmpty()) {
                    TextView textDesc = descBlock.findViewById(R.id.infoTitle);
                    descBlock.setVisibility(View.VISIBLE);
                    textDesc.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));
                    textDesc.setText(R.string.description);
                    TextView textDescContent = descBlock.findViewById(R.id.infoContent);
                    textDescContent.setText(Html.fromHtml(description));
                    textDescContent.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
                }
                if (!asset.meters.isEmpty()) {
                    TextView textMeters = metersBlock.findViewById(R.id.infoTitle);
                    metersBlock.setVisibility(View.VISIBLE);
                    textMeters.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));
                    textMeters.setText(R.string.asset_meters);
                    TextView textMetersContent = metersBlock.findViewById(R.id.infoContent);
                    textMetersContent.setText(asset.meters);
                    textMetersContent.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
                }
                if (!asset.rooms.isEmpty()) {
                    TextView textRooms = roomsBlock.findViewById(R.id.infoTitle);
                    roomsBlock.setVisibility(View.VISIBLE);
                    textRooms.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));
                    textRooms.setText(R.string.asset_rooms);
                    TextView textRoomsContent = roomsBlock.findViewById(R.id.infoContent);
                    textRoomsContent.setText(asset.rooms);
                    textRoomsContent.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
                }
                if (!asset.images.isEmpty()) {
                    ViewPager pager = assetInfoDialog.findViewById(R.id.images);
                    pager.setAdapter(new AccessInfoImageAdapter(getActivity(), asset.images));
                    CircleIndicator indicator = assetInfoDialog.findViewById(R.id.indicator);
                    indicator.setViewPager(pager);
                }
                // The dialog is made non-cancelable below, so this close button is the only way to
                // dismiss it.
                closeBtn = assetInfoDialog.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(view2 -> {
                    if (assetInfoDialog.isShowing()) {
                        if (assetInfoDialog != null)
                            assetInfoDialog.dismiss();
                    }
                });
                assetInfoDialog.setCancelable(false);
                assetInfoDialog.show();
            });
        } else
            infoBtn.setVisibility(View.GONE);

        // A new connection dialog is made for each view, and addConnectionDialog hands it to the
        // map fragment if one was set. setMapFragment also calls it, so the dialog is registered
        // whichever of the two runs last.
        connectionDialog = new DoorConnectionDialog(getActivity());
        addConnectionDialog();

        ProductType pt = asset.getProductType(productIdx);
        // Replies to the remote actions below are shown on this activity, held here, as the
        // fragment may have detached by the time they come.
        final Activity activity = getActivity();

        btnAccess = ret.findViewById(R.id.buttonaccess);
        // Uninstall takes priority over the "wPorter" label; other product types keep the layout's
        // default text.
        if (uninstall)
            btnAccess.setText(R.string.uninstall);
        else if (pt != null && pt.key.equals("wPorter"))
            btnAccess.setText(R.string.open);
        btnAccess.setOnClickListener(view -> {
            if (uninstall)
                uninstallAction();
            else {
                // "wPorter" products are opened by a server request, while other types go through
                // DoorConnectionDialog, which gets the user profile only if setProfile was called.
                if (pt != null && pt.key.equals("wPorter")) {
                    WebApiCall call = new WebApiCall(getActivity(), (int statusCode, JSONObject response) -> {
                        Status status = new Status(response);
                        int stringId = status.isOk() ?
                                R.string.openingdoor : R.string.opencloseerrormsg;
                        // The API callback may arrive off the UI thread, so the Toast is posted to
                        // it.
                        activity.runOnUiThread(() -> Toast.makeText(activity,
                                stringId, Toast.LENGTH_LONG).show());
                    });
                    JSONObject params = new JSONObject();
                    try {
                        // If put fails, the trace is printed and the request is still sent without
                        // product_id.
                        params.put("product_id", Integer.parseInt(productID));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    call.send("products/open", params);
                } else {
                    if (userProfile != null)
                        connectionDialog.setProfile(userProfile);
                    connectionDialog.setAsset(getActivity(), asset, productIdx);
                }
            }
        });

        // Gateway products get the action row. Open is wired unless the product is WMot2, and
        // close is shown only for WGravity or WMot; both send string action types.
        if (actualProduct != null) {
            if (actualProduct.gateway != null) {
                View actions = ret.findViewById(R.id.wmot2ProductActions);
                actions.setVisibility(View.VISIBLE);
                if (!actualProduct.isWMot2()) {
                    Button bOpen = actions.findViewById(R.id.wmot2Open);
                    bOpen.setOnClickListener(v -> {
                        sendWMot2Action(new WebApiCall(getActivity(),
                                (code, response) -> checkWMot2ActionStatus(new Status(response), asset, activity)),
                                actualProduct, "doorope");
                    });
                }
                if (actualProduct.isWGravity() || actualProduct.isWMot()) {
                    Button bClose = actions.findViewById(R.id.wmot2Close);
                    bClose.setVisibility(View.VISIBLE);
                    bClose.setOnClickListener(v -> {
                        sendWMot2Action(new WebApiCall(getActivity(),
                                        (code, response) -> checkWMot2ActionStatus(new Status(response), asset, activity)),
                                actualProduct, "doorclo");
                    });
                }
            }
            // WMot2 buttons send integer action types through the int overload: motor sends 2,
            // relay 1 sends 0 and relay 2 sends 1.
            if (actualProduct.isWMot2()) {
                View actions = ret.findViewById(R.id.wmot2Actions);
                actions.setVisibility(View.VISIBLE);

                Button wmot2Motor = actions.findViewById(R.id.wmot2Motor);
                wmot2Motor.setOnClickListener(v -> sendWMot2Action(new WebApiCall(getActivity(),
                        (code, response) -> checkWMot2ActionStatus(new Status(response), asset, activity)),
                        actualProduct, 2));
                Button wmot2Relay1 = actions.findViewById(R.id.wmot2Relay1);
                wmot2Relay1.setOnClickListener(v -> sendWMot2Action(new WebApiCall(getActivity(),
                        (code, response) -> checkWMot2ActionStatus(new Status(response), asset, activity)),
                        actualProduct, 0));
                Button wmot2Relay2 = actions.findViewById(R.id.wmot2Relay2);
                wmot2Relay2.setOnClickListener(v -> sendWMot2Action(new WebApiCall(getActivity(),
                        (code, response) -> checkWMot2ActionStatus(new Status(response), asset, activity)),
                        actualProduct, 1));
            }
        }

        // The ScanDoor instance is not kept; only its construction runs here, with this product's
        // MAC and ids.
        new ScanDoor(getActivity(), MAC, assetID, productID, false, null);

        btnRequest = ret.findViewById(R.id.buttonrequest);
        // The listener is attached only when requests are allowed. The reply comes to
        // onWebApiResult under REQ_ACCESS_REQUEST, with assetID and productID as the call
        // arguments.
        if (canRequest)
            btnRequest.setOnClickListener(v -> new WebApiCall(getActivity(), this).apiCall(WebApiDefs.REQ_ACCESS_REQUEST, new String[]{assetID, productID}));

        // Access starts enabled only in uninstall mode and request only if canRequest; the chain
        // below then adjusts them. Current access enables the access button and leaves request as
        // it was. Future access disables request. Otherwise, a message matching a known status
        // also disables request. For example, with canRequest true, no access and a message
        // containing the nextaccess text, only the access button stays disabled unless uninstall
        // is set.
        btnAccess.setEnabled(uninstall);
        btnRequest.setEnabled(canRequest);
        if (asset.hasAccess())
            btnAccess.setEnabled(true);
        else if (asset.hasFutureAccess())
            btnRequest.setEnabled(false);
        else if (msg.contains(getString(R.string.nextaccess)) ||
                msg.contains(getString(R.string.requestedaccess)) ||
                msg.contains(getString(R.string.deniedaccess)) ||
                msg.contains(getString(R.string.requestedaccessnull))
        ) {
            Log.i(TAG, "IN ELSE IF");
            btnRequest.setEnabled(false);
        }
        setTextEditText(assetAddress);
        setAccessDate(msg);
        return ret;
    }

    /**
     * String overload: action_type is sent as text, such as "doorope" or "doorclo".
     */
    private void sendWMot2Action(WebApiCall call, Product product, @NonNull String action) {
        JSONObject params = new JSONObject();
        try {
            params.put("product_id", product.id);
            params.put("action_type", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendWMot2ActionRequest(call, params);
    }

    /**
     * Int overload: the same key carries a number, so the server receives a JSON number instead of
     * a string.
     */
    private void sendWMot2Action(WebApiCall call, Product product, int action) {
        JSONObject params = new JSONObject();
        try {
            params.put("product_id", product.id);
            params.put("action_type", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendWMot2ActionRequest(call, params);
    }

    /**
     * Both overloads end here, so the endpoint name lives in one place.
     */
    private void sendWMot2ActionRequest(WebApiCall call, @NonNull JSONObject params) {
        call.send("products/set-action-type", params);
    }

    /**
     * Builds the reply dialog. A status that is not ok picks the error text, ok with an empty door
     * picks wmot2_contact, and ok with a door picks wmot2_opening. Floor and door are passed as
     * format arguments to whichever string is chosen.
     */
    private void checkWMot2ActionStatus(Status status, Asset asset, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        int stringId = status.isOk() ? asset.door.isEmpty() ?
                R.string.wmot2_contact : R.string.wmot2_opening : R.string.opencloseerrormsg;
        String message = String.format(Locale.getDefault(), activity.getString(stringId), asset.floor, asset.door);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.accept),
                (dialog1, which) -> dialog1.dismiss());
        // The dialog is built in the callback thread but shown on the UI thread; it is skipped
        // when the activity is finishing or destroyed, since the request can outlive the screen.
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.runOnUiThread(dialog::show);
    }

    /**
     * Asks for confirmation first; cancel does nothing. On accept it sends "products/uninstall"
     * and reports the result both to uninstallData observers and as a Toast.
     */
    private void uninstallAction() {
        final Activity activity = getActivity();
        Alert alert = new Alert(activity, R.string.uninstall, R.string.uninstall_message);
        alert.setPositiveButton(R.string.accept, (dialogInterface, i) -> {
            WebApiCall call = new WebApiCall(activity, (int statusCode, JSONObject response) -> {
                Status status = new Status(response);
                // postValue is used because the callback may run off the main thread. Observers
                // get the result even when the Toast is skipped for a finished activity.
                _uninstallData.postValue(new Event<>(status.isOk()));
                int stringId = status.isOk() ?
                        R.string.uninstallation_complete : R.string.error_product_not_found;
                if (!activity.isFinishing() && !activity.isDestroyed())
                    activity.runOnUiThread(() -> Toast.makeText(activity,
                            stringId, Toast.LENGTH_LONG).show());
            });
            JSONObject request = new JSONObject();
            try {
                // productID comes from the asset as a string and is converted here to the integer
                // the request carries.
                int id = Integer.parseInt(productID);
                request.put("product_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            call.send("products/uninstall", request);
        });
        alert.setNegativeButton(R.string.cancel, (dialogInterface, i) -> { });
        alert.show();
    }

    /**
     * Must be called before the view is created for the label and enabled state to reflect it. It
     * also publishes the LiveData that uninstall replies post to.
     */
    public void setUninstall(boolean uninstall) {
        this.uninstall = uninstall;
        this.uninstallData = _uninstallData;
    }

    /**
     * Both references must exist: the connection dialog appears only after onCreateView and the
     * map fragment only after setMapFragment.
     */
    private void addConnectionDialog() {
        if (mapFragment != null && connectionDialog != null)
            mapFragment.setConnectedDoor(connectionDialog);
    }

    /**
     * txt is assigned in onCreateView, so this only works once the view has been created.
     */
    public void setTextEditText (String s){
        txt.setText(s);
    }

    private void setAccessDate (String s) {
        accessdateTV.setText(s);
    }

    /**
     * The profile is read at click time, so it may be set before or after the view is created.
     */
    public void setProfile(User user) {
        userProfile = user;
    }

    /**
     * Handles only access-request replies with a body. An "ok" status disables the request button
     * so the same request is not sent again, and any other status shows the server's error.msg.
     * Missing keys are logged and nothing is shown.
     */
    @Override
    public void onWebApiResult(int id, JSONObject response) {
        if (id == WebApiDefs.REQ_ACCESS_REQUEST && response != null) {
            try {
                if (response.getString("status").equals("ok")) {
                    Toast.makeText(getActivity(), getString(R.string.accessrequested),
                            Toast.LENGTH_SHORT).show();
                    btnRequest.setEnabled(false);
                } else {
                    JSONObject error = response.getJSONObject("error");
                    String msg = error.getString("msg");
                    Toast.makeText(getActivity(), getString(R.string.accessrequesteddenied) +
                            ": " + msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
        }
    }

    /**
     * Registers the connection dialog at once if onCreateView already created it; otherwise
     * onCreateView does so later.
     */
    public void setMapFragment(MapFragmentTab mapFragment) {
        this.mapFragment = mapFragment;
        addConnectionDialog();
    }
}
