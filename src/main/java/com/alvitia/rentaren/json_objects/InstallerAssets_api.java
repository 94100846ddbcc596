/*
 * Wraps a reply that lists Asset objects after the Status fields, and turns them into titles that
 * need an Android Context.
 */
package com.alvitia.rentaren.json_objects;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class InstallerAssets_api extends Status {
    public ArrayList<Asset> assets = new ArrayList<Asset>();

    public InstallerAssets_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Context is passed through to Asset.getTitle for each item; titles keep list order, and
     * an empty assets list gives an empty result, not null.
     */
    public ArrayList<String> getNames(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        if (!this.assets.isEmpty()) {
            for (Asset item : this.assets) {
                list.add(item.getTitle(context));
            }
        }

        return list;
    }
}
