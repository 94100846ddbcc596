/*
 * Robolectric tests of ProfileInfo, opened as after the phone check with a stored token and the
 * profile title. openProfile waits until the loaded name shows. editName changes the first name in
 * the edit dialog, and the shown name then joins it with the last name. Pressing next sends the
 * update. If the update is accepted, MapAccess opens with the profile as a JSON extra and the
 * screen finishes. If it is refused, an error dialog shows first, and only its positive button
 * opens MapAccess, without finishing the screen.
 */
package com.alvitia.rentaren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.json_objects.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The profile screen that follows the phone check: the user's name, edited and sent. */
public class ProfileInfoTest extends LoginHostTest {

    @Test
    public void editedNameIsSentAndMapAccessOpensWithTheProfile() {
        ProfileInfo profile = openProfile();
        assertEquals(USER, ((TextView) profile.findViewById(R.id.ProfileEmailTV)).getText().toString());

        editName(profile, "Anabel");
        // The shown name is the edited first name followed by the loaded last name.
        assertEquals("Anabel García", nameShown(profile));
        profile.findViewById(R.id.btn_next).performClick();

        Intent next = nextStartedActivity(profile);
        assertEquals(MapAccess.class.getName(), next.getComponent().getClassName());
        // The profile goes to MapAccess as a JSON string, which UserProfile parses back.
        assertEquals(USER, new UserProfile(next.getStringExtra("userProfile")).email);
        assertTrue(profile.isFinishing());
        // The server keeps the new name: the profile shows it when it opens again.
        ProfileInfo again = openProfile();
        // Opening again reloads the profile from the backend, so the test polls until the saved
        // name shows.
        assertTrue(runUntil(() -> "Anabel García".equals(nameShown(again))));
    }

    @Test
    public void refusedUpdateShowsTheErrorThenOpensMapAccess() {
        ProfileInfo profile = openProfile();
        // An empty first name is the update the backend refuses.
        editName(profile, "");
        profile.findViewById(R.id.btn_next).performClick();

        assertTrue(runUntil(() -> profile.getString(R.string.updateerrormsg).equals(dialogMessage())));
        // No screen starts while the error dialog is open.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(MapAccess.class.getName(), next.getComponent().getClassName());
        // After a refused update the screen stays open, unlike after a successful one.
        assertFalse(profile.isFinishing());
    }

    /** The profile screen as CheckPhoneNumber opens it, once its profile has loaded. */
    private ProfileInfo openProfile() {
        storeToken();
        // Sets the title extra the same way the code screen does when it opens the profile.
        Intent intent = new Intent(context, ProfileInfo.class).putExtra("title", context.getString(R.string.profile_toolbar));
        ProfileInfo profile = Robolectric.buildActivity(ProfileInfo.class, intent).setup().get();
        // Waits for the asynchronous load, so that later edits start from the loaded names.
        assertTrue(runUntil(() -> !nameShown(profile).isEmpty()));
        return profile;
    }

    private static String nameShown(ProfileInfo profile) {
        return ((TextView) profile.findViewById(R.id.ProfileNameTV)).getText().toString();
    }

    /** Changes the first name in the edit dialog, which shows the names loaded. */
    private static void editName(ProfileInfo profile, String name) {
        profile.findViewById(R.id.buttonedit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText nameET = dialog.findViewById(R.id.nameET);
        // The prefilled last name shows that the dialog opened with the loaded names.
        assertEquals("García", ((EditText) dialog.findViewById(R.id.lastnameET)).getText().toString());
        nameET.setText(name);
        dialog.findViewById(R.id.buttoneditname).performClick();
        // Pressing the dialog's edit button closes it.
        assertFalse(dialog.isShowing());
    }
}
