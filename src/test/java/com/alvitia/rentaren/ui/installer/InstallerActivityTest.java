/*
 * Drives InstallerActivity's lock lookup under Robolectric. A lock code is scanned or typed, then
 * the assign and access buttons lead to dialogs, toasts or next screens depending on the outcome.
 * The Config installs shadows for the ZBar scanner view and image scanner, so ScanActivity can be
 * built and handed a decode result by the test. Tests sign in through InstallerSession, type a
 * code with typed, and wait for dialogs by message through latestAlert and dialogWhere, which
 * AssetAssignTest also uses. pairing starts a Bluetooth LE search, and the knob tests then advance
 * the main looper ten seconds so the search runs to its end.
 */
package com.alvitia.rentaren.ui.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.login.ScanActivity;
import com.alvitia.rentaren.stub.StandInKnob;
import com.alvitia.rentaren.stub.ZBarDecoderStandIn;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The installer's lock lookup started as MapAccess starts it, against the back-end stand-in. */
@Config(shadows = {ZBarDecoderStandIn.ShadowZBarScannerView.class, ZBarDecoderStandIn.ShadowImageScanner.class},
        instrumentedPackages = {ZBarDecoderStandIn.ZBAR_VIEW_PACKAGE, ZBarDecoderStandIn.ZBAR_DECODER_PACKAGE})
public class InstallerActivityTest extends AppHostTest {

    @Test
    public void aScannedQrGoesIntoTheLockField() {
        // Entry is not allowed, so the code has to come from the scanner the fab opens.
        InstallerActivity installer = InstallerSession.signIn(false).start(InstallerActivity.class);
        installer.findViewById(R.id.fab).performClick();
        Intent scan = shadowOf(installer).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        // The scanner view is the first child of the content frame; its result handler field is
        // read by reflection so a decode result can be fed to it directly.
        ZBarScannerView view = (ZBarScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        Result read = new Result();
        // The contents carry padding spaces, and the lock field is expected to show the code
        // without them.
        read.setContents(" WL-000006 ");
        read.setBarcodeFormat(BarcodeFormat.QRCODE);
        ((ZBarScannerView.ResultHandler) ReflectionHelpers.getField(view, "mResultHandler")).handleResult(read);

        // One handled result finishes the scanner with RESULT_OK and the format's name in
        // scanType.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent data = shadowOf(scanner).getResultIntent();
        assertEquals("QRCODE", data.getStringExtra("scanType"));
        // The result is delivered back by hand against the same request intent.
        shadowOf(installer).receiveResult(scan, Activity.RESULT_OK, data);
        assertEquals("WL-000006", ((TextView) installer.findViewById(R.id.lockQR)).getText().toString());
    }

    @Test
    public void assignLooksTheLockUpAndOffersTheWaysToAssignIt() throws Exception {
        InstallerActivity installer = typed("WL-000006");
        installer.findViewById(R.id.assignBtn).performClick();

        // Waits for the ways dialog and, on failure, reports the backend's log.
        Dialog dialog = latestDialogWith(R.id.nifBtn);
        dialog.findViewById(R.id.nifBtn).performClick();
        Intent next = shadowOf(installer).getNextStartedActivity();
        assertEquals(AssetNIFAssignActivity.class.getName(), next.getComponent().getClassName());
        // productInfo carries the looked-up product as JSON, and its id 6 matches the code
        // WL-000006.
        assertEquals(6, new JSONObject(next.getStringExtra("productInfo")).getInt("id"));
        // Picking a way also dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void accessModeConnectsToTheLockThroughTheDoorDialog() {
        InstallerActivity installer = typed("WL-000001");
        installer.findViewById(R.id.accessBtn).performClick();

        // The door dialog appears only after the lookup, so the test waits until the latest dialog
        // is one.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof DoorConnectionDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnknownQrIsNotFoundAndAccessModeOffersAScan() {
        InstallerActivity installer = typed("WL-999999");
        installer.findViewById(R.id.assignBtn).performClick();
        assertTrue(runUntil(() -> installer.getString(R.string.error_product_not_found).equals(ShadowToast.getTextOfLatestToast())));

        installer.findViewById(R.id.accessBtn).performClick();
        // In access mode an unknown code asks whether to scan instead, and the positive button is
        // labelled with the scan text.
        Dialog dialog = latestAlert(installer.getString(R.string.product_not_found_want_to_scan));
        assertEquals(installer.getString(R.string.scan), ((TextView) dialog.findViewById(android.R.id.button1)).getText().toString());
    }

    @Test
    public void aProductInstalledForAnotherClientIsReported() {
        InstallerActivity installer = typed("WL-000020");
        installer.findViewById(R.id.assignBtn).performClick();
        assertTrue(runUntil(() -> installer.getString(R.string.error_product_installed).equals(ShadowToast.getTextOfLatestToast())));

        installer.findViewById(R.id.accessBtn).performClick();
        // The message is formatted with the product as #20, and latestAlert compares the whole
        // text.
        latestAlert(installer.getString(R.string.error_assigned_product, "#20"));
    }

    @Test
    public void aKnobWithoutMacIsPairedWithTheKnobFoundNearby() {
        // The knob advertises its name, "UM" and the last six digits of its MAC; the phone's next
        // scan reports it.
        new StandInKnob("C4:4F:33:10:00:21", "0123456789ABCDEF").advertise();
        // The knob is already advertising when the search starts, so the first scan can report it.
        InstallerActivity installer = pairing("wKnob-000021");
        // Moves the main looper's clock ten seconds on so the timed search can finish and report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        latestAlert(installer.getString(R.string.assign_correct_msg));
        // The pairing is recorded through the assign-mac request.
        assertTrue(backend.log().contains("POST /api/products/assign-mac -> 200"));
    }

    @Test
    public void noKnobNearbyIsReported() {
        // Nothing advertises here, so the same ten seconds end in error_any_device.
        InstallerActivity installer = pairing("wKnob-000021");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        latestAlert(installer.getString(R.string.error_any_device));
    }

    /** An installer allowed to type product codes, with the code typed in. */
    private static InstallerActivity typed(String lockQr) {
        InstallerActivity installer = InstallerSession.signIn(true).start(InstallerActivity.class);
        ((EditText) installer.findViewById(R.id.lockQrET)).setText(lockQr);
        return installer;
    }

    /** Access mode on a knob without a MAC, on a phone with Bluetooth LE and location on. */
    private static InstallerActivity pairing(String lockQr) {
        // Bluetooth must be on before the access tap, or the search would not start.
        bluetoothOn();
        InstallerActivity installer = typed(lockQr);
        installer.findViewById(R.id.accessBtn).performClick();
        // Access on a knob without a MAC first shows the searchdoor alert while it looks for the
        // knob.
        latestAlert(installer.getString(R.string.searchdoor));
        // The search's seconds run once the scan has started, as on a phone.
        assertTrue(runUntil(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty()));
        return installer;
    }

    private static Dialog latestDialogWith(int viewId) {
        // The backend's log is the failure message, showing which requests were made when the
        // dialog never came.
        assertTrue(backend.log().toString(), runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null));
        return ShadowDialog.getLatestDialog();
    }

    /** The showing dialog, of those the app has shown, whose message is the given one. */
    static Dialog latestAlert(String message) {
        return dialogWhere(message::equals);
    }

    static Dialog dialogWhere(java.util.function.Predicate<String> message) {
        // A one-slot array lets the lambda hand out the match, since a local captured by a lambda
        // must be effectively final.
        Dialog[] found = new Dialog[1];
        assertTrue("no such dialog", runUntil(() -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Walks from the newest shown dialog backwards, so the latest showing match wins.
            for (int i = shown.size() - 1; i >= 0; i--) {
                // A dismissed dialog's message is not read, so only dialogs still on screen can
                // match.
                TextView view = shown.get(i).isShowing() ? shown.get(i).findViewById(android.R.id.message) : null;
                if (view != null && message.test(view.getText().toString())) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        }));
        // Set whenever the assertion above passed, so callers get the dialog and never null.
        return found[0];
    }
}
