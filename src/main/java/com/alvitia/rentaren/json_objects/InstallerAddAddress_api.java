/*
 * Wraps the reply to adding an address: the Status fields plus the resulting Address, populated
 * from JSON through initFields.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class InstallerAddAddress_api extends Status {
    public Address address;

    public InstallerAddAddress_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
