/*
 * Stores one text in several languages, keyed by language code, and picks the one that matches the
 * device locale.
 */
package com.alvitia.rentaren.json_objects;

import java.util.HashMap;
import java.util.Locale;

public class Translation extends InfoChecker {
    private String defaultValue = "";
    public HashMap<String, String> fields = new HashMap<String, String>();

    public Translation() {}

    /**
     * The first value added becomes the fallback; adding a key again replaces its earlier value.
     */
    public void addTranslation(String key, String value) {
        if (this.defaultValue.isEmpty()) { this.defaultValue = value;}
        if (fields.containsKey(key)) {fields.remove(key);}
        fields.put(key, value);
    }

    /**
     * Looks up Locale's language code: with en=Street then es=Calle, a fr device gets Street, the
     * first value added, or an empty string if nothing was added.
     */
    public String getField() {
        String key = Locale.getDefault().getLanguage();
        if (fields.containsKey(key)) {
            return fields.get(key);
        } else {
            return defaultValue;
        }
    }
}
