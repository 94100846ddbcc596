/*
 * Holds a postal address read from JSON, and builds a one-line street title from it.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class Address extends InfoChecker {
    public int id = 0;
    public StreetType street_type;
    public String street = "";
    public String number = "";
    public String km;
    public String city;
    public String province;
    public String postal_code;
    public float lat = 0;
    public float lng = 0;

    public Address (JSONObject json) {

        try {
            initFields(json, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public String getTitle(){
        // The title is the street type name, the street, then ", " and the number if the number is
        // not empty, e.g. "<type> Main, 5". street and number default to "", but a value parsed as
        // null would fail here.
        String title = street_type != null ? street_type.getName() + " " : "";
        title += street;
        if (!number.isEmpty()) title += ", " + number;
        return title;
    }
}
