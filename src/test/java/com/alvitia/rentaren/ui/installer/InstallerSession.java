package com.alvitia.rentaren.ui.installer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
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
    static InstallerSession signIn(boolean entryAllowed) {
        Context context = ApplicationProvider.getApplicationContext();
        // The launch screen constructs the app's OAuth client, whose routes the Retrofit calls use.
        new ApiClient(14, "YOUR_CLIENT_SECRET");
        AppHostTest.storeToken(INSTALLER);
        // entryAllowed goes into two of the profile's flags. The others are the same for every
        // test.
        new WatchmanPreferenceHelper(context).setUser(new User("Luis", "Martín", "+34", "600333444", INSTALLER,
                false, true, false, entryAllowed, entryAllowed));
        // The returned object holds no state. What counts is what signIn stored.
        return new InstallerSession();
    }

    <T extends Activity> T start(Class<T> activity) {
        // setup runs create, start and resume, so the screen comes back in the foreground.
        return Robolectric.buildActivity(activity).setup().get();
    }

    <T extends Activity> T start(Intent intent, Class<T> activity) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
