package com.alvitia.rentaren;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.google.gson.Gson;
import com.alvitia.rentaren.bluetooth.ConnectionDoor;
import com.alvitia.rentaren.di.InjectableActivity;
import com.alvitia.rentaren.fragments.AccessTabFragment;
import com.alvitia.rentaren.utilities.MyFirebaseMessagingService;
import com.alvitia.rentaren.utilities.NotifPopupActivity;
import com.alvitia.rentaren.vo.user.User;

import java.util.Locale;

/**
 * Main screen, opened with the user's profile JSON in the extra "userProfile": the accesses list
 * and the notifications bell.
 */
public class MapAccess extends InjectableActivity {

    /**
     * True from creation until destruction, and paused while another screen is in front; the
     * connection and the push service use them to know whether this screen can show things.
     */
    public static boolean isAppRunning = false;
    public static boolean isAppPaused = false;

    private static MapAccess mapAccessActivity = null;
    private static Context contextOfApplication = null;

    private AccessTabFragment accessTabFragment;
    private NotifPopupActivity notifPopup = null;
    private Button hotlistBell = null;
    private int hotCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_access);
        mapAccessActivity = this;
        contextOfApplication = getApplicationContext();
        isAppRunning = true;
        initToolbar(false);
        setTitle("");

        User userProfile = null;
        String profileJson = getIntent().getStringExtra("userProfile");
        if (profileJson != null) {
            userProfile = new Gson().fromJson(profileJson, User.class);
        }

        hotlistBell = findViewById(R.id.hotlist_bell);
        hotlistBell.setOnClickListener(v -> {
            notifPopup = new NotifPopupActivity(this);
            notifPopup.showPopup();
        });
        updateHotCount(new MyFirebaseMessagingService().getCountNotifications());

        accessTabFragment = new AccessTabFragment();
        accessTabFragment.setProfile(userProfile);
        accessTabFragment.canRequest(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.accessFragmentContainer, accessTabFragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppRunning = true;
        isAppPaused = false;
        // A door warning held back while this screen was paused is shown now.
        ConnectionDoor.checkshowDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAppPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
        isAppPaused = false;
        if (mapAccessActivity == this) mapAccessActivity = null;
    }

    public static Activity getMapAccessActivity() {
        return mapAccessActivity;
    }

    public static Context getContextOfApplication() {
        return contextOfApplication;
    }

    /**
     * Sends a new push token with the device language (users/update-token, code 9).
     */
    public static void updateFirebaseToken(String token) {
        if (mapAccessActivity != null) {
            String[] params = new String[]{token, Locale.getDefault().getLanguage()};
            mapAccessActivity.getWebApiCall().apiCall(9, params);
        }
    }

    /**
     * A disarm pushed for the asset's alarm; the open door window shows it.
     */
    public void updateAssetAlarm(int assetId, int alarmId) {
        runOnUiThread(() -> {
            if (accessTabFragment != null) accessTabFragment.updateConnectedAlarm(assetId, alarmId);
        });
    }

    /**
     * Shows the number of stored notifications on the bell. An instance that shows no bell keeps
     * the number only.
     */
    public void updateHotCount(final int newHotCount) {
        hotCount = newHotCount;
        if (hotlistBell == null) return;
        runOnUiThread(() -> hotlistBell.setText(String.valueOf(hotCount)));
    }

    /**
     * Refreshes the notifications popup, if it was opened, after the stored list changed.
     */
    public void updatePopUp() {
        if (notifPopup == null) return;
        runOnUiThread(() -> notifPopup.updatePopUp());
    }
}
