/*
 * Collects data for a new asset, with a type and a promotion chosen from spinner dialogs built
 * from a web API response for one client. initViews inflates the asset form and makes this
 * activity the click listener for the save button and both picker buttons. It then requests the
 * type and promotion lists, using the "client" id from the launching Intent. onWebApiResult passes
 * an OK response to initAutoCompletes, which creates the dialogs. checkFormAndSave returns a
 * ten-element string array under "params".
 */
package com.alvitia.rentaren.ui.installer;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.dialogs.CustomSpinnerDialog;
import com.alvitia.rentaren.json_objects.InstallerInfo_api;
import com.alvitia.rentaren.utilities.api.WebApiDefs;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;

import org.json.JSONObject;

public class NewAssetActivity extends NewObjectActivity implements View.OnClickListener {

    private EditText identifier;
    private EditText name;
    private AppCompatButton assetTypes;
    private AppCompatButton promotions;
    private EditText block;
    private EditText stair;
    private EditText floor;
    private EditText door;

    /**
     * These hold ids taken from the API lists, not list positions. 0 means nothing is chosen, and
     * the type id must be above 0 for the form to save.
     */
    private int selectedType = 0;
    private int selectedPromo = 0;

    /**
     * Null until a successful response arrives, which is why every use checks for null first.
     */
    private CustomSpinnerDialog assetTypesSpinner;
    private CustomSpinnerDialog promotionsSpinner;


    @Override
    protected void initViews() {
        super.initToolbar();

        FrameLayout contenedor = findViewById(R.id.container);
        getLayoutInflater().inflate(R.layout.new_asset, contenedor);
        super.initViews();

        buttonSave.setOnClickListener(this);

        identifier = findViewById(R.id.identifier);
        name = findViewById(R.id.name);
        assetTypes = findViewById(R.id.assetTypesSpinner);
        promotions = findViewById(R.id.promotionsSpinner);
        block = findViewById(R.id.block);
        stair = findViewById(R.id.stair);
        floor = findViewById(R.id.floor);
        door = findViewById(R.id.door);

        assetTypes.setOnClickListener(this);
        promotions.setOnClickListener(this);

        Intent i = getIntent();
        // A missing "client" extra defaults to 0, which is still sent as the string "0".
        int client = i.getIntExtra("client", 0);

        // 21: informacion del instalador para el cliente
        getWebApiCall().apiCall(WebApiDefs.INSTALLER_TYPES_PROMOTIONS_REQUEST, new String[] {String.valueOf(client)});
    }

    /**
     * Only the asset type is required. While it is unset, a save opens the type picker (if the
     * list has loaded) instead of finishing. The text fields and the promotion are never checked.
     */
    private void checkFormAndSave() {
        boolean formOK = true;

        //Primero miramos si los campos estan OK o no
        if (selectedType <= 0) {
            if (this.assetTypesSpinner != null) {
                this.assetTypesSpinner.showSpinerDialog();
            }
            formOK = false;
        }

        if (formOK) {
            //Devolvemos los datos a la actividad que nos llamo
            Intent data = new Intent();

            // Positional array: identifier, name, type id, promotion id, block, stair, floor,
            // door, then two empty trailing slots. For example, type id 4 with no promotion puts
            // "4" and "0" in the third and fourth slots.
            data.putExtra("params", new String[]{identifier.getText().toString()
                    , name.getText().toString()
                    , String.valueOf(selectedType)
                    , String.valueOf(selectedPromo)
                    , block.getText().toString()
                    , stair.getText().toString()
                    , floor.getText().toString()
                    , door.getText().toString()
                    , ""
                    , ""
            });
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Enables both picker buttons and builds one dialog per list from the names in the response.
     * Each listener maps the tapped position back to the id at the same index, so the name lists
     * must follow the order of assetTypes and promotions.
     */
    public void initAutoCompletes(InstallerInfo_api infoApi) {


            assetTypes.setEnabled(true);
            assetTypesSpinner = new CustomSpinnerDialog(this, infoApi.getTypesName(), getString(R.string.select_types), R.style.DialogAnimations_SmileWindow);
            assetTypesSpinner.bindOnSpinerListener(new OnSpinerItemClick() {
                @Override
                public void onClick(String item, int position) {
                    if (position >= 0) {
                        assetTypes.setText(item);

                        //Nos guardamos el id del tipo seleccionado
                        selectedType = (infoApi.assetTypes.size() > position) ? infoApi.assetTypes.get(position).id : 0;
                    }
                }
            });


        

        
            promotions.setEnabled(true);
       
        // Each call builds new dialogs, so a later response rebinds the pickers to the newest
        // lists.
        promotionsSpinner = new CustomSpinnerDialog(this, infoApi.getPromotionsName(), getString(R.string.select_promotion), R.style.DialogAnimations_SmileWindow);
            promotionsSpinner.bindOnSpinerListener(new OnSpinerItemClick() {
                @Override
                public void onClick(String item, int position) {
                    if (position >= 0) {
                        promotions.setText(item);
                        selectedPromo = (infoApi.promotions.size() > position) ? infoApi.promotions.get(position).id : 0;
                    }
                }
            });

    }

    @Override
    public void onWebApiResult(int api, JSONObject results) {
        if (results != null) {
            switch (api) {
                case WebApiDefs.INSTALLER_TYPES_PROMOTIONS_REQUEST:
                    InstallerInfo_api resp = new InstallerInfo_api(results);
                    if (resp.isOk()) {
                        initAutoCompletes(resp);
                    }
                    break;
            }
        }
    }

    /**
     * One listener serves all three buttons and dispatches by view id. Picker taps before the
     * response arrives do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assetTypesSpinner:
                if (this.assetTypesSpinner != null) {
                    this.assetTypesSpinner.showSpinerDialog();
                }
                break;
            case R.id.promotionsSpinner:
                if (this.promotionsSpinner != null) {
                    this.promotionsSpinner.showSpinerDialog();
                }
                break;
            case R.id.buttonSave:
                checkFormAndSave();
                break;
        }
    }
}
