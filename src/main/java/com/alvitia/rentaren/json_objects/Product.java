/*
 * Represents one product as sent by the server and drives its remote configuration. The
 * constructor first fills the public fields from JSON, then checkConfiguration looks at
 * product_type to build either Utopic DeviceSettings or a WMot2Configuration from the raw
 * configuration object. sendConfiguration later serializes whichever of those exists and posts it
 * with the product id to the products/configuration endpoint. The type predicates compare
 * product_type.key against fixed keys and all return false when no type was parsed.
 */
package com.alvitia.rentaren.json_objects;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.alvitia.rentaren.device_configuration.DeviceConfiguration;
import com.alvitia.rentaren.device_configuration.WMot2Configuration;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.utopic.UtopicApi.DeviceSettings;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends InfoChecker {
    public int       id          = 0;
    public int       user_id     = 0;
    public String    name;
    public String    lock_qr;
    public String    door_qr;
    public String    board_qr;
    public String    mac;
    public int       sigfox_device_id = 0;
    public String    challenge_secret  = "";
    public String    challenge_secret2 = "";

    public boolean   offline_access    = false;
    public Product   gateway           = null;
    public TcpDevice tcp_device        = null;
    public boolean uninstallation = false;
    /**
     * Raw configuration object from the JSON; checkConfiguration assigns it only when the key
     * exists and is not JSON null.
     */
    public JSONObject configuration         = null;
    /**
     * checkConfiguration sets this only for wKnob or utopic products, and deviceConfiguration only
     * for wMot2 products; sendConfiguration checks utopicSettings first.
     */
    public DeviceSettings utopicSettings = null;
    public DeviceConfiguration deviceConfiguration = null;

    public Asset       asset;
    public ProductType product_type;
    public Calendar    installed_at;

    /**
     * Created in checkConfiguration, which every constructor call runs, and reused by
     * sendConfiguration to serialize deviceConfiguration.
     */
    private Gson gson = null;

    /**
     * initFields must run before checkConfiguration, because checkConfiguration reads
     * product_type, which initFields fills, to decide which configuration object to build.
     */
    public Product(JSONObject objJSON) {
        try {this.initFields(objJSON, this.getClass().getFields());} catch (IllegalAccessException e) {e.printStackTrace();}

        this.checkConfiguration();
    }

    /**
     * Appends the asset address when there is one: name Door with address Main 5 gives "Door -
     * Main 5"; with no asset or an empty address only the name is returned.
     */
    public String getTitle(Context context) {
        String address = this.asset != null ? asset.getAddress(context) : "";
        return address.isEmpty() ? this.name : this.name + " - " + address;
    }
    /**
     * Yields "0" when the product has no asset, so the result is always a numeric string.
     */
    public String getAssetId() {return String.valueOf(this.asset != null ? this.asset.id : 0);}
    /**
     * Returns both challenge secrets in order, or null rather than an empty list if either is
     * empty; for example, secrets "a" and "" give null.
     */
    public ArrayList<String> getSecrets() {
        ArrayList<String> list = new ArrayList<String>();
        if (!this.challenge_secret.isEmpty() && !this.challenge_secret2.isEmpty()) {
            list.add(challenge_secret);
            list.add(challenge_secret2);
        } else {
            list = null;
        }

        return list;
    }

    /**
     * Substring match against the upper-cased name, so the needle must already be upper case: DOOR
     * matches "Front door", but door does not.
     */
    public boolean isFound(String needle) {return !this.name.isEmpty() && this.name.toUpperCase().contains(needle) ? true : false;}

    /**
     * Copies the configuration key from the inherited objJSON, then builds the settings for the
     * type: wKnob products always get DeviceSettings, from the JSON when present and with defaults
     * otherwise.
     */
    private void checkConfiguration() {
        if (this.gson == null) {this.gson = new Gson();}
        if (this.objJSON.has("configuration") && !this.objJSON.isNull("configuration")) {
            try {this.configuration = this.objJSON.getJSONObject("configuration");} catch (JSONException e) {e.printStackTrace();}
        }

        if (this.isWKnob()) {
            this.utopicSettings = this.configuration != null ? new DeviceSettings(this.configuration) : new DeviceSettings();
        } else if (this.isWMot2()) {
            // Gson parses the object's text into WMot2Configuration; if that yields null, the next
            // line puts in a default instance, so deviceConfiguration is never null for wMot2.
            if (this.configuration != null && this.configuration.toString() != "null") {
                this.deviceConfiguration = this.gson.fromJson(this.configuration.toString(), WMot2Configuration.class);
            }
            if (this.deviceConfiguration == null) {this.deviceConfiguration = new WMot2Configuration();}
        }
    }

    /**
     * Sends nothing for product types that checkConfiguration left without settings; otherwise it
     * sends wKnob's current settings or the Gson JSON of deviceConfiguration.
     */
    public void sendConfiguration(Activity activity) {
        if (this.utopicSettings != null) {
            this.sendConfiguration(activity, this.utopicSettings.getCurrentSettings());
        } else if (this.deviceConfiguration != null) {
            this.sendConfiguration(activity, this.gson.toJson(this.deviceConfiguration));
        }
    }
    public void sendConfiguration(Activity activity, JSONObject json) {this.sendConfiguration(activity, json.toString());}
    /**
     * Posts product_id and the configuration to products/configuration; the configuration goes in
     * as a JSON string value, not a nested object, and the reply is parsed into a Status that is
     * not kept.
     */
    public void sendConfiguration(Activity activity, String json) {
        WebApiCall webApiCall = new WebApiCall(activity, (code, response) -> {
            new Status(response);
        });

        JSONObject objJSON = new JSONObject();
        try {
            objJSON.put("product_id", this.id);
            objJSON.put("configuration", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webApiCall.send("products/configuration", objJSON);
    }

    /**
     * Returns -1 when no TCP device is attached, otherwise the battery value that device reports.
     */
    public int getBattery() {return this.tcp_device == null ? -1 : this.tcp_device.battery;}

    public boolean isConfigurable() {return this.isWKnob() || this.isWMot2();}
    public boolean isWKnob() {
        if (this.product_type == null) {return false;}
        return Product.isWKnob(this.product_type.key);
    }
    /**
     * Both the utopic and wKnob keys count as wKnob; key must be non-null, since equals is called
     * on it.
     */
    public static boolean isWKnob(String key) {
        return key.equals("utopic") || key.equals("wKnob");
    }
    public boolean isWGravity() {
        if (this.product_type == null) {return false;}
        return checkType(this.product_type.key, "wGravity");
    }
    public boolean isWMot() {
        if (this.product_type == null) {return false;}
        return checkType(this.product_type.key, "wMot");
    }
    public boolean isWOku() {
        if (this.product_type == null) {return false;}
        return checkType(this.product_type.key, "wOku");
    }
    public boolean isWEco() {
        if (this.product_type == null) {return false;}
        return checkType(this.product_type.key, "wDoorE");
    }
    public boolean isWMot2() {
        if (this.product_type == null) {return false;}
        return checkType(this.product_type.key, "wMot2");
    }
    /**
     * Exact, case-sensitive match, so key wMot2 does not satisfy isWMot and wMot does not satisfy
     * isWMot2.
     */
    public static boolean checkType(String key, String type) {return key.equals(type) ? true : false;}

    /**
     * Falls back to lock_qr when the name is empty.
     */
    public String getNameOrQr() {
        return this.name.isEmpty() ? this.lock_qr : this.name;
    }
}
