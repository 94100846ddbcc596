/*
 * Holds a set of device settings and credentials as public fields, fills them from a JSONObject
 * through the inherited initFields, and writes them back out as a JSONObject whose keys match the
 * field names.
 */
package com.alvitia.rentaren.utopic.UtopicApi;

import com.alvitia.rentaren.json_objects.InfoChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettings extends InfoChecker {

    public boolean isBuzzerOn = false;
    public boolean isNightModeOn = false;
    public boolean isSemiAutomaticModeOn = false;
    public boolean isMotorwayCCW = false;
    public boolean lockOneRound = false;
    public int autoDisconnectionTime = 9;
    public int latchHoldTime = 0;

    public String secret = "";
    public String deviceId = "";
    public String deviceKey = "";
    public int counter = 0;


    public UserSettings(){
    }

    /**
     * Passes every public field, with the defaults declared above already set, to initFields; an
     * IllegalAccessException is only printed, so the object is still built.
     */
    public UserSettings(JSONObject jObj){
        try {
            this.initFields(jObj, this.getClass().getFields());
        }catch(IllegalAccessException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Each key equals its field name; a JSONException stops the remaining puts and returns
     * whatever keys were added before it.
     */
    public JSONObject getCurrentSettings(){
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("isBuzzerOn", this.isBuzzerOn);
            jobj.put("isNightModeOn", this.isNightModeOn);
            jobj.put("isSemiAutomaticModeOn", this.isSemiAutomaticModeOn);
            jobj.put("isMotorwayCCW", this.isMotorwayCCW);
            jobj.put("lockOneRound", this.lockOneRound);
            jobj.put("autoDisconnectionTime", this.autoDisconnectionTime);
            jobj.put("latchHoldTime", this.latchHoldTime);
            jobj.put("secret", this.secret);
            jobj.put("deviceId", this.deviceId);
            jobj.put("deviceKey", this.deviceKey);
            jobj.put("counter", this.counter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }
}
