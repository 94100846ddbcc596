/*
 * Shows an address-entry dialog built with CustomAlertDialog from R.layout.new_address and links
 * six fields to autocomplete adapters over lists held by this object. With a listener, the OK
 * button passes the street type, street and number texts to onCreate; without one, the dialog has
 * no buttons. Unlike its base, the dialog is made cancelable before it is shown. Each showDialog
 * call inflates a new view and replaces the stored field references.
 */
package com.alvitia.rentaren.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.alvitia.rentaren.R;

import java.util.ArrayList;

public class NewAddressDialog extends CustomAlertDialog {

    public interface NewAddressListener {
        /**
         * fields holds three entries in this order: street type, street, number.
         */
        void onCreate(String[] fields);
    }

    /**
     * These lists back the autocomplete suggestions for the matching fields, and each adapter
     * shows whatever its list holds.
     */
    private ArrayList<String> streetTypes = new ArrayList<>();
    private ArrayList<String> streets = new ArrayList<>();
    private ArrayList<String> postalCodes = new ArrayList<>();
    private ArrayList<String> provinces = new ArrayList<>();
    private ArrayList<String> cities = new ArrayList<>();

    private AutoCompleteTextView streetType;
    private AutoCompleteTextView street;
    private EditText number;
    private AutoCompleteTextView postalCode;
    private AutoCompleteTextView province;
    private AutoCompleteTextView city;

    public NewAddressDialog(Activity context) {
        super(context, R.string.new_address);
    }

    public NewAddressDialog(Activity context, int style) {
        super(context, R.string.new_address, style);
    }

    public void showDialog(final NewAddressListener newAddressListener) {
        View dialogView;
        if (newAddressListener != null) {
            dialogView = createDialog(R.layout.new_address, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The texts are read when OK is pressed, so they reflect the fields at that
                    // moment; postal code, province and city are not passed on.
                    String[] fields = { streetType.getText().toString(), street.getText().toString(), number.getText().toString()};
                    newAddressListener.onCreate(fields);
                }
            });
        } else dialogView = createDialog(R.layout.new_address);

        if (dialogView != null) {
            // Fields are looked up in the newly inflated view, so references from any earlier
            // showDialog call are replaced.
            streetType = dialogView.findViewById(R.id.streetType);
            street = dialogView.findViewById(R.id.street);
            number = dialogView.findViewById(R.id.number);
            postalCode = dialogView.findViewById(R.id.postal_code);
            province = dialogView.findViewById(R.id.province);
            city = dialogView.findViewById(R.id.city);

            ArrayAdapter<String> streetTypeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, streetTypes);
            ArrayAdapter<String> streetAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, streets);
            ArrayAdapter<String> postalCodeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, postalCodes);
            ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, provinces);
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, cities);

            streetType.setAdapter(streetTypeAdapter);
            street.setAdapter(streetAdapter);
            postalCode.setAdapter(postalCodeAdapter);
            province.setAdapter(provinceAdapter);
            city.setAdapter(cityAdapter);

            // A threshold of 1 makes suggestions appear after the first typed character.
            streetType.setThreshold(1);
            street.setThreshold(1);
            postalCode.setThreshold(1);
            province.setThreshold(1);
            city.setThreshold(1);
        }
        // alertDialog was just set by createDialog. Setting it cancelable reverses the base
        // class's false so the back key can dismiss this dialog.
        if (alertDialog != null) {
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }
}
