/*
 * Wraps the phone-check reply: the Status fields, the phone and country code, both empty by
 * default, and the user profile if one was returned.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class UserCheckPhone_api extends Status {
    public String phone = "";
    public String countryCode = "";
    public UserProfile profile;

    public UserCheckPhone_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
