/*
 * Robolectric tests of the installer's uninstall screen, each run against its own freshly started
 * back-end stub. The helpers run in a fixed order. listed waits for the single seeded row,
 * openFirstRow taps it and waits for an AccessFragment with a view in the uninstallWindow
 * container, and confirmUninstall presses that fragment's button and then the confirmation's
 * positive button. The success test checks the list, the toast, the stub's log, the empty view and
 * that the window was removed. The refusal test opens the same product on two screens. It
 * uninstalls from the second one, so the first screen's request comes too late and the server
 * refuses it.
 */
package com.alvitia.rentaren.ui.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.fragments.AccessFragment;
import com.alvitia.rentaren.stub.BackendStub;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.vo.user.User;
import com.rentaren.wdnetwork.api.ApiClient;
import com.rentaren.wdnetwork.api.BackendHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The products to uninstall and their uninstall, as MapAccess opens the screen for installers. */
public class UninstallActivityTest extends AppHostTest {
    /**
     * Used both as the login and in the stub's log line that records who uninstalled.
     */
    private static final String INSTALLER = "luis.martin@rentaren.example";
    private final Context context = ApplicationProvider.getApplicationContext();

    /** A fresh back end (each test uninstalls the seeded product), the installer signed in on it. */
    @Before
    public void signInAsInstaller() throws Exception {
        // Replaces the shared static stub with a new one on a free port, then points the client at
        // its URL.
        backend.stop();
        backend = BackendStub.start(0);
        System.setProperty(BackendHost.PROPERTY, backend.url());
        new ApiClient(14, "YOUR_CLIENT_SECRET");
        // The token has to come from the new stub, since the old one was stopped.
        BackendStub.TokenPair token = storeToken(INSTALLER);
        // The seventh argument, canInstall, is true, which makes this account an installer.
        new WatchmanPreferenceHelper(context).setUser(new User("Luis", "Martín", "+34", "600333444", INSTALLER, false, true, false, true, true));
        // Volley's token as MapAccess's own WebApiCalls leave it before it opens this screen.
        WebApiCall.BEARER_TOKEN = token.accessToken;
    }

    @Test
    public void uninstalledProductLeavesTheList() {
        UninstallActivity screen = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        ListView list = listed(screen);
        // Adapter items are plain strings of the product name and the asset address.
        assertEquals("Puerta almacén - Local Goya 8", list.getAdapter().getItem(0));

        confirmUninstall(openFirstRow(screen, list));

        // The row goes only after the server answers, so the test waits for an empty adapter.
        assertTrue(runUntil(() -> list.getAdapter().getCount() == 0));
        assertEquals(screen.getString(R.string.uninstallation_complete), ShadowToast.getTextOfLatestToast());
        // The stub records the uninstall with product id 7 and the installer's login.
        assertTrue(backend.log().contains("Product 7 uninstalled by " + INSTALLER));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyTV).getVisibility());
        // After a successful uninstall the window fragment is removed from its container.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentById(R.id.uninstallWindow));
    }

    @Test
    public void uninstallRefusedByTheServerKeepsTheProductListed() {
        // The stale screen loads and opens the product while it still exists on the back end.
        UninstallActivity stale = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        ListView staleList = listed(stale);
        Fragment staleWindow = openFirstRow(stale, staleList);
        // A second screen on the same back end uninstalls the product first.
        UninstallActivity other = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        confirmUninstall(openFirstRow(other, listed(other)));
        // Waits for the stub's log entry, so the stale request is certain to come after the
        // uninstall.
        assertTrue(runUntil(() -> backend.log().contains("Product 7 uninstalled by " + INSTALLER)));

        // The stale window still shows its uninstall button, but the product it targets is already
        // gone.
        confirmUninstall(staleWindow);

        assertTrue(runUntil(() -> stale.getString(R.string.error_product_not_found).equals(ShadowToast.getTextOfLatestToast())));
        // On refusal the row stays and the same window stays in the container.
        assertEquals(1, staleList.getAdapter().getCount());
        assertEquals(staleWindow, stale.getSupportFragmentManager().findFragmentById(R.id.uninstallWindow));
    }

    private static ListView listed(UninstallActivity screen) {
        ListView list = screen.findViewById(R.id.uninstallListView);
        // Exactly one row is expected: the product seeded in the fresh stub.
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        return list;
    }

    /** Taps the row; the asset's window shows with its uninstall button. */
    private static Fragment openFirstRow(UninstallActivity screen, ListView list) {
        // Position 0 with a null view and id 0 is enough to trigger the screen's item click
        // listener.
        list.performItemClick(null, 0, 0);
        Fragment[] window = new Fragment[1];
        // Waits until the fragment is attached and its view has been created, since the button
        // lives in that view.
        assertTrue(runUntil(() -> (window[0] = screen.getSupportFragmentManager().findFragmentById(R.id.uninstallWindow)) != null
                && window[0].getView() != null));
        assertTrue(window[0] instanceof AccessFragment);
        return window[0];
    }

    /** The window's uninstall button, then accepting the confirmation. */
    private static void confirmUninstall(Fragment window) {
        Button button = window.getView().findViewById(R.id.buttonaccess);
        // Checking the label confirms that the shared access fragment is in uninstall mode before
        // it is pressed.
        assertEquals(window.getString(R.string.uninstall), button.getText().toString());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
