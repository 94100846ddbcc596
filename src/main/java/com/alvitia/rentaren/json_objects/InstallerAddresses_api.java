/*
 * Wraps a reply that lists Address objects after the Status fields, and turns that list into
 * display titles for the caller.
 */
package com.alvitia.rentaren.json_objects;

import java.util.ArrayList;

import org.json.JSONObject;

public class InstallerAddresses_api extends Status {
    public ArrayList<Address> addresses = new ArrayList<Address>();

    public InstallerAddresses_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns each address's getTitle in list order, so entry i matches addresses.get(i); with no
     * addresses the result is an empty list, never null.
     */
    public ArrayList<String> getNames() {
        ArrayList<String> list = new ArrayList<String>();
        if (!this.addresses.isEmpty()) {
            for (Address item : this.addresses) {
                list.add(item.getTitle());
            }
        }

        return list;
    }
}
