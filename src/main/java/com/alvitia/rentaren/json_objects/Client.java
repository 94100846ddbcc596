/*
 * Holds a client's numeric id and name, copied from a JSON object by the inherited initFields
 * reflection helper.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class Client extends InfoChecker {
    public int id = 0;
    public String name;

    public Client(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
