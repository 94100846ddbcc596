/*
 * Holds a street type's id plus its full and short names, each a Translation resolved for the
 * device language.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class StreetType extends InfoChecker {
    public int id = 0;
    public Translation name;
    public Translation name_min;

    public StreetType(JSONObject objJSON) {
        try {
           this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both getters resolve through Translation.getField and return an empty string when that
     * translation is missing.
     */
    public String getName() {return this.name == null ? "" : name.getField();}
    public String getNameMin() {return this.name_min == null ? "" : name_min.getField();}
}
