/*
 * Collects a street address in a form, with autocomplete suggestions loaded from a web API call
 * made once the views are built. NewObjectActivity.onCreate calls initViews, which inflates the
 * address layout into the shared container, runs the superclass lookup of the save button, and
 * then fires the autocomplete request. onWebApiResult passes a successful response to
 * initAutoCompletes. Saving checks five required fields and returns the values to the calling
 * activity as an eight-element string array under "params".
 */
package com.alvitia.rentaren.ui.installer;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.json_objects.InstallerAutoComplete_api;
import com.alvitia.rentaren.utilities.api.WebApiDefs;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewAddressActivity extends NewObjectActivity {

    /**
     * Suggestion lists are replaced wholesale by the lists from the API response; until then they
     * are empty and no adapter uses them.
     */
    private ArrayList<String> streetTypes = new ArrayList<String>();
    private ArrayList<String> streets = new ArrayList<String>();
    private ArrayList<String> postalCodes = new ArrayList<String>();
    private ArrayList<String> provinces = new ArrayList<String>();
    private ArrayList<String> cities = new ArrayList<String>();

    private AutoCompleteTextView streetType;
    private AutoCompleteTextView street;
    private AutoCompleteTextView postalCode;
    private AutoCompleteTextView province;
    private AutoCompleteTextView city;
    /**
     * Number and km are optional: nothing checks them, so empty strings can be returned.
     */
    private EditText number;
    private EditText km;

    @Override
    protected void initViews() {
        super.initToolbar();

        FrameLayout contenedor = findViewById(R.id.container);
        getLayoutInflater().inflate(R.layout.new_address, contenedor);
        // Runs after the inflate, so the superclass lookup of the save button also searches the
        // address form.
        super.initViews();

        streetType = findViewById(R.id.streetType);
        street = findViewById(R.id.street);
        number = findViewById(R.id.number);
        km = findViewById(R.id.km);
        postalCode = findViewById(R.id.postal_code);
        province = findViewById(R.id.province);
        city = findViewById(R.id.city);

        // Depends on super.initViews having set buttonSave; every save tap goes through validation
        // first.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFormAndSave();
            }
        });

        // 18: autocompletado del instalador
        getWebApiCall().apiCall(WebApiDefs.INSTALLER_AUTOCOMPLETE_REQUEST);
    }

    /**
     * Checks every required field rather than stopping at the first failure, so all empty fields
     * show their error at once; text that is only whitespace counts as empty. The result is built
     * and the screen closed only when all five pass.
     */
    private void checkFormAndSave() {
        boolean formOK = true;

        //Primero miramos si los campos estan OK o no
        if (streetType.getText().toString().trim().equals("")) {
            streetType.setError("Required field");
            formOK = false;
        }

        if (street.getText().toString().trim().equals("")) {
            street.setError("Required field");
            formOK = false;
        }

        if (postalCode.getText().toString().trim().equals("")) {
            postalCode.setError("Required field");
            formOK = false;
        }

        if (province.getText().toString().trim().equals("")) {
            province.setError("Required field");
            formOK = false;
        }

        if (city.getText().toString().trim().equals("")) {
            city.setError("Required field");
            formOK = false;
        }

        if (formOK) {
            //Devolvemos los datos a la actividad que nos llamo
            Intent data = new Intent();

            // Positional array read by the caller: street type, street, number, km, postal code,
            // province, city, then an empty trailing slot. Values are sent untrimmed, so " Main "
            // comes back with its spaces.
            data.putExtra("params", new String[]{ streetType.getText().toString()
                    , street.getText().toString()
                    , number.getText().toString()
                    , km.getText().toString()
                    , postalCode.getText().toString()
                    , province.getText().toString()
                    , city.getText().toString()
                    , ""
                    });
            // RESULT_OK plus finish hands this Intent back to the activity that started this one
            // for a result.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Gives the fields their suggestion lists; this only runs once the autocomplete response is
     * OK, so a failed call leaves the fields without suggestions.
     */
    public void initAutoCompletes(InstallerAutoComplete_api api) {

        // Street-type names come from getTypesName, while the other four lists are taken straight
        // from the response fields.
        streetTypes = api.getTypesName();
        streets = api.streets;
        postalCodes = api.postalCodes;
        provinces = api.provinces;
        cities = api.cities;

        ArrayAdapter<String> streetTypesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, streetTypes);
        streetType.setAdapter(streetTypesAdapter);

        ArrayAdapter<String> streetsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, streets);
        street.setAdapter(streetsAdapter);

        ArrayAdapter<String> postalCodesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, postalCodes);
        postalCode.setAdapter(postalCodesAdapter);

        ArrayAdapter<String> provincesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provinces);
        province.setAdapter(provincesAdapter);

        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities);
        city.setAdapter(cityAdapter);

        // A threshold of 1 shows suggestions after the first typed character instead of the
        // default two.
        streetType.setThreshold(1);
        street.setThreshold(1);
        postalCode.setThreshold(1);
        province.setThreshold(1);
        city.setThreshold(1);
    }

    @Override
    public void onWebApiResult(int api, JSONObject results) {
        // A null result, or a result for any other request id, is ignored.
        if (results != null) {
            switch (api) {
                case WebApiDefs.INSTALLER_AUTOCOMPLETE_REQUEST:
                    InstallerAutoComplete_api resp = new InstallerAutoComplete_api(results);
                    if (resp.isOk()) {
                        initAutoCompletes(resp);
                    }
                    break;
            }
        }
    }
}
