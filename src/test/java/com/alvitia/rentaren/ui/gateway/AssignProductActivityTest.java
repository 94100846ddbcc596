/*
 * Drives AssignProductActivity and LinkProductActivity under Robolectric with a wMot2 gateway
 * passed as JSON in the "gateway" extra, and checks the rows shown for that gateway's products.
 * Each test is signed in by signInAsInstaller first. It then builds the list screen with open,
 * which takes the activity through its whole start-up before any assertion reads it. The rows
 * helper lays the RecyclerView out so that its children exist, and tests wait on it through
 * runUntil because the list fills after the screen opens. The link test chains the screens in the
 * app's order: list, link screen, scanner result, link tap, then a pause and resume of the list
 * before the new row is expected.
 */
package com.alvitia.rentaren.ui.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.login.ScanActivity;
import com.rentaren.wdnetwork.api.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The products on a wMot2 gateway and linking one, as DoorConnectionDialog's assignProduct opens it. */
public class AssignProductActivityTest extends AppHostTest {
    /**
     * Used only to address the intents that open the activities under test.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The seeded installer signed in as the launch leaves them: its OAuth client and the token. */
    @Before
    public void signInAsInstaller() {
        // The constructed client is not kept; only its construction matters, as the launch would
        // make it.
        new ApiClient(14, "YOUR_CLIENT_SECRET");
        // Stores the installer's token, the second half of the signed-in state the screens start
        // from.
        storeToken("luis.martin@rentaren.example");
    }

    @Test
    public void showsTheProductsOnTheGatewayThroughTheDataBinding() {
        // gateway() builds lock_qr from the id, so gateway 4 carries WL-000004.
        ActivityController<AssignProductActivity> screen = open(4, "Módulo portal");

        // The row comes from a list that loads after start-up, so the check waits until the
        // laid-out rows include it instead of reading them once.
        assertTrue(runUntil(() -> rows(screen.get()).contains("Portal principal")));
    }

    @Test
    public void gatewayWithoutProductsShowsNoRows() {
        ActivityController<AssignProductActivity> screen = open(8, "Módulo almacén");

        // With the activity as owner and its own factory, the provider returns the same view model
        // instance the screen observes, not a fresh one.
        AssignProductViewModel viewModel = new ViewModelProvider(screen.get(), screen.get().viewModelFactory)
                .get(AssignProductViewModel.class);

        // Waiting for a non-null value first means the emptiness below stands for no products
        // rather than a list not yet loaded.
        assertTrue(runUntil(() -> viewModel.getAssignedProducts().getValue() != null));
        assertTrue(viewModel.getAssignedProducts().getValue().isEmpty());
        assertTrue(rows(screen.get()).isEmpty());
    }

    @Test
    public void productScannedOnTheLinkScreenIsLinkedAndShowsOnTheList() {
        ActivityController<AssignProductActivity> screen = open(4, "Módulo portal");
        // The first load must be complete before linking, so the later row check sees the link's
        // effect and not the initial list.
        assertTrue(runUntil(() -> rows(screen.get()).contains("Portal principal")));

        screen.get().findViewById(R.id.linkProduct).performClick();
        // Under Robolectric the click only records the started intent; the link screen is built
        // from that intent by hand next.
        Intent linkIntent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(LinkProductActivity.class.getName(), linkIntent.getComponent().getClassName());
        // Built from the very intent the list sent, so the gateway extra reaches the link screen
        // as it would in the app.
        LinkProductActivity link = Robolectric.buildActivity(LinkProductActivity.class, linkIntent).setup().get();

        link.findViewById(R.id.scanBtn).performClick();
        Intent scan = shadowOf(link).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned code keeps a trailing space, and the link below has to succeed with it as
        // delivered.
        shadowOf(link).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("scanResult", "WL-000005 ").putExtra("scanType", "QR"));
        link.findViewById(R.id.linkBtn).performClick();

        // A successful link finishes the link screen; waiting on that covers the asynchronous call
        // before the toast is read.
        assertTrue(runUntil(link::isFinishing));
        assertEquals(link.getString(R.string.assign_correct_msg), ShadowToast.getTextOfLatestToast());
        // The new row is only expected after the list screen has been paused and resumed, as it is
        // when the link screen closes over it.
        screen.pause().resume();
        assertTrue(runUntil(() -> rows(screen.get()).contains("Puerta peatonal")));
    }

    @Test
    public void refusedLinkStaysOnTheLinkScreen() {
        // Opens the link screen directly with the same gateway JSON, since only the refused link
        // is under test.
        Intent intent = new Intent(context, LinkProductActivity.class).putExtra("gateway", gateway(4, "Módulo portal"));
        LinkProductActivity link = Robolectric.buildActivity(LinkProductActivity.class, intent).setup().get();

        ((TextView) link.findViewById(R.id.productQrET)).setText("WL-999999");
        // The code is typed rather than scanned, and it is one the test expects the back end to
        // refuse.
        link.findViewById(R.id.linkBtn).performClick();

        assertTrue(runUntil(() -> link.getString(R.string.assign_fail_msg).equals(ShadowToast.getTextOfLatestToast())));
        // Unlike the success path, a refusal shows the failure toast and leaves the screen open.
        assertFalse(link.isFinishing());
    }

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle later, as
     * the link test does with pause and resume.
     */
    private ActivityController<AssignProductActivity> open(int id, String name) {
        Intent intent = new Intent(context, AssignProductActivity.class).putExtra("gateway", gateway(id, name));
        return Robolectric.buildActivity(AssignProductActivity.class, intent).setup();
    }

    /** A wMot2 product as DoorConnectionDialog passes it (Product.getStrJSON()). */
    private static String gateway(int id, String name) {
        // Concatenated without escaping, so a name must not contain quotes or backslashes; lock_qr
        // is WL-00000 plus the id, which gives six digits only for ids 0 to 9, and id 12 would
        // give WL-0000012.
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"lock_qr\":\"WL-00000" + id
                + "\",\"product_type\":{\"id\":3,\"key\":\"wMot2\",\"grant_access\":false}}";
    }

    /** The texts of the list's rows as laid out on screen. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView has no child views until it is measured and laid out, so both steps are
        // forced at a fixed 1080 by 1920 size.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows past the 1920-pixel height would be missing
        // from the returned list.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.nameOrQr)).getText().toString());
        }
        return texts;
    }
}
