package com.alvitia.rentaren.ui.installer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.WebApiActivity;
import com.alvitia.rentaren.json_objects.Product;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where an installer assigns the product passed in "productInfo" to an asset chosen by
 * client, address and asset.
 */
public class AssetAssignActivity extends WebApiActivity {

    private Product _product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asset_assign);
        initToolbar();
        setTitle("");

        Intent intent = getIntent();

        if (intent.hasExtra("productInfo")) {
            try {
                _product = new Product(new JSONObject(intent.getStringExtra("productInfo")));
            }
            catch (JSONException e) { _product = null; }
        }

        if (_product != null) {
            TextView prodTtl = findViewById(R.id.prodTtl);
            prodTtl.setText(_product.getNameOrQr());
        }
    }
}
