/*
 * Holds address autocomplete data from the server: street types as objects, and streets, postal
 * codes, provinces and cities as plain strings.
 */
package com.alvitia.rentaren.json_objects;

import java.util.ArrayList;

import org.json.JSONObject;

public class InstallerAutoComplete_api extends Status {
    public ArrayList<StreetType> streetTypes = new ArrayList<StreetType>();
    public ArrayList<String> streets = new ArrayList<String>();
    public ArrayList<String> postalCodes = new ArrayList<String>();
    public ArrayList<String> provinces = new ArrayList<String>();
    /**
     * Each list is created empty at construction, so callers can iterate it without a null check
     * unless initFields replaces it.
     */
    public ArrayList<String> cities = new ArrayList<String>();

    public InstallerAutoComplete_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each StreetType to its localized full name; a type without a name gives an empty
     * string, so positions stay aligned with streetTypes.
     */
    public ArrayList<String> getTypesName() {
        ArrayList<String> list = new ArrayList<String>();
        if (!this.streetTypes.isEmpty()) {
            for (StreetType item : this.streetTypes) {
                list.add(item.getName());
            }
        }

        return list;
    }
}
