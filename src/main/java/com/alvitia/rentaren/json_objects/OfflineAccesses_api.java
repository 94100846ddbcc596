/*
 * Extends the asset accesses reply with a sha string that defaults to empty; getFields also
 * returns the inherited public fields, so initFields sees them too.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class OfflineAccesses_api extends AssetAccesses_api {
    public String sha = "";

    public OfflineAccesses_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
