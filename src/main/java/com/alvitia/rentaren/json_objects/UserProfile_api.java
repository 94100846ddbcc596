/*
 * Wraps the profile reply: the Status fields plus a UserProfile, built either from a raw JSON
 * string or from a parsed object.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile_api extends Status {
    public UserProfile profile;

    /**
     * Text that is not valid JSON is caught and printed, so the result keeps status ko and isOk
     * returns false.
     */
    public UserProfile_api(String json) {
        try {
            this.initFields(new JSONObject(json), this.getClass().getFields());
        } catch (IllegalAccessException | JSONException e) {
            e.printStackTrace();

        }
    }

    public UserProfile_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
