package com.alvitia.rentaren.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.ui.launch.LaunchActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the login area's tests share: the seeded user, the app's start and the screens it opens. */
abstract class LoginHostTest extends AppHostTest {
    static final String USER = "ana.garcia@rentaren.example";
    static final String PASSWORD = "Rentaren-2024!";
    static final String PHONE = "+34600111222";

    /**
     * Written into the secure settings by phone() before every test.
     */
    static final String ANDROID_ID = "5f2c9e1a7b3d4c60";

    final Context context = ApplicationProvider.getApplicationContext();

    /** The phone's part: every phone has an ANDROID_ID, which the calls send as device_id. */
    @Before
    public void phone() {
        // This runs before each test, so every launch and every call sees the same id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /** The app's start on a phone with a secure lock screen, as the user opens it. */
    LaunchActivity launch() {
        // The start is made to see a secure lock screen before the activity is created.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /** Stores a live token of the seeded user, as a past login left it. */
    void storeToken() {
        storeToken(USER);
    }

    /** Opens the screen the given one started, with the intent it was started with. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = nextStartedActivity(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its views and dialogs
        // exist on return.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The message of the dialog on top, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as no dialog. The result is null both when none was ever shown
        // and when the latest has closed.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
