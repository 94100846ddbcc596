/*
 * Response wrapper, built on Status, that also reads an android_version number from the same JSON.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class Application_api extends Status {
    public int android_version = 0;

    public Application_api (JSONObject first_data) {

        try {
            initFields(first_data, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
