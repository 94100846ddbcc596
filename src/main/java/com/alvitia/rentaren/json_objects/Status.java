/*
 * Base for the API reply wrappers: status starts as ko and error as null. Subclasses call
 * initFields in their own constructor body, after their field initializers, so parsed values are
 * not overwritten by declared defaults.
 */
package com.alvitia.rentaren.json_objects;

import org.json.JSONObject;

public class Status extends InfoChecker {
    public String status = "ko";
    public Error  error  = null;

    public Status() {}

    public Status(JSONObject objJSON) {
        try {
            this.initFields(objJSON, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when status equals ok and no error object was set; a reply with no status keeps ko
     * and fails.
     */
    public boolean isOk() {return this.status.equals("ok") && this.error == null;}
}
