package com.alvitia.rentaren.ui.launch;

import static org.junit.Assert.assertEquals;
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
import com.alvitia.rentaren.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The launch through the real Application (from the manifest) and its Dagger graph. */
public class LaunchActivityTest extends AppHostTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void securePhoneWithoutStoredTokenGoesToLogin() {
        assertTrue(context instanceof RentaRen);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void phoneWithoutLockScreenShowsTheLockScreenDialog() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.screenlock_error), message.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
