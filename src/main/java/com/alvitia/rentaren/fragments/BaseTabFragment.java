/*
 * Base for the tab fragments that show accesses. It loads or replays the user's accesses, keeps an
 * offline copy of them in the default shared preferences, and tracks the device location. onCreate
 * takes the activity, asks the server for offline accesses and starts a location update.
 * updateAssets then requests accesses and routes every reply through onWebApiResult, which
 * subclasses override and call back into. Replies are cached under accessesApiResponse,
 * offlineAssetsJson, lastOfflineSha and lastOfflineCheck, so a later updateAssets can show the
 * cached list before the fresh one arrives.
 */
package com.alvitia.rentaren.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.alvitia.rentaren.datamodel.FusedLocation;
import com.alvitia.rentaren.datamodel.interfaces.FusedLocationInterface;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.json_objects.AssetAccesses_api;
import com.alvitia.rentaren.json_objects.OfflineAccesses_api;
import com.alvitia.rentaren.utilities.MyFirebaseMessagingService;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.utilities.api.WebApiCallbacks;
import com.alvitia.rentaren.utilities.api.WebApiDefs;
import com.alvitia.rentaren.vo.user.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTabFragment extends Fragment implements WebApiCallbacks, FusedLocationInterface {

    /**
     * The activity this fragment was created in, set in onCreate.
     */
    protected Activity activity;
    /**
     * Static, so a profile set on one tab is seen by every tab fragment.
     */
    protected static User userProfile;
    protected OfflineAccesses_api offlineAssetsApi = null;
    /**
     * Set when updateAssets goes online; the subclass clears it when the accesses reply arrives
     * and checks it before falling back to offline data.
     */
    protected boolean accessRequest = false;
    protected String search = "";
    protected WebApiCall webApiCall = null;
    protected DoorConnectionDialog connectedDoor = null;
    protected FusedLocation fusedLocation = null;
    protected Location actualLocation = null;


    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Must come first, because the web call, the preference reads and isConnected all use
        // activity.
        activity = getActivity();
        this.webApiCall = new WebApiCall(activity, this);
        checkOfflineAccesses();
        updateActualLocation();
    }

    public void updateAssets(String search) {
        this.search = search;

        if (isConnected()) {
            accessRequest = true;
            String device_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            String accessesApiSharedResponse = sharedPref.getString("accessesApiResponse", "");

            // With a cached reply, the list is drawn from the cache while a fresh request runs on
            // a separate WebApiCall; that call's reply is only saved, not shown.
            if (!accessesApiSharedResponse.isEmpty()) {
                JSONObject[] freshResponse = {null};
                JSONObject params = new JSONObject();
                try {
                    params.put("device_id", device_id);
                    params.put("history", true);
                    params.put("foreignAssets", false);
                    params.put("version", 2.0);

                    WebApiCall apiCall = new WebApiCall(getActivity(), (requestCode, resultJSON) -> {
                        if(resultJSON != null) {
                            freshResponse[0] = resultJSON;
                            saveAccessesResponse(resultJSON);
                        }
                    });
                    apiCall.send("accesses/list", params);

                } catch (JSONException ignore) {}

                // After 500 ms, the cached reply is fed to onWebApiResult as if it had just
                // arrived.
                new CountDownTimer(500, 500) {
                    public void onTick(long millisUntilFinished) { }

                    public void onFinish() {
                        try {
                            onWebApiResult(WebApiDefs.GET_ACCESSES_REQUEST, new JSONObject(accessesApiSharedResponse));
                            // A fresh reply that came first is kept over the cache shown here.
                            if (freshResponse[0] != null) saveAccessesResponse(freshResponse[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                // Without a cache, a normal request goes out with the device id, the allAccess
                // flag as "true" or "false", and "false"; its reply reaches onWebApiResult.
                Boolean history = sharedPref.getBoolean("allAccess", false);
                String[] params = new String[]{device_id, ((history) ? "true" : "false"), "false"};
                webApiCall.apiCall(WebApiDefs.GET_ACCESSES_REQUEST, params);
            }
        } else {
            // When offline, a null result is delivered after the same 500 ms, which lets a
            // subclass fall back to its offline data.
            new CountDownTimer(500, 500) {
                public void onTick(long millisUntilFinished) { }

                public void onFinish() {
                    onWebApiResult(WebApiDefs.GET_ACCESSES_REQUEST, null);
                }
            }.start();
        }
    }

    /**
     * Leaves offlineAssetsApi unchanged when nothing is stored, and sets it to null when the
     * stored text is not valid JSON.
     */
    protected void loadOfflineAccesses() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String offlineAssetsJson = sharedPreferences.getString("offlineAssetsJson", "");
        if(!offlineAssetsJson.isEmpty()) {
            try {
                offlineAssetsApi = new OfflineAccesses_api(new JSONObject(offlineAssetsJson));
            } catch (JSONException e) {
                offlineAssetsApi = null;
            }
        }
    }


    protected void checkOfflineAccesses() {
        boolean offlineAccessCheckNecessary = true;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String dateTimeLastAccess = sharedPreferences.getString("lastOfflineCheck", "");

        // onWebApiResult writes this time year-first, and the dash check also accepts day-first
        // text: a year-first value has its first dash at index 4, and a day-first value has it at
        // index 2.
        if(!dateTimeLastAccess.isEmpty()){
            loadOfflineAccesses();
            if(offlineAssetsApi != null && !offlineAssetsApi.assets.isEmpty()) {
            }

            Calendar lastCheckDate = Calendar.getInstance();
            Calendar oneHourAgo = Calendar.getInstance();
            oneHourAgo.add(Calendar.HOUR_OF_DAY, -1);
            try {
                if (dateTimeLastAccess.indexOf("-") > 2) {
                    lastCheckDate.setTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)).parse(dateTimeLastAccess));
                } else {
                    lastCheckDate.setTime((new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH)).parse(dateTimeLastAccess));
                }
                if (!lastCheckDate.after(oneHourAgo)) {
                }

            } catch (ParseException e) {
            }
        }
        if(offlineAccessCheckNecessary) {
            // Carries the device id, an empty string, and the hash saved with the last offline
            // list, which is empty when none is stored.
            String[] params = new String[] {
                    Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                    "",
                    sharedPreferences.getString("lastOfflineSha", "")
            };
            webApiCall.apiCall(WebApiDefs.GET_OFFLINE_ACCESSES_REQUEST, params);
        }
    }

    public void onWebApiResult(int code, JSONObject response) {
        switch (code) {
            case WebApiDefs.GET_OFFLINE_ACCESSES_REQUEST:
                // An empty object is ignored and leaves the stored offline data as it was.
                if(response != null && !response.toString().equals("{}")) {
                    OfflineAccesses_api assets = new OfflineAccesses_api(response);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

                    // A good reply always records the check time, and a non-empty asset list also
                    // replaces the stored JSON and hash and is reloaded into offlineAssetsApi. A
                    // bad reply removes all three keys, so checkOfflineAccesses finds no last
                    // check and a later load finds no stored list.
                    if(assets.isOk()) {
                        Calendar right_now = Calendar.getInstance();
                        editor.putString("lastOfflineCheck", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)).format(right_now.getTime()));
                        if (!assets.assets.isEmpty()) {
                            editor.putString("offlineAssetsJson", assets.getStrJSON());
                            editor.putString("lastOfflineSha", assets.sha);
                            editor.apply();
                            loadOfflineAccesses();
                        }
                    } else {
                        editor.remove("lastOfflineSha");
                        editor.remove("lastOfflineCheck");
                        editor.remove("offlineAssetsJson");
                    }
                    editor.apply();
                }
                break;
            case WebApiDefs.GET_ACCESSES_REQUEST:
                // Only replies received while the search is empty are cached for updateAssets to
                // replay.
                if(search.isEmpty()) {
                    saveAccessesResponse(response);
                }
        }
    }


    private void saveAccessesResponse(JSONObject response) {
        // Skipped once the activity is finishing or destroyed, and for replies whose isOk is
        // false, so a bad reply never replaces a good cache.
        if(response != null && !activity.isFinishing() && !activity.isDestroyed()) {
            AssetAccesses_api assets = new AssetAccesses_api(response);
            if (assets.isOk()) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putString("accessesApiResponse", assets.getStrJSON());
                editor.apply();
            }
        }
    }

    protected void resetAccessesResponse() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The cache is dropped only when a notification is stored under KEY_NOTIFICATIONS, so the
        // next updateAssets takes the direct request path instead of replaying the cache.
        String notificationReceived = sharedPref.getString(MyFirebaseMessagingService.KEY_NOTIFICATIONS, "");

        if(!notificationReceived.isEmpty()) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("accessesApiResponse");
            editor.apply();
        }
    }

    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr == null)
            return false;
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    public void setProfile(User userProfile){
        this.userProfile = userProfile;
    }

    public void setConnectedDoor(DoorConnectionDialog connectedDoor) {
        this.connectedDoor = connectedDoor;
    }

    /**
     * Does nothing while no door dialog is set; the subclass's setAssetInfo sets it from the
     * adapter.
     */
    public void updateConnectedAlarm(int alarm, int status) {
        if(this.connectedDoor != null) {
            this.connectedDoor.disarmAlarm(alarm, status);
        }
    }

    protected void updateActualLocation(){
        // One FusedLocation is created and reused; later calls only ask it for a new location.
        if(fusedLocation==null){
            fusedLocation=new FusedLocation(this);
            fusedLocation.setFragment(this);
        }
        fusedLocation.updateActualLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Forwards the result to FusedLocation before the default handling; nothing is forwarded
        // until updateActualLocation has created it.
        if (fusedLocation != null) {
            fusedLocation.onRequestPermissionsResult(requestCode,grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Location received
     * @param location Location
     */
    public void onLocationReceived(Location location) {
        // Keeps the latest location in actualLocation for the tab fragments.
        this.actualLocation = location;
    }

}
