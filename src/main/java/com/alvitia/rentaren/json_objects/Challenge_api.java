/*
 * Holds a challenge response: the inherited Status result plus two strings, sc and sr, filled from
 * JSON through initFields.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class Challenge_api extends Status {
    public String sc;
    public String sr;

    public Challenge_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
