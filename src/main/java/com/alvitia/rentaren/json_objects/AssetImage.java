/*
 * Holds one asset image read from JSON as an id and a name.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class AssetImage extends InfoChecker {
    public int id = 0;
    public String name;

    public AssetImage (JSONObject json) {

        try {
            initFields(json, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
