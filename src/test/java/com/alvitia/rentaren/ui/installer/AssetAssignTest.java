/*
 * Exercises the installer assigning a lock code to an asset in two ways. One is a lookup by NIF on
 * AssetNIFAssignActivity. The other is choosing a client, an address and an asset on
 * AssetAssignActivity. Each test reaches its screen as the app does, through assignWay: it signs
 * in, opens InstallerActivity, sets the lock code, taps assign and picks a way in the dialog, then
 * builds the next screen from the intent that tap started. Dialogs are found by their message text
 * through InstallerActivityTest's latestAlert and dialogWhere. Spinner choices go through pick,
 * which opens a spinner's dialog and clicks the matching row. Outcomes are checked on the toast,
 * on the backend's request log and on whether the screen finishes.
 */
package com.alvitia.rentaren.ui.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Assigning a product to an asset from the installer's lookup, against the back-end stand-in. */
public class AssetAssignTest extends AppHostTest {

    @Test
    public void byNifTheProductIsAssignedToTheAssetNearby() {
        // Entry is allowed, so the NIF can be typed into nifET instead of scanned.
        AssetNIFAssignActivity screen = nifScreen("WL-000006", true);
        lookUp(screen, "H28000045");
        // The location is fed straight to the screen near the asset the NIF finds, so the nearness
        // check passes; the next test gives a far location to draw the warning instead.
        screen.onLocationReceived(at(40.4193, -3.6973));
        ((EditText) screen.findViewById(R.id.prodNameET)).setText("Trastero 2");
        screen.findViewById(R.id.assignBtn).performClick();

        // Assigning asks for confirmation first; button1 is the alert's positive button.
        InstallerActivityTest.latestAlert(screen.getString(R.string.assign_confirm_body)).findViewById(android.R.id.button1).performClick();
        assertTrue(runUntil(() -> screen.getString(R.string.assign_correct_msg).equals(ShadowToast.getTextOfLatestToast())));
        // The install is recorded against asset 2, the asset the NIF lookup found, and product 6
        // from WL-000006, by the signed-in installer.
        assertTrue(backend.log().contains("Product 6 installed at asset 2 by " + InstallerSession.INSTALLER));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void byNifTheFormAsksForWhatIsMissingAndWarnsOfAFarAsset() {
        AssetNIFAssignActivity screen = nifScreen("WL-000006", true);
        // Checking with the NIF field empty is refused with the nif_req alert before any lookup.
        screen.findViewById(R.id.checkBtn).performClick();
        InstallerActivityTest.latestAlert(screen.getString(R.string.nif_req));

        lookUp(screen, "H28000045");
        // Once the asset is found, assigning without a product name is refused with its own alert.
        screen.findViewById(R.id.assignBtn).performClick();
        InstallerActivityTest.latestAlert(screen.getString(R.string.nif_prod_name_req));

        ((EditText) screen.findViewById(R.id.prodNameET)).setText("Trastero 2");
        // With a name but a location far from the asset, the form shows nif_no_near_msg instead of
        // the confirmation.
        screen.onLocationReceived(at(41.3874, 2.1686));
        screen.findViewById(R.id.assignBtn).performClick();
        InstallerActivityTest.latestAlert(screen.getString(R.string.nif_no_near_msg));
    }

    @Test
    public void aScannedNifIsLookedUp() {
        // Entry is not allowed, so the NIF is reached through the scanner that a tap on the NIF
        // field opens.
        AssetNIFAssignActivity screen = nifScreen("WL-000006", false);
        screen.findViewById(R.id.nifTV).performClick();
        // Takes the request the tap started for a result, so the answer can be returned against
        // that same intent below.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The scanned NIF keeps a trailing space, and the label check below expects the lookup to
        // have found the asset all the same.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("scanResult", "B28000008 ").putExtra("scanType", "QRCODE"));

        screen.findViewById(R.id.checkBtn).performClick();
        assertTrue(runUntil(() -> screen.findViewById(R.id.prodLayout).getVisibility() == View.VISIBLE));
        // The label starts with the asset's name, a newline and its NIF; startsWith leaves
        // whatever follows unchecked.
        assertTrue(((TextView) screen.findViewById(R.id.prodLabel)).getText().toString().startsWith("Local Goya 8\nB28000008"));
    }

    @Test
    public void anUnknownNifInstallsTheProductAtANewPendingAsset() {
        AssetNIFAssignActivity screen = nifScreen("WL-000022", true);
        ((EditText) screen.findViewById(R.id.nifET)).setText("X9999999");
        // X9999999 matches no asset, so the check ends in the asset_not_found alert.
        screen.findViewById(R.id.checkBtn).performClick();
        // button3 is the alert's neutral button, which here leads on to naming a new asset for
        // this NIF.
        InstallerActivityTest.latestAlert(screen.getString(R.string.asset_not_found)).findViewById(android.R.id.button3).performClick();

        // The naming dialog shows after the tap, so the test waits for a latest dialog that has
        // contBtn before it takes that dialog.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.contBtn) != null));
        Dialog name = ShadowDialog.getLatestDialog();
        // The naming dialog's message must mention the unknown NIF.
        assertTrue(((TextView) name.findViewById(R.id.msgTV)).getText().toString().contains("X9999999"));
        ((EditText) name.findViewById(R.id.prodNameET)).setText("Portal nuevo");
        name.findViewById(R.id.contBtn).performClick();
        InstallerActivityTest.latestAlert(screen.getString(R.string.assign_confirm_body)).findViewById(android.R.id.button1).performClick();

        assertTrue(runUntil(() -> screen.getString(R.string.assign_correct_msg).equals(ShadowToast.getTextOfLatestToast())));
        // The new asset's id is not known in advance, so the log is matched with a pattern that
        // accepts any asset id and any installer.
        assertTrue(backend.log().stream().anyMatch(l -> l.matches("Product 22 installed at asset \\d+ by .*")));
    }

    @Test
    public void aProductAtAnAssetIsValidated() {
        // For a product already at an asset, opening the screen raises the assigned_product_body
        // question instead of waiting on the lookup form.
        AssetNIFAssignActivity screen = nifScreen("WL-000005", true);
        // Matched by prefix because the message continues past the fixed text.
        Dialog asked = InstallerActivityTest.dialogWhere(m -> m.startsWith(screen.getString(R.string.assigned_product_body)));
        asked.findViewById(android.R.id.button1).performClick();

        assertTrue(runUntil(() -> screen.getString(R.string.assign_correct_msg).equals(ShadowToast.getTextOfLatestToast())));
        // Validation is recorded as its own assign-validate request rather than as an install.
        assertTrue(backend.log().contains("POST /api/installer/assign-validate -> 200"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void byClientAddressAndAssetTheProductIsAssigned() {
        AssetAssignActivity screen = assignScreen("WL-000006");
        // Client, address and asset are picked in that order; each pick waits for a new dialog
        // with a list and fails, listing what it saw, if the name is not there.
        pick(screen, R.id.clientBtn, "Comunidad Residencial Los Olivos");
        pick(screen, R.id.addressBtn, "Street Mayor, 12");
        pick(screen, R.id.assetBtn, "Portal Mayor 12");
        ((EditText) screen.findViewById(R.id.prodNameET)).setText("Portal trasero");
        screen.findViewById(R.id.assignBtn).performClick();

        assertTrue(runUntil(() -> screen.getString(R.string.assign_correct_msg).equals(ShadowToast.getTextOfLatestToast())));
        // Asset 1 is the asset chosen through the three spinners, as opposed to asset 2 in the NIF
        // path.
        assertTrue(backend.log().contains("Product 6 installed at asset 1 by " + InstallerSession.INSTALLER));
    }

    @Test
    public void aNewAddressAndAssetAreAddedToTheLists() {
        AssetAssignActivity screen = assignScreen("WL-000006");
        pick(screen, R.id.clientBtn, "Comunidad Residencial Los Olivos");

        // Opens the address spinner and taps its new-item row, which starts the address form for a
        // result.
        addNew(screen, R.id.addressBtn);
        Intent form = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Built from the intent the screen started, under a fresh sign-in, so the form runs with
        // the same session.
        NewAddressActivity address = InstallerSession.signIn(true).start(form, NewAddressActivity.class);
        // Waits until streetType has an adapter, which marks the form as loaded before save is
        // tapped.
        assertTrue(runUntil(() -> address.findViewById(R.id.streetType) != null
                && ((android.widget.AutoCompleteTextView) address.findViewById(R.id.streetType)).getAdapter() != null));
        // Saving with empty fields must set an error on street and keep the form open.
        address.findViewById(R.id.buttonSave).performClick();
        assertNotNull(((EditText) address.findViewById(R.id.street)).getError());
        assertTrue(!address.isFinishing());
        fill(address, R.id.streetType, "Calle", R.id.street, "Serrano", R.id.number, "7",
                R.id.postal_code, "28006", R.id.province, "Madrid", R.id.city, "Madrid");
        address.findViewById(R.id.buttonSave).performClick();
        // The form's result is delivered to the assign screen by hand against the same request
        // intent.
        shadowOf(screen).receiveResult(form, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        // The new address becomes the button's selection, shown in the app's own formatting rather
        // than as the typed fields.
        assertTrue(runUntil(() -> "Street Serrano, 7".equals(((Button) screen.findViewById(R.id.addressBtn)).getText().toString())));
        // spinnerItems reopens and then dismisses the spinner, checking the address was added to
        // the list and not only selected.
        assertTrue(spinnerItems(screen, R.id.addressBtn).contains("Street Serrano, 7"));

        addNew(screen, R.id.assetBtn);
        form = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The asset form receives client 1, the one picked above; 0 is the default read back when
        // the extra is absent.
        assertEquals(1, form.getIntExtra("client", 0));
        NewAssetActivity asset = InstallerSession.signIn(true).start(form, NewAssetActivity.class);
        // The type spinner must be enabled before the pick can open it, so the test waits on that.
        assertTrue(runUntil(() -> asset.findViewById(R.id.assetTypesSpinner).isEnabled()));
        pick(asset, R.id.assetTypesSpinner, "Garage");
        fill(asset, R.id.name, "Garaje Serrano 7", R.id.floor, "-1");
        asset.findViewById(R.id.buttonSave).performClick();
        shadowOf(screen).receiveResult(form, Activity.RESULT_OK, shadowOf(asset).getResultIntent());
        assertTrue(runUntil(() -> spinnerItems(screen, R.id.assetBtn).contains("Garaje Serrano 7")));
        // The saved asset is both added to the list and selected on the button.
        assertEquals("Garaje Serrano 7", ((Button) screen.findViewById(R.id.assetBtn)).getText().toString());
    }

    @Test
    public void aNewAddressSavedBeforeItsSuggestionsComeAsksForWhatIsMissing() {
        NewAddressActivity address;
        // The back end answers the installer's suggestions (call 18) only after the tap on save.
        synchronized (backend) {
            address = InstallerSession.signIn(true).start(NewAddressActivity.class);
            address.findViewById(R.id.buttonSave).performClick();
        }
        // After the lock is released, the tap must still have reported the missing street and left
        // the form open.
        assertNotNull(((EditText) address.findViewById(R.id.street)).getError());
        assertFalse(address.isFinishing());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** The installer looks the lock up to assign it and picks one of AssignDialog's ways. */
    private static Intent assignWay(String lockQr, int way, boolean entryAllowed) {
        // Each call signs in afresh, storing the user whose entryAllowed flag the screens read.
        InstallerActivity installer = InstallerSession.signIn(entryAllowed).start(InstallerActivity.class);
        // Sets the code directly, so this helper works whether or not entry is allowed.
        installer.updateLockQR(lockQr);
        installer.findViewById(R.id.assignBtn).performClick();
        // The ways dialog shows only after the lookup, so the test waits for it to hold the chosen
        // button.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(way) != null));
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
        // Returns the intent the chosen way started, without running it; callers build the screen
        // from that intent.
        return shadowOf(installer).getNextStartedActivity();
    }

    private static AssetNIFAssignActivity nifScreen(String lockQr, boolean entryAllowed) {
        return InstallerSession.signIn(entryAllowed).start(assignWay(lockQr, R.id.nifBtn, entryAllowed), AssetNIFAssignActivity.class);
    }

    private static AssetAssignActivity assignScreen(String lockQr) {
        AssetAssignActivity screen = InstallerSession.signIn(true).start(assignWay(lockQr, R.id.addBtn, true), AssetAssignActivity.class);
        return screen;
    }

    private static void lookUp(AssetNIFAssignActivity screen, String nif) {
        ((EditText) screen.findViewById(R.id.nifET)).setText(nif);
        screen.findViewById(R.id.checkBtn).performClick();
        // prodLayout turns visible once the lookup has found the asset, so this is the wait for a
        // finished lookup.
        assertTrue(runUntil(() -> screen.findViewById(R.id.prodLayout).getVisibility() == View.VISIBLE));
    }

    /** Where the fused location host would say the phone is. */
    private static Location at(double lat, double lng) {
        // Only latitude and longitude are set; the provider name is a label on the object.
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** Opens the spinner dialog behind the button once its list has come, and picks the item. */
    private static void pick(Activity screen, int button, String item) {
        // Items are matched with equals on the adapter's objects, so this only works where the
        // items are the strings the test names.
        ListView list = openSpinner(screen, button);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                // Passes the row's own view, with its position as both position and id, to stand
                // for a tap on that row.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no item matched; the message lists the items that were there.
        throw new AssertionError(item + " not in " + spinnerItems(list));
    }

    private static void addNew(Activity screen, int button) {
        openSpinner(screen, button);
        ShadowDialog.getLatestDialog().findViewById(R.id.newItem).performClick();
    }

    private static ListView openSpinner(Activity screen, int button) {
        // Each attempt clicks again and succeeds only when a new dialog, not the one seen before,
        // is showing with a list, so a button that does nothing until its data arrives is retried.
        assertTrue(runUntil(() -> {
            Dialog before = ShadowDialog.getLatestDialog();
            screen.findViewById(button).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != null && d.isShowing() && d.findViewById(R.id.list) != null;
        }));
        return ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    private static List<String> spinnerItems(Activity screen, int button) {
        List<String> items = spinnerItems(openSpinner(screen, button));
        // Dismissed so the list does not stay open over the screen for the steps that follow.
        ShadowDialog.getLatestDialog().dismiss();
        return items;
    }

    private static List<String> spinnerItems(ListView list) {
        List<String> items = new ArrayList<>();
        // String.valueOf turns a null item into the text null rather than throwing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(String.valueOf(list.getAdapter().getItem(i)));
        return items;
    }

    private static void fill(Activity form, Object... idsAndTexts) {
        // Takes ids and texts in pairs; an odd count ends in an index error, and a wrongly typed
        // entry ends in a class cast error.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }
}
