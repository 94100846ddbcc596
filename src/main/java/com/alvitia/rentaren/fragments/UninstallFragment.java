/*
 * Builds the info-window content for one product of an asset, offering an uninstall button in
 * place of access. onCreateView parses "asset_json" and "product_index" from the arguments, then
 * shows the title and an address line that appears only when it differs from the title. An info
 * button opens a dialog with the description, meters, rooms and images. The button posts the
 * product id to "products/uninstall" and reports the outcome in a toast. setProfile must be called
 * before the view is created, because the button's enabled state is read there.
 */
package com.alvitia.rentaren.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.adapters.AccessInfoImageAdapter;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.Status;
import com.alvitia.rentaren.json_objects.UserProfile;
import com.alvitia.rentaren.utilities.api.WebApiCall;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class UninstallFragment extends Fragment {
    //Logger
    static String TAG = "UninstallFragment";

    ImageView infoBtn, closeBtn;
    TextView txt;

    String MAC = "";


    String assetID = "";
    String productID = "";
    String assetAddress = "";
    private UserProfile userProfile = null;


    /**
     * Static, so one dialog reference is shared by every instance; each info-button tap replaces
     * it.
     */
    public static Dialog assetInfoDialog;
    Button btnAccess;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.info_window_access, container, false);
        Bundle bundle = this.getArguments();
        // Arguments must be set before the view is created.
        Asset asset = new Asset(bundle.getString("asset_json"));

        // Falls back to -1 when no index was passed.
        int product_position = bundle.getInt("product_index", -1);

        assetAddress = asset.getTitle(getContext(),product_position);
        String address = asset.getAddress(getContext());

        MAC = asset.getProductMac(product_position);
        assetID = String.valueOf(asset.id);
        productID = asset.getProductId(product_position);

        txt = view.findViewById(R.id.editTextFormInfoWindow);
        txt.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));

        // The address line stays hidden when it would repeat the title.
        Boolean hideAddress = assetAddress.equals(address);
        if (!hideAddress){
            TextView t = view.findViewById(R.id.infoAssetAddress);
            t.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
            t.setText(address);
            t.setVisibility(View.VISIBLE);
        }

        infoBtn = view.findViewById(R.id.infoImg);
        String description = asset.getDescription();

        // The info button is hidden when there are no images and no description to show.
        if (asset.images.isEmpty() && description.isEmpty()) {
            infoBtn.setVisibility(View.GONE);
        }
        else {
            infoBtn.setVisibility(View.VISIBLE);
            infoBtn.setOnClickListener(view1 -> {
                assetInfoDialog = new Dialog(getActivity());
                assetInfoDialog.setContentView(R.layout.customdialog_access_info);
                String title = asset.getTitle(getContext());
                String address1 = asset.getAddress(getContext());

                // The dialog applies the same rule and omits an address equal to the title.
                Boolean hideAddress1 = title.equals(address1);

                TextView t = assetInfoDialog.findViewById(R.id.infoAssetTV);
                t.setText(asset.getTitle(getContext()));
                t.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));

                if (!hideAddress1){
                    TextView tt = assetInfoDialog.findViewById(R.id.infoAssetAddress);
                    tt.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
                    tt.setText(address1);
                    tt.setVisibility(View.VISIBLE);
                }

                LinearLayout descInfo = assetInfoDialog.findViewById(R.id.descInfo);
                LinearLayout metersInfo = assetInfoDialog.findViewById(R.id.metersInfo);
                LinearLayout roomsInfo = assetInfoDialog.findViewById(R.id.roomsInfo);

                if (!description.isEmpty()) {
                    TextView descInfoTitle = descInfo.findViewById(R.id.infoTitle);
                    descInfo.setVisibility(View.VISIBLE);
                    descInfoTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));
                    descInfoTitle.setText(R.string.description);
                    TextView descInfoContent = descInfo.findViewById(R.id.infoContent);
                    // The description is rendered as HTML.
                    descInfoContent.setText(Html.fromHtml(description));
                    descInfoContent.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
                }
                if (!asset.meters.isEmpty()) {
                    TextView meterInfoTitle = metersInfo.findViewById(R.id.infoTitle);
                    metersInfo.setVisibility(View.VISIBLE);
                    meterInfoTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));
                    meterInfoTitle.setText(R.string.asset_meters);
                    TextView meterInfoContent = metersInfo.findViewById(R.id.infoContent);
                    meterInfoContent.setText(asset.meters);

                    meterInfoContent.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
                }
                if (!TextUtils.isEmpty(asset.rooms)) {
                    TextView roomInfoTitle = roomsInfo.findViewById(R.id.infoTitle);
                    roomsInfo.setVisibility(View.VISIBLE);
                    roomInfoTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Khand-Bold.ttf"));
                    roomInfoTitle.setText(R.string.asset_rooms);
                    TextView roomsInfoContent = roomsInfo.findViewById(R.id.infoContent);
                    roomsInfoContent.setText(asset.rooms);
                    roomsInfoContent.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
                }
                if (!asset.images.isEmpty()) {
                    ViewPager pager = assetInfoDialog.findViewById(R.id.images);
                    pager.setAdapter(new AccessInfoImageAdapter(getActivity(), asset.images));
                    CircleIndicator indicator = assetInfoDialog.findViewById(R.id.indicator);
                    indicator.setViewPager(pager);
                }

                closeBtn = assetInfoDialog.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(view2 -> {
                    if (assetInfoDialog.isShowing() && assetInfoDialog != null) {
                        assetInfoDialog.dismiss();
                    }
                });

                // Not cancelable, so back presses and outside touches are ignored and only the
                // close button dismisses it.
                assetInfoDialog.setCancelable(false);
                assetInfoDialog.show();
            });
        }



        btnAccess = view.findViewById(R.id.buttonaccess);
        btnAccess.setText(R.string.uninstall);

        // Sends to "products/uninstall", as AccessFragment's uninstall does.
        btnAccess.setOnClickListener(view1 -> {
            // Kept from the tap: the window may close, detaching this fragment, before the reply.
            Activity activity = getActivity();
            // The reply is handled with runOnUiThread, so the toast is shown on the UI thread; an
            // ok Status reports completion, and any other reply reports that the product was not
            // found.
            new WebApiCall(activity, (requestCode, response) -> {
                Status status = new Status(response);
                int msg = (status.isOk())? R.string.uninstallation_complete : R.string.error_product_not_found;
                activity.runOnUiThread(() ->
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show());
            }).send("products/uninstall", new JSONObject() {{
                try {
                    put("product_id", Integer.parseInt(productID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }});
        });


        // The button is enabled only for a profile whose canInstall is true; with no profile it
        // stays disabled.
        boolean canRequest = false;
        if(userProfile != null && userProfile.canInstall)
            canRequest = true;

        btnAccess.setEnabled(canRequest);

        setTextEditText(assetAddress);
        return view;
    }


    /**
     * txt is assigned only in onCreateView, so this works only after the view has been created.
     */
    public void setTextEditText(String text) {
        txt.setText(text);
    }

    /**
     * Must be called before onCreateView for the uninstall button to be enabled.
     */
    public void setProfile(UserProfile profile){
        this.userProfile = profile;
    }
}
