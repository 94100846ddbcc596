/*
 * Holds a user's name and contact details plus permission flags; the flags default to false except
 * the two entry flags, which default to true.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends InfoChecker {
    public String name;
    public String lastName;
    public String email;
    public String phone;
    public String countryCode;
    public boolean foreignAssets = false;
    public boolean canInstall = false;
    public boolean isAcuda = false;
    /**
     * These two start true, so they stay permissive unless the JSON sets them false.
     */
    public boolean allowManualEntry = true;
    public boolean allowProductEntry = true;

    /**
     * Parses the string first; malformed JSON is caught and printed, leaving every field at its
     * declared default.
     */
    public UserProfile(String json) {
        try {
            this.initFields(new JSONObject(json), this.getClass().getFields());
        } catch (IllegalAccessException | JSONException e) {
            e.printStackTrace();

        }
    }

    public UserProfile(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
