/*
 * Wraps the installer info reply: the Status fields plus lists of asset types and promotions, each
 * with a helper that turns the list into names.
 */
package com.alvitia.rentaren.json_objects;

import java.util.ArrayList;

import org.json.JSONObject;

public class InstallerInfo_api extends Status {
    public ArrayList<AssetType> assetTypes = new ArrayList<AssetType>();
    public ArrayList<Promotion> promotions = new ArrayList<Promotion>();

    public InstallerInfo_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses AssetType.getName for each entry, keeping list order; no asset types gives an empty
     * list rather than null.
     */
    public ArrayList<String> getTypesName() {
        ArrayList<String> list = new ArrayList<String>();
        if (!this.assetTypes.isEmpty()) {
            for (AssetType item : this.assetTypes) {
                list.add(item.getName());
            }
        }

        return list;
    }

    /**
     * Reads each promotion's name field directly, in list order, so index i here matches
     * promotions.get(i).
     */
    public ArrayList<String> getPromotionsName() {
        ArrayList<String> list = new ArrayList<String>();
        if (!this.promotions.isEmpty()) {
            for (Promotion item : this.promotions) {
                list.add(item.name);
            }
        }

        return list;
    }
}
