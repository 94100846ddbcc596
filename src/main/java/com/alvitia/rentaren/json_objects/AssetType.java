/*
 * Holds an asset type read from JSON; Asset uses its key to find the matching map marker drawable.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class AssetType extends InfoChecker {
    public int id = 0;
    public String key;
    public Translation name;

    public AssetType (JSONObject json) {

        try {
            initFields(json, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        // Returns an empty string when no translation was parsed.
        return name == null ? "" : name.getField();
    }
}
