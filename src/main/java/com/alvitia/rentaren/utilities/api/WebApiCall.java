/*
 * Posts authenticated JSON requests to the server's API and hands each result back through a
 * WebApiCallbacks listener. A caller passes a request code from WebApiDefs and an argument array.
 * apiCall maps them to a relative path and a JSON body, and send posts that body to
 * DEFAULT_ROOT_URL plus the path. multipartCall instead uploads form fields and images. A parsed
 * response reaches onWebApiResult with its request code. A failure delivers null, either directly
 * or after checkSignalStrength's low-coverage dialog is dismissed. A missing stored token is
 * reported as a synthetic 401 JSON object carrying LastCall.
 */
package com.alvitia.rentaren.utilities.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.WebApiActivity;
import com.alvitia.rentaren.listeners.WatchmanPoneStateListener;
import com.alvitia.rentaren.remote.ApiRequest;
import com.alvitia.rentaren.remote.VolleySingleton;
import com.alvitia.rentaren.utilities.Connectivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one Activity, which supplies the preferences, the Volley queues, the
 * dialogs and the content resolver used for uploads.
 */
public class WebApiCall
{
    private static final String TAG = "WebApiCall";
    /**
     * Static, so it is shared by every instance. getToken overwrites it whenever a stored token is
     * found and leaves it unchanged when none is.
     */
    public static String BEARER_TOKEN = "";

    private WebApiCallbacks webapicallbacks;
    private Activity _act;
    /**
     * Holds the request code that getToken reports in its synthetic 401 result. It starts at
     * NO_REQUEST, so the constructors' getToken call reports a missing token with code 0. send's
     * result handlers reset it to NO_REQUEST.
     */
    private int LastCall = WebApiDefs.NO_REQUEST;
    /**
     * Supplies the signal strength value that checkSignalStrength compares against 10.
     */
    private WatchmanPoneStateListener phoneStateListener = WatchmanPoneStateListener.Companion.getInstance();



    /**
     * The listener can be any WebApiCallbacks, not only the Activity. getToken runs immediately,
     * so a missing token is reported to webCallBacks before any request is made.
     */
    public WebApiCall(Activity act, WebApiCallbacks webCallBacks) {
        _act = act;
        this.webapicallbacks = webCallBacks;
        this.getToken();
    }


    /**
     * The activity serves as both the context and the callback listener.
     */
    public WebApiCall(WebApiActivity act) {
        _act = act;
        this.webapicallbacks = act;
        this.getToken();
    }


    /**
     * Reads the "oauth2token" preference. When a token is found, it caches the token in
     * BEARER_TOKEN and returns it. Otherwise it returns null, and unless LastCall is
     * USER_RESET_PASSWORD it sends the listener a {"status":"ko"} object with error code 401 under
     * LastCall.
     */
    private String getToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_act);
        // Both an absent key and a stored literal string "null" count as no token.
        String Token = prefs.getString("oauth2token", "null");

        if (!Token.equals("null")) {
            BEARER_TOKEN = Token;
            return Token;

        } else {
            // USER_RESET_PASSWORD is exempt, so a reset request never gets the synthetic 401
            // result here.
            if (LastCall != WebApiDefs.USER_RESET_PASSWORD) {
                try {
                    webapicallbacks.onWebApiResult(LastCall, new JSONObject("{\"status\": \"ko\", \"error\": {\"code\": 401, \"msg\": \"Non existent token!\"}}"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    
    /**
     * Shorthand for requests that need no arguments, such as GET_USER_REQUEST. Cases that index
     * aArgumentsList without checking for null cannot be used this way.
     */
    public void apiCall(int nRequestCode) {
        apiCall(nRequestCode, null);
    }

    
    public void apiCall(int nRequestCode, String[] aArgumentsList) {
        // Guarda la última ID de llamada para en caso de fallar recuperar el código de error y mostrar el mensaje personalizado
        LastCall = nRequestCode;

        // With no token, nothing is sent. The caller only receives the 401 object that getToken
        // has already delivered.
        String Token = this.getToken();

        if (Token != null) {
            apiCall(nRequestCode, Token, aArgumentsList);
        }
    }

    
    /**
     * Each case checks and reads aArgumentsList positionally and fills oJsonRequest and sUriPath.
     * After the switch, send posts the result under nRequestCode.
     */
    public void apiCall(int nRequestCode, String sToken, String[] aArgumentsList) {
        // Set before getToken, so a missing-token result from getToken carries this request's code
        // rather than the previous one.
        LastCall = nRequestCode;
        getToken();
        String sUriPath = "";
        JSONObject oJsonRequest = new JSONObject();
        LastCall = nRequestCode;

        try {
            switch (nRequestCode) {
                case WebApiDefs.SMS_API_REQUEST:
                    // Expected order is device id, phone number, country code.
                    String androidid = aArgumentsList[0];
                    String phonenumber = aArgumentsList[1];
                    String phonecode = aArgumentsList[2];
                    Log.i(TAG, "android = " + androidid + " phone = " + phonenumber + " phonecode = " + phonecode);

                    oJsonRequest.put("phone", phonenumber);
                    oJsonRequest.put("countryCode", phonecode);
                    oJsonRequest.put("device_id", androidid);
                    sUriPath = WebApiDefs.CHECK_PHONE_SERVICE_PATH;
                    break;

                case WebApiDefs.SMS_CHECK_REQUEST:
                    String androidid2 = aArgumentsList[0];
                    oJsonRequest.put("code", aArgumentsList[1]);
                    oJsonRequest.put("device_id", androidid2);
                    sUriPath = WebApiDefs.CHECK_CODE_SERVICE_PATH;
                    break;

                case WebApiDefs.GET_USER_REQUEST:
                    sUriPath = WebApiDefs.GET_USER_SERVICE_PATH;
                    break;

                case WebApiDefs.GET_PHONE_REQUEST:
                    sUriPath = WebApiDefs.GET_PHONE_SERVICE_PATH;
                    break;

                case WebApiDefs.GET_ACCESSES_REQUEST:
                    if (aArgumentsList != null) {
                        Boolean history = false;
                        Boolean foreignAssets = false;
                        String device_id = aArgumentsList[0];
                        // Only the exact lowercase string "true" turns a flag on. For example,
                        // {"id", "TRUE", "true"} sends history=false and foreignAssets=true.
                        if (aArgumentsList[1].equals("true")) history = true;
                        if (aArgumentsList[2].equals("true")) foreignAssets = true;
                        oJsonRequest.put("device_id", device_id);
                        oJsonRequest.put("history", history);
                        oJsonRequest.put("foreignAssets", foreignAssets);
                        // An optional fourth argument adds assetName. Any other length sends the
                        // three base fields only.
                        if (aArgumentsList.length == 4) {
                            oJsonRequest.put("assetName", aArgumentsList[3]);
                        }
                        // Sent only when arguments are given; a null aArgumentsList posts an empty
                        // body to the same path.
                        oJsonRequest.put("version", 2.0);
                    }
                    sUriPath = WebApiDefs.GET_ACCESSES_SERVICE_PATH;
                    break;

                case WebApiDefs.CHALLENGE_START_REQUEST:
                    sUriPath = WebApiDefs.CHALL_START_SERVICE_PATH;
                    break;

                case WebApiDefs.CHECK_CLIENT_CR_REQUEST:
                    if (aArgumentsList != null) {
                        String cr_code = aArgumentsList[0];
                        String cc_code = aArgumentsList[1];
                        String asset_id = aArgumentsList[2];
                        String product_id = aArgumentsList[3];
                        oJsonRequest.put("cr", cr_code);
                        oJsonRequest.put("cc", cc_code);
                        oJsonRequest.put("asset_id", asset_id);
                        oJsonRequest.put("product_id", product_id);
                        sUriPath = WebApiDefs.CHECK_CR_SERVICE_PATH;
                    }
                    break;

                case WebApiDefs.REQ_ACCESS_REQUEST:
                    // The first argument is sent under "asset_id" and the second under
                    // "product_id".
                    if (aArgumentsList != null && aArgumentsList.length == 2) {
                        String assetId = aArgumentsList[0];
                        String productId = aArgumentsList[1];
                        oJsonRequest.put("asset_id", assetId);
                        oJsonRequest.put("product_id", productId);
                        sUriPath = WebApiDefs.REQ_ACCESS_SERVICE_PATH;
                    }
                    break;

                case WebApiDefs.UPDATE_TKN_NOTIF_REQUEST:
                    if (aArgumentsList != null) {
                        Log.i(TAG, "params in update token = " + aArgumentsList);
                        String token = aArgumentsList[0];
                        String locale = aArgumentsList[1];
                        oJsonRequest.put("token", token);
                        oJsonRequest.put("locale", locale);
                        sUriPath = WebApiDefs.UPDT_TKN_NOTIF_SERVICE_PATH;
                    }
                    break;

                case WebApiDefs.UPDATE_USER_PROF_REQUEST:
                    if (aArgumentsList != null) {
                        String firstname = aArgumentsList[0];
                        String lastname = aArgumentsList[1];
                        String locale = aArgumentsList[2];
                        oJsonRequest.put("name", firstname);
                        oJsonRequest.put("last_name", lastname);
                        oJsonRequest.put("locale", locale);

                        Log.i(TAG, "jsonRequest = "+oJsonRequest.toString());

                        sUriPath = WebApiDefs.UPDT_USER_PROF_SERVICE_PATH;
                    }
                    break;

                case WebApiDefs.REGISTER_STATUS_REQUEST:
                    if (aArgumentsList != null) {
                        String type = aArgumentsList[0];
                        String asset = aArgumentsList[1];
                        String product = aArgumentsList[2];
                        oJsonRequest.put("type", type);
                        oJsonRequest.put("asset_id", asset);
                        oJsonRequest.put("product_id", product);
                        sUriPath = WebApiDefs.REG_STATUS_SERVICE_PATH;
                    }
                    break;

                case WebApiDefs.INSTALLER_ASSIGN_INFO_REQUEST:
                     if (aArgumentsList != null) {
                        String lock_qr = aArgumentsList[0];
                        oJsonRequest.put("lock_qr", lock_qr);
                        sUriPath = WebApiDefs.INSTALLER_ASSIGN_INFO_PATH;
                     }
                    break;

                case WebApiDefs.INSTALLER_CLIENTS_REQUEST:
                    sUriPath = WebApiDefs.INSTALLER_CLIENTS_PATH;

                    break;

                case WebApiDefs.INSTALLER_CLIENT_ADDRESSES_REQUEST:
                    if (aArgumentsList != null) {
                        String client_id = aArgumentsList[0];
                        oJsonRequest.put("client_id", client_id);
                        sUriPath = WebApiDefs.INSTALLER_ADDRESSES_PATH;
                    }
                    break;

                case WebApiDefs.INSTALLER_ADDRESS_ASSETS_REQUEST:
                    if (aArgumentsList != null) {
                        String client_id = aArgumentsList[0];
                        String addrs_id = aArgumentsList[1];
                        oJsonRequest.put("client_id", client_id);
                        oJsonRequest.put("address_id", addrs_id);
                        sUriPath = WebApiDefs.INSTALLER_ASSETS_PATH;
                    }
                    break;

                case WebApiDefs.INSTALLER_ASSIGN_ASSET_REQUEST:
                    if (aArgumentsList != null) {
                        // Get params from aArgumentsList and create jsonRequest
                        oJsonRequest.put("product_id", aArgumentsList[0]);
                        oJsonRequest.put("client_id", aArgumentsList[1]);
                        oJsonRequest.put("asset_id", aArgumentsList[2]);
                        oJsonRequest.put("name", aArgumentsList[3]);
                        // Unlike the other boolean flags, this one is case-insensitive, so both
                        // "TRUE" and "true" send near=true.
                        if (aArgumentsList[4].equalsIgnoreCase("true")) {
                            oJsonRequest.put("near", true);
                        } else {
                            oJsonRequest.put("near", false);
                        }
                        sUriPath = WebApiDefs.INSTALLER_ASSIGN_ASSET_PATH;
                    }
                    break;

                case WebApiDefs.INSTALLER_ASSIGN_VALIDATE_REQUEST:
                    if (aArgumentsList != null) {
                        oJsonRequest.put("product_id", aArgumentsList[0]);
                        sUriPath = WebApiDefs.INSTALLER_ASSIGN_VALIDATE_PATH;
                    }
                    break;

                case WebApiDefs.INSTALLER_AUTOCOMPLETE_REQUEST:
                    sUriPath = WebApiDefs.INSTALLER_AUTOCOMPLETE_PATH;
                    break;

                case WebApiDefs.INSTALLER_ADD_ADDRESS_REQUEST:
                    // Requires exactly 8 values, in the order street type, street, number, km,
                    // postal code, province, city, client.
                    if (aArgumentsList != null && aArgumentsList.length == 8) {

                        oJsonRequest.put("streetType", aArgumentsList[0]);
                        oJsonRequest.put("street", aArgumentsList[1]);
                        oJsonRequest.put("number", aArgumentsList[2]);
                        oJsonRequest.put("km", aArgumentsList[3]);
                        oJsonRequest.put("postalCode", aArgumentsList[4]);
                        oJsonRequest.put("province", aArgumentsList[5]);
                        oJsonRequest.put("city", aArgumentsList[6]);
                        oJsonRequest.put("client", aArgumentsList[7]);

                        sUriPath = WebApiDefs.INSTALLER_ADD_ADDRESS_PATH;
                    }
                    break;

                case WebApiDefs.INSTALLER_ADD_ASSET_REQUEST:
                    // Requires exactly 10 values, mapped in order from identifier to client.
                    if (aArgumentsList != null && aArgumentsList.length == 10) {

                        oJsonRequest.put("identifier", aArgumentsList[0]);
                        oJsonRequest.put("name", aArgumentsList[1]);
                        oJsonRequest.put("assetType", aArgumentsList[2]);
                        oJsonRequest.put("promotion", aArgumentsList[3]);
                        oJsonRequest.put("block", aArgumentsList[4]);
                        oJsonRequest.put("stair", aArgumentsList[5]);
                        oJsonRequest.put("floor", aArgumentsList[6]);
                        oJsonRequest.put("door", aArgumentsList[7]);
                        oJsonRequest.put("address", aArgumentsList[8]);
                        oJsonRequest.put("client", aArgumentsList[9]);

                        sUriPath = WebApiDefs.INSTALLER_ADD_ASSET_PATH;
                    }
                    break;

                case WebApiDefs.INSTALLER_TYPES_PROMOTIONS_REQUEST:
                    if (aArgumentsList != null) {
                         // Requires exactly one argument, the client id.
                         if (aArgumentsList.length == 1) {
                            oJsonRequest.put("client_id", aArgumentsList[0]);
                            sUriPath = WebApiDefs.INSTALLER_TYPES_PROMOTIONS_PATH;
                        }
                    }
                    break;

                case WebApiDefs.INSTALLER_RELAY_CONFIG:
                    if (aArgumentsList != null) {
                        // Relays and opening seconds are sent as strings, not numbers.
                        if (aArgumentsList.length == 3) {
                            String productId = aArgumentsList[0];
                            String relays = aArgumentsList[1];
                            String openingSeconds = aArgumentsList[2];

                            oJsonRequest.put("product_id", productId);
                            oJsonRequest.put("relays", relays);
                            oJsonRequest.put("opening_seconds", openingSeconds);

                            sUriPath = WebApiDefs.INSTALLER_RELAY_CONFIG_PATH;
                        }
                    }
                    break;

                case WebApiDefs.GET_OFFLINE_ACCESSES_REQUEST:
                    // Requires three elements. An empty second or third string omits product_id or
                    // sha. For example, {"dev", "", "abc"} sends device_id and sha only.
                    if (aArgumentsList != null) {
                        String deviceId = aArgumentsList[0];
                        oJsonRequest.put("device_id", deviceId);

                        if (!aArgumentsList[1].isEmpty()) {
                            String productId = aArgumentsList[1];
                            oJsonRequest.put("product_id", productId);
                        }

                        if (!aArgumentsList[2].isEmpty()) {
                            String assetSha = aArgumentsList[2];
                            oJsonRequest.put("sha", assetSha);
                        }

                    }
                    sUriPath = WebApiDefs.GET_OFFLINE_ACCESSES_PATH;
                    break;

                case WebApiDefs.APPLICATION_INFO_REQUEST:
                    // Sends the app's own package name; no arguments are read.
                    oJsonRequest.put("package", _act.getApplicationContext().getPackageName());
                    sUriPath = WebApiDefs.APPLICATION_INFO_PATH;
                    break;

                case WebApiDefs.USER_RESET_PASSWORD:
                    if (aArgumentsList.length == 2) {
                        String idDevice = aArgumentsList[0];
                        String email = aArgumentsList[1];

                        oJsonRequest.put("device_id", idDevice);
                        oJsonRequest.put("email", email);

                        sUriPath = WebApiDefs.PASSWORD_RESET_EMAIL_PATH;
                    }

                    break;

                case WebApiDefs.PRODUCT_SET_TYPE:
                    if(aArgumentsList.length == 2) {

                        // Maps "O" to "wOku" and "E" to "wDoorE". Any other code sends an empty
                        // product_type.
                        String productType = aArgumentsList[1].equals("O") ? "wOku" :
                                aArgumentsList[1].equals("E") ? "wDoorE" : "";

                        oJsonRequest.put("product_id", aArgumentsList[0]);
                        oJsonRequest.put("product_type", productType);

                        sUriPath = WebApiDefs.PRODUCT_SET_TYPE_PATH;
                    }
                    break;
                case WebApiDefs.INSTALLER_SET_COVERAGE:
                    if(aArgumentsList.length == 2) {
                        oJsonRequest.put("product_id", aArgumentsList[0]);
                        oJsonRequest.put("coverage", aArgumentsList[1]);

                        sUriPath = WebApiDefs.INSTALLER_SET_COVERAGE_PATH;
                    }
                    break;
                case WebApiDefs.PRODUCT_INIT_REMOTE:
                    if(aArgumentsList.length == 1) {
                        oJsonRequest.put("product_id", aArgumentsList[0]);

                        sUriPath = WebApiDefs.PRODUCT_INIT_REMOTE_PATH;
                    }
                    break;
                case WebApiDefs.PRODUCT_REMOTE_CHECKED:
                    if(aArgumentsList.length == 2) {
                        oJsonRequest.put("product_id", aArgumentsList[0]);
                        // Only the exact string "true" sends checked=true.
                        oJsonRequest.put("checked", aArgumentsList[1].equals("true") ? true : false);

                        sUriPath = WebApiDefs.PRODUCT_REMOTE_CHECKED_PATH;
                    }
                    break;
                case WebApiDefs.USERS_CHECK_PERMISSIONS:
                    // Each argument becomes one array element. For example, {"read", "write"}
                    // sends {"permissions":["read","write"]}.
                    if(aArgumentsList.length > 0) {
                        JSONArray permissions = new JSONArray();
                        for(int i = 0; i < aArgumentsList.length; i++) {
                            permissions.put(aArgumentsList[i]);
                        }

                        oJsonRequest.put("permissions", permissions);

                        sUriPath = WebApiDefs.USERS_CHECK_PERMISSIONS_PATH;
                    }
                    break;
                case WebApiDefs.INSTALLER_ASSET_BY_NIF:
                    if(aArgumentsList.length == 1) {
                        oJsonRequest.put("nif", aArgumentsList[0]);

                        sUriPath = WebApiDefs.INSTALLER_ASSET_BY_NIF_PATH;
                    }
                    break;
                case WebApiDefs.INSTALLER_PENDING_ASSET:
                    if(aArgumentsList.length == 5) {
                        oJsonRequest.put("product_id", aArgumentsList[0]);
                        oJsonRequest.put("nif", aArgumentsList[1]);
                        oJsonRequest.put("product_name", aArgumentsList[2]);
                        oJsonRequest.put("lat", aArgumentsList[3]);
                        oJsonRequest.put("lng", aArgumentsList[4]);

                        sUriPath = WebApiDefs.INSTALLER_PENDING_ASSET_PATH;
                    }
                    break;
                case WebApiDefs.PRODUCT_UNINSTALL:
                    if(aArgumentsList.length == 1) {
                        // The id is sent as a JSON number. A non-numeric string throws
                        // NumberFormatException, which the JSONException handler below does not
                        // catch.
                        oJsonRequest.put("product_id", Integer.parseInt(aArgumentsList[0]));

                        sUriPath = WebApiDefs.PRODUCT_UNINSTALL_PATH;
                    }
                    break;
                case WebApiDefs.ALARM_DISARM:
                    if(aArgumentsList.length == 2) {
                        // Both ids are parsed as integers, with the same NumberFormatException
                        // rule as PRODUCT_UNINSTALL.
                        oJsonRequest.put("asset_id", Integer.parseInt(aArgumentsList[0]));
                        oJsonRequest.put("alarm_id", Integer.parseInt(aArgumentsList[1]));

                        sUriPath = WebApiDefs.DISARM_ALARM_PATH;
                    }
                    break;
                case WebApiDefs.PRODUCT_BY_MAC:
                    if(aArgumentsList.length == 1) {
                        oJsonRequest.put("mac", aArgumentsList[0]);

                        sUriPath = WebApiDefs.PRODUCT_GET_INFO_BY_MAC_PATH;
                    }
                    break;
                case WebApiDefs.PRODUCT_ASSIGN_MAC:
                    if(aArgumentsList.length == 2) {
                        oJsonRequest.put("board_qr", aArgumentsList[0]);;
                        oJsonRequest.put("mac", aArgumentsList[1]);

                        sUriPath = WebApiDefs.PRODUCTS_ASSIGN_MAC_PATH;
                    }
                    break;

                // An unknown code leaves sUriPath empty and the body empty.
                default:
                    Log.i(TAG, "ApiCall not defined!");
                    break;

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Log.i(TAG, "actualcall = " + nRequestCode);
        // This runs even when the switch matched no case or a JSONException stopped it part way.
        send(sUriPath, oJsonRequest, sToken, nRequestCode);
    }


    
    /**
     * Posts a prebuilt body outside the request-code switch. The result comes back under
     * NO_REQUEST, so listeners must tell such calls apart by context.
     */
    public void send(String sUri, JSONObject oPostBody) {
        LastCall = WebApiDefs.NO_REQUEST;
        String sToken = getToken();

        if (sToken != null) {
            send(sUri, oPostBody, sToken, WebApiDefs.NO_REQUEST);
        }
    }


    /**
     * Builds the full URL by plain concatenation, because DEFAULT_ROOT_URL already ends with a
     * slash and the paths have none.
     */
    public void send(String sUriPath, JSONObject jsonRequest, String sToken, int actualCall) {
        Log.i(TAG, "jsonRequest = "+jsonRequest.toString());

        String ENDPOINT_URL = WebApiDefs.DEFAULT_ROOT_URL + sUriPath;
        // A new Volley queue is created for every call, unlike multipartCall, which uses
        // VolleySingleton; it is stopped, with its threads, once the call's result is in.
        RequestQueue oRequestQueue = Volley.newRequestQueue(_act);

        ApiRequest req = new ApiRequest(Request.Method.POST, ENDPOINT_URL, jsonRequest,

                (JSONObject response) -> {
                    oRequestQueue.stop();

                    Log.i(TAG, "RESPONSE = " + response.toString());

                    if (webapicallbacks != null) {
                        if (webapicallbacks instanceof Activity) {
                            if (!((Activity) webapicallbacks).isDestroyed()) {
                                this.webapicallbacks.onWebApiResult(actualCall, response);
                            }
                        } else {
                            this.webapicallbacks.onWebApiResult(actualCall, response);
                        }
                    }
                    // Cleared after each result, so a later missing-token report does not reuse
                    // this request's code.
                    LastCall = WebApiDefs.NO_REQUEST;
                },

                (VolleyError error) -> {
                    oRequestQueue.stop();

                    if (error.networkResponse != null) {
                        Log.e(TAG, "error code = " + error.networkResponse.statusCode);

                        if (webapicallbacks != null) {
                            // When checkSignalStrength returns false, it has taken over delivery
                            // through its dialog, so null is not sent here as well.
                            if (checkSignalStrength(actualCall)) {
                                webapicallbacks.onWebApiResult(actualCall, null);
                            }
                        }

                        LastCall = WebApiDefs.NO_REQUEST;
                    } else {
                        if (webapicallbacks != null) {
                            Log.i(TAG, "REQUEST: " + actualCall);
                            if (checkSignalStrength(actualCall)) {
                                webapicallbacks.onWebApiResult(actualCall, null);
                            }
                        }
                        LastCall = WebApiDefs.NO_REQUEST;
                        try {
                            Log.i(TAG, "No response from server");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        oRequestQueue.add(req);
    }

    
    /**
     * Reads the token directly from preferences instead of through getToken, so BEARER_TOKEN is
     * not updated. A missing token reports the 401 object under nRequestCode.
     */
    public void multipartCall(int nRequestCode, HashMap<String, Uri> byteDataList, HashMap<String, String> params) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_act);
        String Token = prefs.getString("oauth2token", "null");

        if (!Token.equals("null")) {
            multipartCall(nRequestCode, Token, byteDataList, params);
        } else {
            try {
                webapicallbacks.onWebApiResult(nRequestCode, new JSONObject("{\"status\": \"ko\", \"error\": {\"code\": 401, \"msg\": \"Non existent token!\"}}"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    
    /**
     * Only INSTALLER_ASSIGN_ASSET_REQUEST with non-null params produces a URL. Any other code
     * leaves urlServer empty, and nothing is sent and no callback is made.
     */
    public void multipartCall(final int nRequestCode, final String Token, final HashMap<String, Uri> byteDataList, final HashMap<String, String> params) {
        String urlServer = "";

        switch (nRequestCode) {
            case WebApiDefs.INSTALLER_ASSIGN_ASSET_REQUEST:
                if (params != null) {
                    urlServer = WebApiDefs.DEFAULT_ROOT_URL + WebApiDefs.INSTALLER_ASSIGN_ASSET_PATH;
                }

            default:
        }

        if (!urlServer.isEmpty()) {
            // Unlike send, this request goes on the shared VolleySingleton queue.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                    urlServer, (NetworkResponse response) -> {
                    // The body bytes are decoded with the platform default charset. A body that is
                    // not JSON is only logged, and no callback follows.
                    String resultResponse = new String(response.data);
                    Log.d(TAG, resultResponse);

                    try {
                        webapicallbacks.onWebApiResult(nRequestCode, new JSONObject(resultResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                },

                (VolleyError error) -> {
                    error.printStackTrace();

                    // The same low-coverage rule as send applies. This path does not check
                    // webapicallbacks for null.
                    if (checkSignalStrength(nRequestCode)) {
                        webapicallbacks.onWebApiResult(nRequestCode, null);
                    }
                }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The bearer token is the one passed in, not BEARER_TOKEN.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept-Language", "application/json");
                    headers.put("Authorization", "Bearer " + Token);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // A null params map is sent as an empty form rather than failing.
                    if (params == null)
                        return new HashMap<>();

                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> dataParts = new HashMap<>();

                    if (byteDataList.size() > 0) {
                        for (Map.Entry<String, Uri> entry : byteDataList.entrySet()) {
                            try {
                                // Only the file name is used, taken from the last segment of the
                                // Uri path.
                                File f = new File(entry.getValue().getPath());
                                Bitmap bmp = MediaStore.Images.Media.getBitmap(_act.getContentResolver(), entry.getValue());
                                dataParts.put(entry.getKey(), new VolleyMultipartRequest.DataPart(f.getName(), ApiHelper.getFileDataFromDrawable(_act, bmp), "image/jpeg"));
                            } catch (IOException e1) {
                               e1.printStackTrace();
                            }
                        }
                    }
                    return dataParts;
                }
            };

            VolleySingleton.getInstance(_act).addToRequestQueue(multipartRequest);
        }
    }



    /**
     * Returns true when the caller should deliver its null result itself. Returns false when the
     * failure is put down to a weak connection, in which case a non-cancelable dialog is shown and
     * its OK button delivers the null.
     */
    private boolean checkSignalStrength(int actualCall) {
        // GET_PHONE_REQUEST never triggers the dialog. Otherwise the device must be connected and
        // either not fast or below 10 by the listener. For example, a connected fast network
        // reading 8 triggers it, while a disconnected device falls through to true.
        if (WebApiDefs.GET_PHONE_REQUEST != actualCall && Connectivity.INSTANCE.isConnected(_act) &&
                (!Connectivity.INSTANCE.isConnectedFast(_act) || phoneStateListener.getSignalStrengthValue() < 10)) {

            // The dialog is shown only on a live Activity; the method returns false either way.
            if (_act != null && !_act.isFinishing() && !_act.isDestroyed()) {
                AlertDialog dialog = new AlertDialog.Builder(_act).create();

                dialog.setTitle(_act.getString(R.string.connectionerror2));
                dialog.setMessage(_act.getString(R.string.error_low_coverage));
                dialog.setCancelable(false);
                // The listener receives null only after the user dismisses the dialog.
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, _act.getString(R.string.ok), (DialogInterface dialogInterface, int i1) -> {
                    dialogInterface.dismiss();

                    if (webapicallbacks != null) {
                        webapicallbacks.onWebApiResult(actualCall, null);
                    }
                });

                dialog.show();
            }

            return false;

        } else {
            return true;
        }
    }
}
