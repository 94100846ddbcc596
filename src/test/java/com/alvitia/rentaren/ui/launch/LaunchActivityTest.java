/*
 * Runs LaunchActivity through the manifest's Application and checks where the launch leads from
 * each stored sign-in state and phone setting. launchOnSecurePhone marks the keyguard secure
 * before building the activity. Each test then reads the next started activity, a dialog, a toast
 * or the error snackbar to see the outcome. storeToken writes an access token, a refresh token and
 * an expiry time to PreferenceHelper, so a test can start from a valid or an expired token. The
 * version test changes the backend's version for the package and sets it back in finally.
 */
package com.alvitia.rentaren.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.RentaRen;
import com.alvitia.rentaren.login.Login;
import com.alvitia.rentaren.login.LoginActivity;
import com.alvitia.rentaren.stub.AndroidKeyStoreStandIn;
import com.alvitia.rentaren.stub.BackendStub;
import com.rentaren.common.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launch through the real Application (from the manifest) and its Dagger graph. */
public class LaunchActivityTest extends AppHostTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void securePhoneWithoutStoredTokenGoesToLogin() {
        // The context is the app's own Application class, so the launch runs its real setup.
        assertTrue(context instanceof RentaRen);
        LaunchActivity activity = launchOnSecurePhone();
        // Idles the main looper so the launch's posted steps run before the next activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedExpiredTokenIsRefreshedAndTheLaunchLeadsOn() {
        // The stored expiry is 1000 ms in the past, so the launch has to refresh before it goes
        // on.
        BackendStub.TokenPair old = storeToken(-1000);

        LaunchActivity activity = launchOnSecurePhone();

        Intent next = nextStartedActivity(activity);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The next screen receives the seeded user's phone number.
        assertEquals("600111222", next.getStringExtra("phonenumber"));
        PreferenceHelper preferences = new PreferenceHelper(context);
        // Both show that a refresh happened: the access token was replaced and the expiry moved
        // into the future.
        assertNotEquals(old.accessToken, preferences.getAuthToken());
        assertTrue(preferences.getExpiresIn() > System.currentTimeMillis());
    }

    @Test
    public void unknownRefreshTokenEndsAtLogin() {
        PreferenceHelper preferences = new PreferenceHelper(context);
        preferences.setAuthToken("stale-access-token");
        preferences.setRefreshToken("unknown-refresh-token");
        // Expired a second ago, so the launch has to use the refresh token, which the backend does
        // not know.
        preferences.setExpiresIn(System.currentTimeMillis() - 1000);

        LaunchActivity activity = launchOnSecurePhone();
        // The wait's result is not asserted; the next line reads the snackbar it waited for.
        runUntil(() -> activity.getErrorMsg() != null);

        TextView action = activity.getErrorMsg().getView().findViewById(R.id.snackbar_action);
        // The snackbar's action offers a new login.
        assertEquals(activity.getString(R.string.launch_relogin), action.getText().toString());
        action.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void serverVersionAboveTheAppsShowsTheUpdatePrompt() {
        // Sets the server's version for this package to 86 and restores 85 in finally, so later
        // tests see the usual value.
        backend.setAndroidVersion(context.getPackageName(), 86);
        try {
            // A token valid for an hour, so the update prompt is the only thing that stops the
            // launch.
            storeToken(3_600_000);
            LaunchActivity activity = launchOnSecurePhone();

            assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null));
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.app_update_message), message.getText().toString());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        } finally {
            backend.setAndroidVersion(context.getPackageName(), 85);
        }
    }

    @Test
    public void aLockScreenResetAfterTheKeyWasMadeLeadsOnAtTheRetry() {
        storeToken(3_600_000);
        // A first launch creates the key and leads on.
        assertNotNull(nextStartedActivity(launchOnSecurePhone()));

        // Resets the lock screen after the first launch has made its key.
        AndroidKeyStoreStandIn.resetLockScreen();
        LaunchActivity refused = launchOnSecurePhone();
        // String.valueOf turns a missing toast into the text null, which fails the check instead
        // of throwing.
        assertTrue(runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Keys are invalidated")));
        assertNull(shadowOf(refused).getNextStartedActivity());

        // The retry the message asks for, with the phone just unlocked.
        assertNotNull(nextStartedActivity(launchOnSecurePhone()));
    }

    /** Stores a token of the seeded user that expires the given milliseconds from now. */
    private BackendStub.TokenPair storeToken(long expiresInMillis) {
        // The token is issued for 3600 seconds while the stored expiry comes from expiresInMillis,
        // so the app's view of the expiry can differ from the token's.
        BackendStub.TokenPair token = backend.issueToken("ana.garcia@rentaren.example", 3600);
        PreferenceHelper preferences = new PreferenceHelper(context);
        preferences.setAuthToken(token.accessToken);
        preferences.setRefreshToken(token.refreshToken);
        preferences.setExpiresIn(System.currentTimeMillis() + expiresInMillis);
        return token;
    }

    private LaunchActivity launchOnSecurePhone() {
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void phoneWithoutLockScreenShowsTheLockScreenDialog() {
        // Unlike the other launches, this one leaves the keyguard unmarked as secure, so the
        // lock-screen check fails.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.screenlock_error), message.getText().toString());
        // The launch stops at the dialog and starts no other screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
