/*
 * Describes a product type: the key that Product's predicates compare, translated name and
 * description, and a grant_access flag.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class ProductType extends InfoChecker {
    public int id = 0;
    public String key;
    public Translation name;
    public Translation description;
    public boolean grant_access = false;

    public ProductType(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both getters return the text for the device language via Translation.getField, or an empty
     * string when that translation is absent.
     */
    public String getName() {return this.name == null ? "" : this.name.getField();}
    public String getDescription() {return this.description == null ? "" : this.description.getField();}
}
