/*
 * Robolectric tests of LoginActivity, which the app's start opens when no token is stored. A good
 * login opens the phone screen with the phone split into extras. It also stores the profile both
 * in the default shared preferences and through WatchmanPreferenceHelper. A wrong password shows
 * the authentication error in a snackbar, starts nothing, and leaves the button ready to send the
 * same credentials again. The password reset dialog is prefilled with the typed user and answers
 * with a toast for a known user and for an unknown one. logIn fills the two fields and presses the
 * button, and resetPassword drives the reset dialog.
 */
package com.alvitia.rentaren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.json_objects.UserProfile;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in with user name and password, and the password reset, from the app's start. */
public class LoginActivityTest extends LoginHostTest {

    @Test
    public void logInLeadsToThePhoneCheckAndStoresTheProfile() {
        LoginActivity login = openLogin();
        logIn(login, USER, PASSWORD);

        Intent next = nextStartedActivity(login);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The seeded phone comes back split, the country code in one extra and the rest of the
        // number in another.
        assertEquals("+34", next.getStringExtra("phonecode"));
        assertEquals("600111222", next.getStringExtra("phonenumber"));
        // Where ConnectionDoor and WatchmanActivity.userProfile read the profile
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("userProfile", "");
        assertEquals(USER, new UserProfile(stored).email);
        // WatchmanPreferenceHelper holds its own copy of the user, separate from the JSON in the
        // default preferences.
        assertEquals("Ana", new WatchmanPreferenceHelper(context).getUser().getName());
    }

    @Test
    public void wrongPasswordShowsTheAuthenticationErrorAndStaysAndCanBeSentAgain() {
        LoginActivity login = openLogin();
        logIn(login, USER, "not-the-password");

        // The error arrives after the token call answers, so the test polls until the activity
        // exposes its snackbar.
        assertTrue(runUntil(() -> login.getErrorMsg() != null));
        TextView text = login.getErrorMsg().getView().findViewById(R.id.snackbar_text);
        assertEquals(login.getString(R.string.login_err_usr_auth), text.getText().toString());
        // The login button is enabled again after the failure, which is what lets the second press
        // below go out.
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same credentials go out again on the next press.
        long sent = backend.log().stream().filter(line -> line.startsWith("POST /oauth/token")).count();
        logIn(login, USER, "not-the-password");
        // Passes only when the token request count grows past the count taken before the second
        // press.
        assertTrue(runUntil(() -> backend.log().stream().filter(line -> line.startsWith("POST /oauth/token")).count() > sent));
    }

    @Test
    public void resetPasswordSendsTheMailOfAKnownUserOnly() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.userET)).setText(USER);

        // Null keeps the user the dialog offers, the one typed in the login screen.
        resetPassword(login, null);
        assertTrue(runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(login.getString(R.string.reset_password_sent), ShadowToast.getTextOfLatestToast());
        // The backend logs the reset mail with the device id that phone() put into the settings.
        assertTrue(backend.log().contains("Password reset mail sent to " + USER + " (device " + ANDROID_ID + ")"));

        // Clears the last toast so the next wait sees only the answer to the second reset.
        ShadowToast.reset();
        resetPassword(login, "nobody@rentaren.example");
        assertTrue(runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        // An unknown user gets the general response error instead of the sent message.
        assertEquals(login.getString(R.string.login_err_resp), ShadowToast.getTextOfLatestToast());
    }

    /** The login screen the start opens on a phone without a stored token. */
    private LoginActivity openLogin() {
        return follow(launch(), LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.userET)).setText(user);
        ((EditText) login.findViewById(R.id.passwordET)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /** Opens the reset dialog from the login screen, checks the user it offers, and sends it. */
    private static void resetPassword(LoginActivity login, String otherUser) {
        login.findViewById(R.id.forgotPasswordTV).performClick();
        // Waits until the latest dialog is a showing AlertDialog before it is cast below.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText user = dialog.findViewById(R.id.userReset);
        // The dialog offers the user already typed into the login screen's field.
        assertEquals(USER, user.getText().toString());
        if (otherUser != null) user.setText(otherUser);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
