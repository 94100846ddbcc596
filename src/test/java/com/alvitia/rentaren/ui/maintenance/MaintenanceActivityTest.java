/*
 * Robolectric tests of the maintenance screen against the back-end stub run by the base test. Each
 * test first signs a user in. It builds the API client, stores a token from the stub, writes the
 * User into the preference helper and copies the token into WebApiCall.BEARER_TOKEN. It then
 * builds MaintenanceActivity and waits with runUntil until the list adapter has the expected
 * number of rows. The @Before step clears the static model instances first, so each test loads its
 * own data. The failure test points BackendHost.PROPERTY at a closed port and restores the stub's
 * URL in a finally block.
 */
package com.alvitia.rentaren.ui.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.lang.reflect.Modifier;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.datamodel.MaintenanceDataModel;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.stub.BackendStub;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.viewmodel.MaintenanceViewModel;
import com.alvitia.rentaren.vo.user.User;
import com.rentaren.wdnetwork.api.ApiClient;
import com.rentaren.wdnetwork.api.BackendHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The assets due for maintenance, as MapAccess opens the screen. */
public class MaintenanceActivityTest extends AppHostTest {
    /**
     * Application context that the sign-in helper uses to write the signed-in User.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void maintainerReachesTheDoorOfAListedAsset() {
        // The true flag is canInstall, and the stub lists two maintenance assets for this account.
        signIn("luis.martin@rentaren.example", "Luis", true);
        // setup() drives create, start and resume, so the screen has already started its load when
        // this returns.
        MaintenanceActivity screen = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.maintenanceListView);
        // The load is asynchronous and the adapter stays null until data arrives, so the test
        // waits for exactly two rows.
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        // Inflates row 0 straight from the adapter, with no layout pass on the ListView.
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("Portal Mayor 12", ((TextView) card.findViewById(R.id.addressTV)).getText().toString());
        // The click target sits inside the card's accordion body and opens the access AlertDialog,
        // whose neutral button leads to the door.
        card.findViewById(R.id.accordionBody).findViewById(R.id.listviewLL).performClick();
        AlertDialog access = (AlertDialog) ShadowDialog.getLatestDialog();
        access.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // A one-element array lets the lambda hand the found dialog back to the test.
        Dialog[] door = new Dialog[1];
        // Searches every shown dialog rather than only the latest, so the door dialog is found
        // even if another dialog was shown after it.
        assertTrue(runUntil(() -> (door[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof DoorConnectionDialog).findFirst().orElse(null)) != null));
        assertTrue(door[0].isShowing());
        // The text is the product name and the asset address joined by " - ".
        assertEquals("Portal principal - Portal Mayor 12",
                ((TextView) door[0].findViewById(R.id.infoAssetTV)).getText().toString());
    }

    @Test
    public void userWithNothingToMaintainSeesTheEmptyList() {
        // canInstall is false for this account, which has nothing to maintain.
        signIn("ana.garcia@rentaren.example", "Ana", false);
        MaintenanceActivity screen = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.maintenanceListView);

        // Waiting for an adapter with zero rows shows that the load finished, not that it never
        // ran.
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyTV).getVisibility());
    }

    @Test
    public void aLaterVisitShowsItsOwnFailedRequest() throws Exception {
        signIn("luis.martin@rentaren.example", "Luis", true);
        ActivityController<MaintenanceActivity> first = Robolectric.buildActivity(MaintenanceActivity.class).setup();
        ListView list = first.get().findViewById(R.id.maintenanceListView);
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // The model singletons are not reset between the two visits, so the second screen must
        // report its own request's failure even though the first visit loaded.
        first.pause().stop().destroy();

        // The screen opened again while the server can't be reached.
        int closed;
        // Port 0 asks the OS for a free port; closing the socket leaves that port with nothing
        // listening, so requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(BackendHost.PROPERTY, "http://127.0.0.1:" + closed);
        try {
            MaintenanceActivity again = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();

            // The failed request shows as an AlertDialog, which may appear only after the network
            // error comes back.
            assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
            TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
            assertEquals(again.getString(R.string.error_low_coverage), message.getText().toString());
        } finally {
            // Restored in finally, so later tests reach the stub even when an assertion above
            // fails.
            System.setProperty(BackendHost.PROPERTY, backend.url());
        }
    }

    /**
     * A process starts with no maintenance data model or view model; Robolectric keeps statics
     * between tests.
     */
    @Before
    public void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {MaintenanceDataModel.class, MaintenanceViewModel.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is exactly the class itself, which are the
                // singleton holders, are nulled; other statics keep their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * The seventh User argument is canInstall; the other flags are fixed for both accounts.
     */
    private void signIn(String username, String name, boolean canInstall) {
        new ApiClient(14, "YOUR_CLIENT_SECRET");
        BackendStub.TokenPair token = storeToken(username);
        new WatchmanPreferenceHelper(context).setUser(new User(name, "", "+34", "600000000", username, false, canInstall, false, true, true));
        // Volley's token as MapAccess's own WebApiCalls leave it before it opens this screen.
        WebApiCall.BEARER_TOKEN = token.accessToken;
    }
}
