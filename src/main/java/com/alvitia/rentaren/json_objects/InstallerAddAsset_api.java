/*
 * Wraps the reply to adding an asset: the Status fields plus the resulting Asset, populated from
 * JSON by initFields.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class InstallerAddAsset_api extends Status {
    public Asset asset;

    public InstallerAddAsset_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
