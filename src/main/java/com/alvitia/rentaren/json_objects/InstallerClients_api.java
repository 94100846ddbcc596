/*
 * Wraps a reply listing Client records after the Status fields, and extracts their names for
 * display.
 */
package com.alvitia.rentaren.json_objects;

import java.util.ArrayList;

import org.json.JSONObject;

public class InstallerClients_api extends Status {
    public ArrayList<Client> clients = new ArrayList<Client>();

    public InstallerClients_api(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names are copied as stored, with no fallback, in the same order as clients, so position i
     * corresponds to clients.get(i).
     */
    public ArrayList<String> getClientsName() {
        ArrayList<String> list = new ArrayList<String>();
        if (!this.clients.isEmpty()) {
            for (Client item : this.clients) {
                list.add(item.name);
            }
        }

        return list;
    }
}
