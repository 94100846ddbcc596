/*
 * Holds an error code and message parsed from JSON; Status keeps one in its error field, and
 * having one makes isOk return false.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class Error extends InfoChecker {
    public int    code = 0;
    public String msg  = "";

    public Error(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
