package com.alvitia.rentaren.ui.installer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.stub.BackendStub;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;
import com.alvitia.rentaren.vo.user.User;
import com.rentaren.wdnetwork.api.ApiClient;

import org.robolectric.Robolectric;

/**
 * The seeded installer signed in as the app leaves them after the launch: the OAuth token where
 * the Retrofit services read it, the same token where WebApiCall reads it, and the profile.
 */
final class InstallerSession {
    static final String INSTALLER = "luis.martin@rentaren.example";

    private InstallerSession() {
    }

    /** entryAllowed: the profile may type product codes and NIFs instead of scanning them. */
    static InstallerSession signIn(BackendStub backend, boolean entryAllowed) {
        Context context = ApplicationProvider.getApplicationContext();
        // The launch screen constructs the app's OAuth client, whose routes the Retrofit calls use.
        new ApiClient(14, "YOUR_CLIENT_SECRET");
        BackendStub.TokenPair token = backend.issueToken(INSTALLER, 3600);
        WatchmanPreferenceHelper preferences = new WatchmanPreferenceHelper(context);
        preferences.setAuthToken(token.accessToken);
        preferences.setRefreshToken(token.refreshToken);
        preferences.setExpiresIn(System.currentTimeMillis() + 3_600_000);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("oauth2token", token.accessToken).commit();
        preferences.setUser(new User("Luis", "Martín", "+34", "600333444", INSTALLER,
                false, true, false, entryAllowed, entryAllowed));
        return new InstallerSession();
    }

    <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    <T extends Activity> T start(Intent intent, Class<T> activity) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
