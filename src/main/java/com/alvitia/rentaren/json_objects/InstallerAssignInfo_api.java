/*
 * Wraps the assignment-info reply: the Status fields, an installed flag that is declared false by
 * default, and the related Product.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class InstallerAssignInfo_api extends Status {
    public boolean installed = false;
    public Product product;

    public InstallerAssignInfo_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
