/*
 * Holds a promotion's id, tax identifier, name, postal code and city, filled from JSON by the
 * inherited initFields helper.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class Promotion extends InfoChecker {
    public int id = 0;
    public String nif;
    public String name;
    public String postal_code;
    public String city;

    public Promotion(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
