/*
 * Response, built on Status, that carries the list of assets parsed from JSON.
 */
package com.alvitia.rentaren.json_objects;

import java.util.ArrayList;

import org.json.JSONObject;

public class Assets_api extends Status {
    public ArrayList<Asset> assets = new ArrayList<>();

    public Assets_api (JSONObject first_data) {

        super();

        try {
            initFields(first_data, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves assets as an empty list, for subclasses and empty results.
     */
    public Assets_api() {
    }
}
