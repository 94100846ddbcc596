/*
 * Wraps the look-up-by-MAC reply: the Status fields, an access flag that defaults to false, and
 * the matched product and its asset.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class ProductByMac_api extends Status {
    public boolean hasAccess = false;
    public Product product;
    public Asset   asset;

    public ProductByMac_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
