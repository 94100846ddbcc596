package com.alvitia.rentaren.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.bluetooth.ConnectionDoor;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.dialogs.DoorHost;
import com.alvitia.rentaren.dialogs.WMot2ConfigDialog;
import com.alvitia.rentaren.stub.StandInDoor;
import com.alvitia.rentaren.ui.gateway.AssignProductActivity;
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's map tab against the back-end stand-in, on a phone-sized screen. Ana holds
 * accesses at Portal Mayor 12 (two doors), Garaje Alcalá 45 (two doors), Local Goya 8 (three
 * knobs) and, 170 m from it, Portal Velázquez 40 (a wPorter). Marta holds one at Portal Atocha 60,
 * which the list gives without its products, and held one at Trastero Atocha 61 (history). Luis
 * holds the wMot2 gateway at Portal Mayor 12 and the door behind it.
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MapTabTest extends AppHostTest {
    /**
     * Profile extras as the app receives them; openMap takes the email from them.
     */
    private static final String ANA = profile("Ana", "ana.garcia@rentaren.example");
    private static final String MARTA = profile("Marta", "marta.ruiz@rentaren.example");
    private static final String LUIS = profile("Luis", "luis.martin@rentaren.example");
    private static final LatLng MAYOR_12 = new LatLng(40.4155, -3.7074);
    private static final LatLng ALCALA_45 = new LatLng(40.4192, -3.6972);
    private static final LatLng GOYA_8 = new LatLng(40.4245, -3.6839);
    /**
     * 0.0015° of latitude north of Goya 8, about 167 m: the "170 m" pair.
     */
    private static final LatLng VELAZQUEZ_40 = new LatLng(40.4260, -3.6840);
    private static final LatLng ATOCHA_60 = new LatLng(40.4065, -3.6890);
    private static final LatLng ATOCHA_61 = new LatLng(40.4150, -3.6780);

    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private MapAccess activity;
    private MapInfoWindowFragment mapFragment;
    private GoogleMap map;

    @Test
    public void framesAllAccessesWithoutALocationAndASpotWithinFifteenMetresListsItsDoors() {
        openMap(ANA, null);

        // Without a location, the camera frames every access.
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        for (LatLng asset : List.of(MAYOR_12, ALCALA_45, GOYA_8, VELAZQUEZ_40)) assertTrue(shown.contains(asset));

        // Garaje Alcalá 45's two doors share one spot: one marker each, drawn as one cluster.
        tap(ALCALA_45);
        ListView list = mapFragment.getView().findViewById(R.id.assetsList);
        // Rows come in the list's order, not by distance.
        assertEquals(List.of("Trastero - Garaje Alcalá 45", "Puerta peatonal - Garaje Alcalá 45"), rows(list));
        // Another such spot while the list is shown: the same list window shows its doors.
        tap(MAYOR_12);
        assertEquals(List.of("Portal principal - Portal Mayor 12", "Puerta garaje - Portal Mayor 12"), rows(list));

        // A row acts as a tap on its marker.
        list.performItemClick(null, 1, 1);
        settle();
        assertEquals("Puerta garaje - Portal Mayor 12", windowText(R.id.editTextFormInfoWindow));
        assertEquals(activity.getString(R.string.unlimited_access), windowText(R.id.accessdateTV));
    }

    @Test
    public void aSpreadClusterZoomsInUntilItsMarkersCanBeTapped() {
        openMap(ANA, null);
        float zoom = map.getCameraPosition().zoom;

        // Local Goya 8 and Portal Velázquez 40 are 170 m apart: no list, the camera zooms in.
        tap(GOYA_8);
        // A cluster whose markers are too far apart for one spot zooms in instead of listing them.
        assertTrue(map.getCameraPosition().zoom > zoom);
        assertFalse(map.getProjection().getVisibleRegion().latLngBounds.contains(MAYOR_12));
        // rows() gives an empty list when there is no list or adapter.
        assertEquals(0, rows(mapFragment.getView().findViewById(R.id.assetsList)).size());

        tap(VELAZQUEZ_40);
        assertEquals("Portero Velázquez - Portal Velázquez 40", windowText(R.id.editTextFormInfoWindow));

        // Its "i" shows the asset's description.
        mapFragment.getView().findViewById(R.id.infoImg).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Portal Velázquez 40", ((TextView) info.findViewById(R.id.infoAssetTV)).getText().toString());
        View description = info.findViewById(R.id.descInfo);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertFalse(((TextView) description.findViewById(R.id.infoContent)).getText().toString().isEmpty());
    }

    @Test
    public void aSecondSearchFramedAtTheSameZoomShowsItsMarkers() {
        openMap(ANA, null);
        search("Mayor");
        // Each search frames its result at zoom 17.
        assertEquals(17f, map.getCameraPosition().zoom, 0f);

        search("Velázquez");
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        tap(VELAZQUEZ_40);
        assertEquals("Portero Velázquez - Portal Velázquez 40", windowText(R.id.editTextFormInfoWindow));
    }

    @Test
    public void theAccessButtonLeadsToTheDoorDialogAndTheCardToDirectionsAndTheMap() {
        openMap(ANA, null);
        tap(MAYOR_12);
        ((ListView) mapFragment.getView().findViewById(R.id.assetsList)).performItemClick(null, 1, 1);
        settle();

        mapFragment.getView().findViewById(R.id.buttonaccess).performClick();
        // The dialog is shown through the looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DoorConnectionDialog);
        ShadowDialog.getLatestDialog().dismiss();

        View card = activity.findViewById(R.id.mapNavigationButtons);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.findViewById(R.id.directionsButton).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Each link is the prefix, then "lat,lng" of the cluster's marker.
        assertAt(MAYOR_12, directions.getDataString(), "http://maps.google.com/maps?daddr=");
        card.findViewById(R.id.mapsButton).performClick();
        assertAt(MAYOR_12, shadowOf(activity).getNextStartedActivity().getDataString(), "http://maps.google.com/maps?q=loc:");
    }

    @Test
    public void aGatewayPickedFromItsSpotsListLeadsToItsSettingsAndItsProducts() {
        // Product 4 is the wMot2 gateway at Portal Mayor 12.
        StandInDoor gateway = DoorHost.door(4, false);
        bluetoothOn();
        // Bluetooth is on and the gateway advertising before the map opens, so the access button
        // finds it.
        gateway.advertise();
        openMap(LUIS, null);
        tap(MAYOR_12);
        ListView list = mapFragment.getView().findViewById(R.id.assetsList);
        assertEquals(List.of("Módulo portal - Portal Mayor 12", "Portal principal - Portal Mayor 12"), rows(list));

        // The first row's window opens in place of the list, at the marker the list is shown at.
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals("Módulo portal - Portal Mayor 12", windowText(R.id.editTextFormInfoWindow));
        mapFragment.getView().findViewById(R.id.buttonaccess).performClick();
        assertTrue(runUntil(gateway::unlocked));
        // The latest dialog may be another one, so the door dialog is picked by type.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DoorConnectionDialog).findFirst().get();

        dialog.findViewById(R.id.buttonconfigwmot2).performClick();
        assertTrue(runUntil(() -> DoorConnectionDialog.configDialog instanceof WMot2ConfigDialog && DoorConnectionDialog.configDialog.isShowing()));
        DoorConnectionDialog.configDialog.dismiss();
        dialog.findViewById(R.id.assignProduct).performClick();
        Intent products = nextStartedActivity(activity);
        assertEquals(AssignProductActivity.class.getName(), products.getComponent().getClassName());
        // The gateway goes as JSON in the extra, with its id 4.
        assertTrue(products.getStringExtra("gateway").contains("\"id\":4,"));

        dialog.findViewById(R.id.closeBtn).performClick();
        assertTrue(runUntil(() -> !ConnectionDoor.isConnected && !ConnectionDoor.fromUser));
    }

    @Test
    public void anAssetListedWithoutProductsLoadsThemOnceShown() {
        // The count before opening, because the back-end log is shared.
        long asked = logged("POST /api/assets/info");
        openMap(MARTA, null);

        // Its one marker is in view, so its products are asked for.
        assertTrue(runUntil(() -> logged("POST /api/assets/info") > asked));
        settle();
        tap(ATOCHA_60);
        assertTrue(runUntil(() -> mapFragment.getView().findViewById(R.id.editTextFormInfoWindow) != null));
        assertEquals("Portal Atocha - Portal Atocha 60", windowText(R.id.editTextFormInfoWindow));
    }

    @Test
    public void withALocationTheCameraIsOnTheUserAndAssetsOutOfViewWait() {
        long asked = logged("POST /api/assets/info");
        // allAccess also shows accesses that have ended, such as Trastero Atocha 61.
        preferences.edit().putBoolean("allAccess", true).apply();
        openMap(MARTA, ATOCHA_61);

        // The camera centres exactly on the location given.
        assertEquals(ATOCHA_61, map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        // Portal Atocha 60, 1 km away, is out of view: its products are not asked for.
        assertFalse(map.getProjection().getVisibleRegion().latLngBounds.contains(ATOCHA_60));
        assertEquals(asked, logged("POST /api/assets/info"));
    }

    @Test
    public void requestsAnAccessAgainWhereAnAccessEnded() {
        long asked = logged("POST /api/accesses/request");
        preferences.edit().putBoolean("allAccess", true).apply();
        openMap(MARTA, null);
        tap(ATOCHA_61);
        Button request = mapFragment.getView().findViewById(R.id.buttonrequest);
        assertTrue(request.isEnabled());

        request.performClick();

        assertTrue(runUntil(() -> activity.getString(R.string.accessrequested).equals(ShadowToast.getTextOfLatestToast())));
        // Disabled once requested, so it cannot be sent twice.
        assertFalse(request.isEnabled());
        assertEquals(asked + 1, logged("POST /api/accesses/request"));
    }

    @Test
    public void aRefusedRequestSaysWhy() {
        openMap(ANA, null);
        tap(GOYA_8);
        tap(VELAZQUEZ_40);

        mapFragment.getView().findViewById(R.id.buttonrequest).performClick();

        // The message is the app's text, then ": " and the back end's reason.
        String refused = activity.getString(R.string.accessrequesteddenied) + ": Access already granted or requested";
        assertTrue(runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aDoorWindowClosedBeforeItsRemoteActionIsAnsweredStillShowsTheAnswer() {
        openMap(ANA, null);
        // Portal principal opens through its gateway. The back end answers under its lock, so held
        // here it answers once the window is closed (a tap on its spot shows the spot's list).
        tap(MAYOR_12);
        ((ListView) mapFragment.getView().findViewById(R.id.assetsList)).performItemClick(null, 0, 0);
        settle();
        // The back end answers under its own lock, so holding it keeps the answer back until after
        // the tap closes the window.
        synchronized (backend) {
            mapFragment.getView().findViewById(R.id.wmot2Open).performClick();
            tap(MAYOR_12);
        }
        String contact = activity.getString(R.string.wmot2_contact, "0");
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && contact.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // The wPorter at Portal Velázquez 40 opens remotely; its window is closed by a tap on its
        // marker again.
        tap(GOYA_8);
        tap(VELAZQUEZ_40);
        synchronized (backend) {
            mapFragment.getView().findViewById(R.id.buttonaccess).performClick();
            tap(VELAZQUEZ_40);
        }
        assertTrue(runUntil(() -> activity.getString(R.string.openingdoor).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theMapIsAskedForAgainWhenTheNearestAccessEnds() {
        // Ana's access to the Trastero door (access 3) ends in two minutes.
        LocalDateTime end = LocalDateTime.now().plusMinutes(2).withSecond(0).withNano(0);
        endTrasteroAccessAt(end);
        try {
            openMap(ANA, null);
            long asked = logged("POST /api/accesses/list");

            // Just past the end: each tab's timer runs once (the app reads the phone's own clock).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.between(LocalDateTime.now(), end).plusSeconds(5));

            // Both tabs ask again, the list and the map.
            assertTrue(runUntil(() -> logged("POST /api/accesses/list") >= asked + 2));
        } finally {
            // Restores access 3's end even if the test fails, so later tests see the seeded value.
            backend.setAccessEnd(3, "2030-12-31 23:59:59", null);
        }
    }

    @Test
    public void productsLoadedForAnotherAssetOpenNoWindowOfTheOneTappedBefore() {
        preferences.edit().putBoolean("allAccess", true).apply();
        openMap(MARTA, null);
        tap(ATOCHA_61);
        assertNotNull(mapFragment.getView().findViewById(R.id.editTextFormInfoWindow));

        // The search closes that window and shows Portal Atocha 60 alone, whose products are
        // then asked for.
        long asked = logged("POST /api/assets/info");
        search("Portal Atocha");
        assertTrue(runUntil(() -> logged("POST /api/assets/info") > asked));
        settle();
        assertNull(mapFragment.getView().findViewById(R.id.editTextFormInfoWindow));
    }

    private static String profile(String name, String email) {
        return "{\"name\":\"" + name + "\",\"countryCode\":\"+34\",\"email\":\"" + email + "\",\"canInstall\":false}";
    }

    /**
     * Logs the user in, opens the main screen and, once its list has kept the accesses reply,
     * the map tab; the fused location host gives the location, if any, as the tab starts.
     */
    private void openMap(String profile, LatLng location) {
        // Takes the email out of the profile JSON.
        String email = profile.replaceAll(".*\"email\":\"([^\"]+)\".*", "$1");
        // A token valid for 3600 s.
        preferences.edit().putString("oauth2token", backend.issueToken(email, 3600).accessToken).apply();
        activity = Robolectric.buildActivity(MapAccess.class,
                new Intent(context, MapAccess.class).putExtra("userProfile", profile)).setup().get();
        // The map tab reads the accesses reply the list keeps, so it must be stored before the
        // switch.
        assertTrue(runUntil(() -> !preferences.getString("accessesApiResponse", "").isEmpty()));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Runs the tab's fragment transaction now, so findFragmentById finds it.
        activity.getSupportFragmentManager().executePendingTransactions();
        MapFragmentTab tab = (MapFragmentTab) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragmentContainer);
        if (location != null) {
            Location fused = new Location("fused");
            fused.setLatitude(location.latitude);
            fused.setLongitude(location.longitude);
            // Hands the location straight to the tab's callback, as the fused location host would.
            tab.onLocationReceived(fused);
        }
        mapFragment = (MapInfoWindowFragment) tab.getChildFragmentManager().findFragmentById(R.id.mapfragment);
        // The callback runs on the looper, so map is set only after settle().
        mapFragment.getMapAsync(ready -> map = ready);
        settle();
        assertNotNull(map);
    }

    /** A search typed in the main screen's search field. */
    private void search(String text) {
        EditText field = activity.findViewById(R.id.searchET);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** A user's tap on the map at the place. */
    private void tap(LatLng place) {
        Point p = map.getProjection().toScreenLocation(place);
        View view = mapFragment.getView();
        // DOWN and UP at one point 50 ms apart: a tap, well under the long-press timeout.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        settle();
    }

    /** The link is the prefix and the place (the cluster's marker, where its doors are). */
    private static void assertAt(LatLng place, String link, String prefix) {
        assertTrue(link, link.startsWith(prefix));
        String[] latLng = link.substring(prefix.length()).split(",");
        assertEquals(place.latitude, Double.parseDouble(latLng[0]), 1e-6);
        assertEquals(place.longitude, Double.parseDouble(latLng[1]), 1e-6);
    }

    private String windowText(int id) {
        return ((TextView) mapFragment.getView().findViewById(id)).getText().toString();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Null list or adapter gives no rows.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.address)).getText().toString());
        }
        return rows;
    }

    /** Lets the clustering threads and the main looper, with its clock (timers, animations), run. */
    private static void settle() {
        // 30 rounds move the looper clock by 1.5 s and let other threads run 0.6 s of real time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static long logged(String line) {
        // Counts lines that start with the text, unlike DoorHost.logged, which matches anywhere in
        // the line.
        return backend.log().stream().filter(l -> l.startsWith(line)).count();
    }
}
