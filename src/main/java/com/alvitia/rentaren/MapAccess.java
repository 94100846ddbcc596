package com.alvitia.rentaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.alvitia.rentaren.bluetooth.ConnectionDoor;
import com.alvitia.rentaren.di.InjectableActivity;
import com.alvitia.rentaren.fragments.AccessTabFragment;
import com.alvitia.rentaren.fragments.MapFragmentTab;
import com.alvitia.rentaren.login.ProfileInfo;
import com.alvitia.rentaren.ui.installer.InstallerActivity;
import com.alvitia.rentaren.ui.maintenance.MaintenanceActivity;
import com.alvitia.rentaren.ui.uninstall.UninstallActivity;
import com.alvitia.rentaren.utilities.MyFirebaseMessagingService;
import com.alvitia.rentaren.utilities.NotifPopupActivity;
import com.alvitia.rentaren.utilities.api.WebApiDefs;
import com.alvitia.rentaren.vo.user.User;

import java.util.Locale;

/**
 * Main screen, opened with the user's profile JSON in the extra "userProfile": the accesses as a
 * list and on a map (two tabs), the search over both, the history switch (preference "allAccess"),
 * the notifications bell, and in the menu the profile and, for users allowed to install, the
 * installer, uninstall and maintenance screens.
 */
public class MapAccess extends InjectableActivity {

    /**
     * True from creation until destruction, and paused while another screen is in front; the
     * connection and the push service use them to know whether this screen can show things.
     */
    public static boolean isAppRunning = false;
    public static boolean isAppPaused = false;

    /**
     * Set in onCreate and cleared in onDestroy, so static callers see null while no screen exists.
     */
    private static MapAccess mapAccessActivity = null;
    private static Context contextOfApplication = null;

    /**
     * Menu item ids; they must stay distinct for the switch in onOptionsItemSelected.
     */
    static final int MENU_HISTORY = 1;
    static final int MENU_PROFILE = 2;
    static final int MENU_INSTALLER = 3;
    static final int MENU_UNINSTALL = 4;
    static final int MENU_MAINTENANCE = 5;

    private User profile = null;
    /**
     * Kept so a map tab created later starts with the current filter.
     */
    private String search = "";
    private AccessTabFragment accessTabFragment;
    private MapFragmentTab mapFragmentTab = null;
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

        // Without the extra the profile stays null: there is no Acuda flag and no install menu
        // items.
        String profileJson = getIntent().getStringExtra("userProfile");
        if (profileJson != null) {
            profile = new Gson().fromJson(profileJson, User.class);
        }

        hotlistBell = findViewById(R.id.hotlist_bell);
        hotlistBell.setOnClickListener(v -> {
            notifPopup = new NotifPopupActivity(this);
            notifPopup.showPopup();
        });
        updateHotCount(new MyFirebaseMessagingService().getCountNotifications());
        // A push token that came while this screen was not running was kept for it.
        String firebaseToken = PreferenceManager.getDefaultSharedPreferences(this).getString("token_firebase", null);
        if (firebaseToken != null) updateFirebaseToken(firebaseToken);

        EditText searchET = findViewById(R.id.searchET);
        searchET.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for other actions leaves them to the keyboard's default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search(v.getText().toString().trim());
            return true;
        });

        TabLayout tabs = findViewById(R.id.tabs);
        // Tab order is fixed: position 0 is the list, 1 the map, as showTab expects.
        tabs.addTab(tabs.newTab().setText(R.string.tab_list));
        tabs.addTab(tabs.newTab().setText(R.string.tab_map));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Created in onCreate and never cleared, so search and setHistory call it without a null
        // check.
        accessTabFragment = new AccessTabFragment();
        accessTabFragment.setProfile(profile);
        accessTabFragment.canRequest(true);
        accessTabFragment.set_isAcuda(profile != null && profile.isAcuda());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.accessFragmentContainer, accessTabFragment)
                .commit();
    }

    /**
     * The list is the first tab; the map tab is created the first time it is chosen.
     */
    private void showTab(int position) {
        // Created once; later selections only switch visibility, so both fragments keep their
        // state.
        if (position == 1 && mapFragmentTab == null) {
            mapFragmentTab = new MapFragmentTab();
            mapFragmentTab.setProfile(profile);
            mapFragmentTab.canRequest(true);
            mapFragmentTab.set_isAcuda(profile != null && profile.isAcuda());
            mapFragmentTab.setSearch(search);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mapFragmentContainer, mapFragmentTab)
                    .commit();
        }
        // Hidden with GONE instead of being removed, so switching back does not reload the tab.
        findViewById(R.id.accessFragmentContainer).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.mapFragmentContainer).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Filters both tabs by the text; a new search may run the Acuda lookup by e-mail again.
     */
    private void search(String text) {
        search = text;
        accessTabFragment.set_acuda_search_done(false);
        accessTabFragment.showList(text);
        if (mapFragmentTab != null) {
            mapFragmentTab.set_acuda_search_done(false);
            mapFragmentTab.updateMap(text);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The check mark is read from the preference each time the menu is built.
        menu.add(Menu.NONE, MENU_HISTORY, Menu.NONE, R.string.menu_history).setCheckable(true)
                .setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allAccess", false));
        menu.add(Menu.NONE, MENU_PROFILE, Menu.NONE, R.string.profile_toolbar);
        // With a null profile only history and profile are offered.
        if (profile != null && profile.getCanInstall()) {
            menu.add(Menu.NONE, MENU_INSTALLER, Menu.NONE, R.string.menu_installer);
            menu.add(Menu.NONE, MENU_UNINSTALL, Menu.NONE, R.string.uninstall);
            menu.add(Menu.NONE, MENU_MAINTENANCE, Menu.NONE, R.string.menu_maintenance);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_HISTORY:
                // Android does not toggle a checkable item by itself, so the new state is set
                // before it is stored.
                item.setChecked(!item.isChecked());
                setHistory(item.isChecked());
                return true;
            case MENU_PROFILE:
                startActivity(new Intent(this, ProfileInfo.class).putExtra("edit", true));
                return true;
            case MENU_INSTALLER:
                startActivity(new Intent(this, InstallerActivity.class));
                return true;
            case MENU_UNINSTALL:
                startActivity(new Intent(this, UninstallActivity.class));
                return true;
            case MENU_MAINTENANCE:
                startActivity(new Intent(this, MaintenanceActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the history switch that the tabs, the cards and the cluster list read ("allAccess").
     * The cached accesses reply was asked for with the former value, so it is dropped and the
     * accesses are asked for again.
     */
    private void setHistory(boolean showHistory) {
        // apply writes to disk later, but the in-memory values change at once, so the reloads
        // below read the new switch.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("allAccess", showHistory)
                .remove("accessesApiResponse")
                .apply();
        accessTabFragment.updateAssets(search);
        if (mapFragmentTab != null) mapFragmentTab.refreshMap();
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
        // An older instance destroyed after a newer one was created must not clear the newer
        // reference.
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
        // Without a live MapAccess nothing is sent from here.
        if (mapAccessActivity != null) {
            // For example {token, "en"} on a device set to English.
            String[] params = new String[]{token, Locale.getDefault().getLanguage()};
            mapAccessActivity.getWebApiCall().apiCall(WebApiDefs.UPDATE_TKN_NOTIF_REQUEST, params);
        }
    }

    /**
     * A disarm pushed for the asset's alarm; the open door window shows it.
     */
    public void updateAssetAlarm(int assetId, int alarmId) {
        // Callers may be off the UI thread; the fragments are touched only on it.
        runOnUiThread(() -> {
            if (accessTabFragment != null) accessTabFragment.updateConnectedAlarm(assetId, alarmId);
            if (mapFragmentTab != null) mapFragmentTab.updateConnectedAlarm(assetId, alarmId);
        });
    }

    /**
     * Shows the number of stored notifications on the bell. An instance that shows no bell keeps
     * the number only.
     */
    public void updateHotCount(final int newHotCount) {
        hotCount = newHotCount;
        if (hotlistBell == null) return;
        // The lambda reads hotCount when it runs, so with several updates queued the latest number
        // is shown.
        runOnUiThread(() -> hotlistBell.setText(String.valueOf(hotCount)));
    }

    /**
     * Refreshes the notifications popup, if it was opened, after the stored list changed.
     */
    public void updatePopUp() {
        // The popup exists only after the bell was pressed once.
        if (notifPopup == null) return;
        runOnUiThread(() -> notifPopup.updatePopUp());
    }
}
