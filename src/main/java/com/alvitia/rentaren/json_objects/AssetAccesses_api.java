/*
 * Response holding a history list of assets next to the assets list inherited from Assets_api.
 */
package com.alvitia.rentaren.json_objects;

import java.util.ArrayList;

import org.json.JSONObject;

public class AssetAccesses_api extends Assets_api {
    public ArrayList<Asset> history = new ArrayList<>();

    public AssetAccesses_api (JSONObject first_data) {

        super();

        try {
            // getFields includes the inherited public assets field, so this single call fills both
            // lists.
            initFields(first_data, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public AssetAccesses_api () {
        super();
    }
}
