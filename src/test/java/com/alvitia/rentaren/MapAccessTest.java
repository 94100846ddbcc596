package com.alvitia.rentaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.adapters.AccordionCard;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.login.ProfileInfo;
import com.alvitia.rentaren.ui.installer.InstallerActivity;
import com.alvitia.rentaren.ui.maintenance.MaintenanceActivity;
import com.alvitia.rentaren.ui.uninstall.UninstallActivity;
import com.android.volley.NetworkDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen as ProfileInfo and the launch open it, against the back-end stand-in: Ana holds
 * current accesses at Portal Mayor 12 (two doors, one behind a gateway), Garaje Alcalá 45 and
 * Portal Velázquez 40 (a wPorter), and one that ended at Trastero Serrano 41 (history); Marta
 * holds one at Portal Atocha 60 and no door that opens offline.
 */
public class MapAccessTest extends AppHostTest {
    /**
     * Ana's profile as the screen reads it from the extra; canInstall false keeps the installer
     * menu entries away.
     */
    private static final String ANA = "{\"name\":\"Ana\",\"lastName\":\"García\",\"countryCode\":\"+34\","
            + "\"phone\":\"600111222\",\"email\":\"ana.garcia@rentaren.example\",\"canInstall\":false}";
    /**
     * Differs from ANA only in canInstall. If ANA's text stops containing that exact substring,
     * replace changes nothing and INSTALLER silently equals ANA.
     */
    private static final String INSTALLER = ANA.replace("\"canInstall\":false", "\"canInstall\":true");
    /**
     * Marta's profile has no lastName or phone.
     */
    private static final String MARTA = "{\"name\":\"Marta\",\"countryCode\":\"+34\","
            + "\"email\":\"marta.ruiz@rentaren.example\",\"canInstall\":false}";

    /**
     * Each test builds these from the current Robolectric application, so writes land in the same
     * default preferences the app reads.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Stores a fresh Ana token under oauth2token before every test. apply writes to the in-memory
     * preferences at once, so the screen started next already sees it.
     */
    @Before
    public void logIn() {
        preferences.edit()
                .putString("oauth2token", backend.issueToken("ana.garcia@rentaren.example", 3600).accessToken)
                .apply();
    }

    /**
     * Ana has three current assets as cards. Her Trastero Serrano 41 access has ended, so it has
     * no card while the history switch is off.
     */
    @Test
    public void listsACardPerAssetAndACardOpensOnItsDoorsColouredByAccess() {
        MapAccess activity = start(ANA);
        ListView list = shownList(activity);

        List<String> titles = titles(list);
        assertTrue(titles.containsAll(List.of("Portal Mayor 12", "Garaje Alcalá 45", "Portal Velázquez 40")));
        assertFalse(titles.contains("Trastero Serrano 41"));
        // The reply is kept for the next start.
        assertTrue(preferences.getString("accessesApiResponse", "").contains("Portal Mayor 12"));

        // Garaje Alcalá 45's rows are coloured per access: authorizednow for the Trastero door and
        // requested for the pedestrian door.
        List<TextView> rows = openCard(list, "Garaje Alcalá 45");
        assertEquals("Trastero", rows.get(0).getText().toString());
        assertEquals(R.color.authorizednow, backgroundOf(rows.get(0)));
        assertEquals("Puerta peatonal", rows.get(1).getText().toString());
        assertEquals(R.color.requested, backgroundOf(rows.get(1)));

        // A later start shows the kept reply and meanwhile asks for a fresh one to keep, also when
        // the fresh one comes before the kept one is shown.
        String fresh = preferences.getString("accessesApiResponse", "");
        // The kept reply is renamed, so what the second start shows can be told apart from the
        // fresh reply, which still says Garaje Alcalá 45.
        preferences.edit().putString("accessesApiResponse", fresh.replace("Garaje Alcalá 45", "Garaje Antiguo")).apply();
        MapAccess again = start(ANA);
        // First wait until the fresh reply is stored. It may come before the kept one is shown,
        // which is the case this part guards.
        assertTrue(runUntil(() -> preferences.getString("accessesApiResponse", "").contains("Garaje Alcalá 45")));
        // Running the main looper's clock for 600 ms lets the deferred display of the kept reply
        // happen.
        runFor(600);
        // The fresh reply only replaces the kept copy; the list stays on the kept one, so Garaje
        // Antiguo remains shown.
        assertTrue(titles(again.findViewById(R.id.accessListView)).contains("Garaje Antiguo"));
        assertTrue(preferences.getString("accessesApiResponse", "").contains("Garaje Alcalá 45"));
    }

    /**
     * The screen plans a refresh at the nearest access end. With the Trastero access ending in two
     * minutes, three minutes of looper time must pass that end and cause a new accesses/list
     * request.
     */
    @Test
    public void theListIsAskedForAgainWhenTheNearestAccessEnds() {
        // Ana's access to the Trastero door (access 3) ends in two minutes (the app reads an end
        // as the end day at its daily end time).
        LocalDateTime end = LocalDateTime.now().plusMinutes(2);
        endTrasteroAccessAt(end);
        try {
            shownList(start(ANA));
            // The number of list requests so far; only a later one proves the refresh.
            long asked = logged("POST /api/accesses/list");

            // Moves only the main looper's clock, which holds the app's timers, three minutes
            // ahead without real waiting.
            runFor(3 * 60_000);

            assertTrue(runUntil(() -> logged("POST /api/accesses/list") > asked));
        } finally {
            backend.setAccessEnd(3, "2030-12-31 23:59:59", null);
        }
    }

    /**
     * With an end day of today and a daily end of 00:10, the end read as "00:xx is end of day"
     * keeps the access current. The Trastero row must still be authorizednow.
     */
    @Test
    public void anAccessWhoseDailyTimeEndsAfterMidnightStillOpensOnItsLastDay() {
        // Ana's access to the Trastero door (access 3) ends today, its daily time at 00:10 (the
        // app reads 00:xx as the end of the day).
        backend.setAccessEnd(3, LocalDate.now() + " 23:59:59", "00:10:00");
        try {
            List<TextView> rows = openCard(shownList(start(ANA)), "Garaje Alcalá 45");

            assertEquals("Trastero", rows.get(0).getText().toString());
            assertEquals(R.color.authorizednow, backgroundOf(rows.get(0)));
        } finally {
            backend.setAccessEnd(3, "2030-12-31 23:59:59", null);
        }
    }

    /**
     * A second, ended access to the same door, listed after the valid one, must not overwrite the
     * row's message or colour.
     */
    @Test
    public void anAccessThatEndedListedAfterAValidOneLeavesTheDoorsMessage() throws Exception {
        // The message the row shows with only the valid access, for comparison after the kept
        // reply is changed.
        String valid = messageOf(openCard(shownList(start(ANA)), "Garaje Alcalá 45").get(0));
        // The kept reply also holds an earlier access of Ana's to the Trastero door (product 3),
        // which ended yesterday, after her current one.
        JSONObject kept = new JSONObject(preferences.getString("accessesApiResponse", ""));
        JSONArray assets = kept.getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            JSONArray accesses = assets.getJSONObject(i).getJSONArray("accesses");
            for (int j = 0; j < accesses.length(); j++) {
                // Product 3 is the Trastero door. The copy is made through toString so the new
                // access is a separate object with its own id 99 and an end of yesterday.
                if (accesses.getJSONObject(j).getJSONObject("product").getInt("id") == 3) {
                    accesses.put(new JSONObject(accesses.getJSONObject(j).toString()).put("id", 99)
                            .put("end", LocalDate.now().minusDays(1) + " 23:59:59"));
                    // The copy is appended to the array being walked and also matches product 3.
                    // Without the break the loop would reach it and append copies without end.
                    break;
                }
            }
        }
        // Only the kept reply is changed; the second start shows it after 600 ms of looper time,
        // as in the first test.
        preferences.edit().putString("accessesApiResponse", kept.toString()).apply();

        MapAccess again = start(ANA);
        runFor(600);
        List<TextView> rows = openCard(again.findViewById(R.id.accessListView), "Garaje Alcalá 45");

        assertEquals(valid, messageOf(rows.get(0)));
        assertEquals(R.color.authorizednow, backgroundOf(rows.get(0)));
    }

    /**
     * The search matches by door name as well as by address. A card stays when any of its doors
     * match and then shows only those doors.
     */
    @Test
    public void aSearchFiltersTheCardsAndTheirDoorsAndARowActsOnItsOwnDoor() {
        MapAccess activity = start(ANA);
        ListView list = shownList(activity);

        search(activity, "garaje");
        assertEquals(List.of("Portal Mayor 12", "Garaje Alcalá 45"), titles(list));
        // Portal Mayor 12 matches by its door "Puerta garaje" (without a gateway), the second of
        // its two doors; the first one is behind a gateway.
        List<TextView> rows = openCard(list, "Portal Mayor 12");
        assertEquals(1, rows.size());
        assertEquals("Puerta garaje", rows.get(0).getText().toString());
        // The one remaining row is Puerta garaje, whose message reads unlimited_access.
        assertEquals(activity.getString(R.string.unlimited_access), messageOf(rows.get(0)));
        ((View) rows.get(0).getParent()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A door without a gateway gets "access" on the positive button and no neutral button,
        // unlike the gateway door tested below.
        assertEquals(activity.getString(R.string.access), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        // The door's access leads to the door dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DoorConnectionDialog);
    }

    /**
     * An empty search gives the list new cards, and setSelection(2) runs before the idle lays them
     * out. The third card must still come from the new adapter in the right place.
     */
    @Test
    public void aNewListCanBeLaidOutFromALaterCard() {
        MapAccess activity = start(ANA);
        ListView list = shownList(activity);
        List<String> titles = titles(list);

        // A search gives the list new cards; the list jumps to the third before it lays them out.
        EditText search = activity.findViewById(R.id.searchET);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Needs at least three cards; Ana's three current assets give them.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        // getChildAt counts from the first visible child, so the adapter position 2 is turned into
        // a child index.
        View third = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals(titles.get(2), ((TextView) third.findViewById(R.id.addressTV)).getText().toString());
        assertEquals(titles, titles(list));
    }

    /**
     * Searches recreate the list. The refresh planned for the nearest access end must still be
     * cancelled when the screen is destroyed.
     */
    @Test
    public void theRefreshAtTheNearestAccessEndStopsWithTheScreenAfterSearches() {
        LocalDateTime end = LocalDateTime.now().plusMinutes(2);
        endTrasteroAccessAt(end);
        try {
            ActivityController<MapAccess> screen = Robolectric.buildActivity(MapAccess.class,
                    new Intent(context, MapAccess.class).putExtra("userProfile", ANA)).setup();
            shownList(screen.get());
            search(screen.get(), "garaje");
            search(screen.get(), "");
            // Destroying the screen happens before the count is taken, so any request after it
            // comes from a timer left running.
            screen.pause().stop().destroy();
            long asked = logged("POST /api/accesses/list");

            runFor(3 * 60_000);

            // After three minutes of looper time, one more real second is given to the app's
            // threads; run returning false means no new request arrived.
            assertFalse(run(1000, () -> logged("POST /api/accesses/list") > asked));
        } finally {
            backend.setAccessEnd(3, "2030-12-31 23:59:59", null);
        }
    }

    @Test
    public void aSearchWithNoMatchEmptiesTheList() {
        MapAccess activity = start(ANA);
        ListView list = shownList(activity);

        search(activity, "no such door");

        // A search with no match removes the adapter instead of setting an empty one, so
        // getAdapter is null.
        assertNull(list.getAdapter());
    }

    @Test
    public void theHistorySwitchAsksForTheEndedAccessesToo() {
        MapAccess activity = start(ANA);
        ListView list = shownList(activity);

        // The history entry turns on the allAccess preference and asks again for accesses, ended
        // ones included.
        assertTrue(menu(activity).performIdentifierAction(MapAccess.MENU_HISTORY, 0));

        assertTrue(preferences.getBoolean("allAccess", false));
        // Trastero Serrano 41 appears only because the ended accesses are now listed too.
        assertTrue(runUntil(() -> list.getAdapter() != null && titles(list).contains("Trastero Serrano 41")));
    }

    @Test
    public void offlineTheListComesFromTheStoredOfflineKeys() {
        // Besides the list, the first start also fetches the doors that open offline and stores
        // them with their sha.
        shownList(start(ANA));
        // accesses/get-offline-keys: the doors open without network (Puerta garaje) and their sha.
        assertTrue(runUntil(() -> preferences.getString("offlineAssetsJson", "").contains("Puerta garaje")));
        assertFalse(preferences.getString("lastOfflineSha", "").isEmpty());

        // With no active network info the app sees no network, so the next start takes its list
        // from offlineAssetsJson.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MapAccess offline = start(ANA);
        runFor(600);

        ListView list = offline.findViewById(R.id.accessListView);
        // Only Portal Mayor 12 has a door that opens offline, Puerta garaje.
        assertEquals(List.of("Portal Mayor 12"), titles(list));
    }

    @Test
    public void offlineKeysThatCameWhileTheScreenWasShownListItOffline() {
        MapAccess activity = start(ANA);
        ListView list = shownList(activity);
        // Waits for the offline keys that arrive while this screen is already shown, so the
        // screen's later search must pick them up.
        assertTrue(runUntil(() -> preferences.getString("offlineAssetsJson", "").contains("Puerta garaje")));

        // Without network the history switch's request gives nothing; a search then lists the
        // doors that open offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The history request made without network gives nothing to show; the empty search
        // afterwards falls back to the offline keys.
        assertTrue(menu(activity).performIdentifierAction(MapAccess.MENU_HISTORY, 0));
        runFor(600);
        search(activity, "");

        assertEquals(List.of("Portal Mayor 12"), titles(list));
    }

    @Test
    public void offlineWithoutOfflineKeysASearchLeavesTheShownListAsItIs() {
        // The @Before token is replaced with Marta's, whose accesses include no door that opens
        // offline.
        preferences.edit().putString("oauth2token", backend.issueToken("marta.ruiz@rentaren.example", 3600).accessToken).apply();
        MapAccess activity = start(MARTA);
        ListView list = shownList(activity);
        List<String> titles = titles(list);

        // Without network there is nothing else to list.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(menu(activity).performIdentifierAction(MapAccess.MENU_HISTORY, 0));
        runFor(600);
        // With neither network nor offline keys, the search must leave the list it already shows
        // unchanged.
        search(activity, "Atocha");

        assertEquals(titles, titles(list));
    }

    @Test
    public void aWPorterDoorOpensRemotely() {
        MapAccess activity = start(ANA);
        ListView list = shownList(activity);
        search(activity, "Velázquez");
        List<TextView> rows = openCard(list, "Portal Velázquez 40");

        ((View) rows.get(0).getParent()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A wPorter row's dialog offers "open" and opens remotely through the back end, without
        // the door dialog.
        assertEquals(activity.getString(R.string.open), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(runUntil(() -> activity.getString(R.string.openingdoor).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(backend.log().contains("POST /api/products/open -> 200"));
    }

    /**
     * Portal principal sits behind a gateway; its dialog has a neutral button, and the positive
     * one sets the action type through the back end.
     */
    @Test
    public void aDoorBehindAGatewayOpensThroughIt() {
        MapAccess activity = start(ANA);
        List<TextView> rows = openCard(shownList(activity), "Portal Mayor 12");
        assertEquals("Portal principal", rows.get(0).getText().toString());

        ((View) rows.get(0).getParent()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.access), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The message expected in the dialog shown after set-action-type, built from the
        // wmot2_contact string with "0".
        String contact = activity.getString(R.string.wmot2_contact, "0");
        // Waits for a dialog other than the one just tapped to be showing.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(contact, message.getText().toString());
        assertTrue(backend.log().contains("POST /api/products/set-action-type -> 200"));
    }

    /**
     * MENU_INSTALLER is absent for a profile with canInstall false. Profile opens ProfileInfo in
     * edit mode, and the installer entries each open their own screen.
     */
    @Test
    public void theMenuLeadsToTheProfileAndOnlyInstallersToTheInstallersScreens() {
        MapAccess user = start(ANA);
        assertNull(menu(user).findItem(MapAccess.MENU_INSTALLER));
        assertTrue(menu(user).performIdentifierAction(MapAccess.MENU_PROFILE, 0));
        Intent profile = shadowOf(user).getNextStartedActivity();
        assertEquals(ProfileInfo.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("edit", false));

        MapAccess installer = start(INSTALLER);
        assertTrue(menu(installer).performIdentifierAction(MapAccess.MENU_INSTALLER, 0));
        assertEquals(InstallerActivity.class.getName(), shadowOf(installer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu(installer).performIdentifierAction(MapAccess.MENU_UNINSTALL, 0));
        assertEquals(UninstallActivity.class.getName(), shadowOf(installer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu(installer).performIdentifierAction(MapAccess.MENU_MAINTENANCE, 0));
        assertEquals(MaintenanceActivity.class.getName(), shadowOf(installer).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A second start sends its own list request. Afterwards the number of live Volley dispatcher
     * threads must drop back to at most the count seen after the first start, so no request queue
     * is left running.
     */
    @Test
    public void anotherStartsCallsLeaveNoRequestThreadsBehind() {
        shownList(start(ANA));
        long senders = requestSenders();
        long asked = logged("POST /api/accesses/list");

        start(ANA);
        assertTrue(runUntil(() -> logged("POST /api/accesses/list") > asked));

        assertTrue(runUntil(() -> requestSenders() <= senders));
    }

    /**
     * setup drives the activity through create, start and resume, but does not wait for the list
     * reply; shownList does that.
     */
    private MapAccess start(String profile) {
        Intent intent = new Intent(context, MapAccess.class).putExtra("userProfile", profile);
        return Robolectric.buildActivity(MapAccess.class, intent).setup().get();
    }

    /** Volley's live threads that send requests. */
    private static long requestSenders() {
        // Counts Volley's live NetworkDispatcher threads across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /**
     * Counts log lines that start with the prefix. "POST /api/accesses/list" therefore matches
     * whatever status follows it.
     */
    private static long logged(String line) {
        return backend.log().stream().filter(l -> l.startsWith(line)).count();
    }

    /** The toolbar's menu, as the overflow button shows it. */
    private static Menu menu(MapAccess activity) {
        // The idle lets the toolbar's menu be built before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.default_toolbar)).getMenu();
    }

    /** The accesses list once the first reply is shown. */
    static ListView shownList(MapAccess activity) {
        ListView list = activity.findViewById(R.id.accessListView);
        // Waits until the adapter is set and holds at least one card; runUntil gives up after 1000
        // rounds of idle and a 20 ms sleep.
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    private static void search(MapAccess activity, String text) {
        EditText search = activity.findViewById(R.id.searchET);
        search.setText(text);
        // The search runs on the IME search action, not on text changes, so the text is set first
        // and the action fired after it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for the app's timers. */
    private static void runFor(long millis) {
        // Unlike run, only the main looper's clock moves; no real time passes for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // With no adapter, as after a search with no match, the list has no titles.
        if (list.getAdapter() == null) return titles;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) card(list, i).findViewById(R.id.addressTV)).getText().toString());
        }
        return titles;
    }

    private static AccordionCard card(ListView list, int position) {
        // Builds a new, unattached view for the position on every call, so callers must keep and
        // use the same instance.
        return (AccordionCard) list.getAdapter().getView(position, null, list);
    }

    /** Taps the card's header as a user would and returns its door rows' names. */
    static List<TextView> openCard(ListView list, String title) {
        int position = titles(list).indexOf(title);
        AccordionCard card = card(list, position);
        // The new card view has no size yet. Measuring at 720 px wide and laying it out gives the
        // touch at (5, 5) a header to land on.
        card.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        card.layout(0, 0, 720, card.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        // The touch comes before the item click, as a finger's touch comes before its click.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        list.performItemClick(card, position, 0);
        // Rows are read only once the body is shown.
        assertTrue(runUntil(() -> card.findViewById(R.id.accordionBody).getVisibility() == View.VISIBLE));

        List<TextView> rows = new ArrayList<>();
        // Door rows sit in the body's first child; children without an addressTV are skipped.
        ViewGroup body = (ViewGroup) ((ViewGroup) card.findViewById(R.id.accordionBody)).getChildAt(0);
        for (int i = 0; i < body.getChildCount(); i++) {
            TextView name = body.getChildAt(i).findViewById(R.id.addressTV);
            if (name != null) rows.add(name);
        }
        return rows;
    }

    private static String messageOf(TextView row) {
        // The message is the msgTV inside the row's parent, next to its name.
        return ((TextView) ((View) row.getParent()).findViewById(R.id.msgTV)).getText().toString();
    }

    private static int backgroundOf(TextView row) {
        // Returns the resource id the row's background was created from, so tests compare it with
        // R.color ids.
        return shadowOf(((View) row.getParent()).getBackground()).getCreatedFromResId();
    }
}
