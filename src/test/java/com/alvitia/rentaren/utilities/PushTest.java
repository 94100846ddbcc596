/*
 * Robolectric tests of MyFirebaseMessagingService as the push host drives it. onPushThread builds
 * a fresh service and runs one call on a separate thread. It joins that thread, rethrows any error
 * on the test thread and then idles the main looper, so that work the service posted has run
 * before the assertions. The tests share the default SharedPreferences: stored messages under
 * KEY_NOTIFICATIONS, a kept push token under token_firebase and the login token under oauth2token.
 * They cover "notification" messages, which go only to the system panel, other groups, which are
 * stored and counted on the bell (and also posted when no main screen runs), and dropped messages.
 * They also cover the bell's popup list and new push tokens. The controller field holds the open
 * MapAccess, which @After closes.
 */
package com.alvitia.rentaren.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.ui.launch.LaunchActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Push messages and the push token as the push host hands them to the app: a RemoteMessage or a new
 * token given to a MyFirebaseMessagingService on a thread of its own. "Running" is Ana's main
 * screen (MapAccess) being open; "in the background" is after she left it.
 */
public class PushTest extends AppHostTest {
    /**
     * The account's login, used as the token subject and to read its push token back from the
     * stub.
     */
    private static final String ANA = "ana.garcia@rentaren.example";
    /**
     * Passed to MapAccess as the userProfile extra; canInstall is false.
     */
    private static final String ANA_PROFILE = "{\"name\":\"Ana\",\"lastName\":\"García\",\"countryCode\":\"+34\","
            + "\"phone\":\"600111222\",\"email\":\"" + ANA + "\",\"canInstall\":false}";
    /**
     * Address JSON sent as the asset of any typed message; the bell list shows it as "Calle Mayor,
     * 12".
     */
    private static final String MAYOR_12 = "{\"street\":\"Calle Mayor\",\"number\":\"12\",\"block\":\"\",\"stair\":\"\","
            + "\"floor\":\"\",\"door\":\"\",\"km\":\"\"}";

    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<MapAccess> controller;

    @After
    public void leaveMainScreen() {
        // Skips a screen that leftMainScreen has already destroyed.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void aNotificationGoesToThePanelAndIsNotStored() throws Exception {
        MapAccess main = mainScreen();

        // With no type, the message carries no asset key either.
        deliver("notification", "Mantenimiento", "Corte de luz el lunes", null, null);

        Notification shown = onlyPosted();
        assertEquals("Mantenimiento", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Corte de luz el lunes", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The preference key is never written, so this group is not stored.
        assertFalse(preferences.contains(MyFirebaseMessagingService.KEY_NOTIFICATIONS));
        // The bell count stays 0 because the message was not stored.
        assertEquals("0", bell(main).getText().toString());
    }

    @Test
    public void whileTheMainScreenRunsAMessageIsStoredAndCountedOnTheBell() throws Exception {
        MapAccess main = mainScreen();
        assertEquals("0", bell(main).getText().toString());

        // Any group but "disarm" and "notification" is stored.
        deliver("access", "Acceso autorizado", "Puerta garaje", "authorized", null);

        // While the screen runs, a stored message raises the bell count at once.
        assertEquals("1", bell(main).getText().toString());
        assertTrue(preferences.getString(MyFirebaseMessagingService.KEY_NOTIFICATIONS, "").contains("Acceso autorizado"));
        // A running screen gets nothing posted to the system panel.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void inTheBackgroundAMessageIsStoredAndPostedToOpenTheApp() throws Exception {
        leftMainScreen();
        // Local HTTP server on a free port that serves an 8x8 PNG for the image-url case.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded once, so its size can be sent as the response length.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        images.createContext("/door.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        images.start();
        try {
            // Without an image-url, then with one.
            deliver("access", "Acceso denegado", "Puerta garaje", "denied", null);
            deliver("access", "Acceso autorizado", "Puerta garaje", "authorized",
                    "http://127.0.0.1:" + images.getAddress().getPort() + "/door.png");
        } finally {
            // deliver returns only after the service thread has ended, so the image was fetched
            // before the server stops.
            images.stop(0);
        }

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            // Tapping either notification opens LaunchActivity.
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(LaunchActivity.class.getName(), opens.getComponent().getClassName());
            // Only the message with an image URL gets a large icon.
            boolean withImage = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Acceso autorizado");
            assertEquals(withImage, n.getLargeIcon() != null);
        }
        // Both wait on the bell for the next start.
        assertEquals("2", bell(mainScreen()).getText().toString());
    }

    @Test
    public void aMessageWithoutAGroupOrADisarmWithNoMainScreenIsDropped() throws Exception {
        leftMainScreen();

        // A missing group drops the message even though it has a title, a text and a type.
        deliver(null, "Sin grupo", "Nada", "authorized", null);
        // A disarm with no main screen open has nowhere to go and is dropped.
        deliver("disarm", null, null, null, null);

        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // Neither message was stored.
        assertFalse(preferences.contains(MyFirebaseMessagingService.KEY_NOTIFICATIONS));
    }

    @Test
    public void theBellListsTheMessagesAndATappedOneIsDeletedUntilThePopupCloses() throws Exception {
        // One kept from an earlier day, in the form the app stores.
        preferences.edit().putString(MyFirebaseMessagingService.KEY_NOTIFICATIONS, "{\"notifications\":[{\"title\":"
                + "\"Acceso finalizado\",\"json\":{\"type\":\"finalized\",\"asset\":" + MAYOR_12
                + ",\"group\":\"access\",\"date\":\"01/02/2024 10:15\"}}]}").commit();
        // The stored message is written before the screen starts, so the screen counts it on
        // start.
        MapAccess main = mainScreen();
        deliver("access", "Acceso autorizado", "Puerta garaje", "authorized", null);
        // One stored earlier plus one delivered now gives a count of 2.
        assertEquals("2", bell(main).getText().toString());

        bell(main).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.NotifListView);
        // Two rows, with the older message first.
        assertEquals(2, list.getAdapter().getCount());
        TextView earlier = row(list, 0);
        assertEquals("Acceso finalizado", text(earlier, R.id.TitleNotifTV));
        assertEquals("Calle Mayor, 12", text(earlier, R.id.TextNotifTV));
        // A message from another day shows its date as day/month, while today's shows hour:minute.
        assertEquals("01/02", text(earlier, R.id.hourNotifTV));
        // The icon follows the message type: finalized here, authorized below.
        assertEquals(R.drawable.door_not_fin_black, icon(earlier));
        TextView today = row(list, 1);
        assertTrue(text(today, R.id.hourNotifTV).matches("\\d\\d:\\d\\d"));
        assertEquals(R.drawable.door_not_ok_black, icon(today));

        ((android.view.View) earlier.getParent().getParent()).performClick();
        // Runs the work posted by the click before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", bell(main).getText().toString());
        assertTrue(popup.isShowing());
        // After the delete, the remaining message moves to position 0.
        assertEquals("Acceso autorizado", text(row(list, 0), R.id.TitleNotifTV));

        ((android.view.View) row(list, 0).getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the last message brings the count to 0 and closes the popup.
        assertEquals("0", bell(main).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void aNewTokenWhileTheMainScreenRunsReachesTheBackEnd() throws Exception {
        mainScreen();

        onPushThread(service -> service.onNewToken("push-token-running"));

        // The stub stores the token followed by a space and the device's language code.
        String expected = "push-token-running " + Locale.getDefault().getLanguage();
        assertTrue(runUntil(() -> expected.equals(backend.pushToken(ANA))));
    }

    @Test
    public void aNewTokenInTheBackgroundIsKeptAndSentWhenTheMainScreenRuns() throws Exception {
        leftMainScreen();

        onPushThread(service -> service.onNewToken("push-token-kept"));

        // In the background the token is only kept in preferences, under token_firebase.
        assertEquals("push-token-kept", preferences.getString("token_firebase", null));
        // Opening the main screen sends the kept token to the back end.
        mainScreen();
        String expected = "push-token-kept " + Locale.getDefault().getLanguage();
        assertTrue(runUntil(() -> expected.equals(backend.pushToken(ANA))));
    }

    /** Ana logged in on the main screen. */
    private MapAccess mainScreen() {
        // MapAccess reads the login token from preferences under oauth2token.
        preferences.edit().putString("oauth2token", backend.issueToken(ANA, 3600).accessToken).commit();
        controller = Robolectric.buildActivity(MapAccess.class,
                new Intent(app, MapAccess.class).putExtra("userProfile", ANA_PROFILE)).setup();
        return controller.get();
    }

    /** The main screen was open and Ana left it. */
    private void leftMainScreen() {
        mainScreen();
        controller.pause().stop().destroy();
        // Idling lets callbacks posted during destroy run, so the app is in the background before
        // the next delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message with the data keys the service reads; a null value leaves the key out. */
    private void deliver(String group, String title, String message, String type, String imageUrl) throws Exception {
        Bundle data = new Bundle();
        data.putString("from", "000000000000");
        if (group != null) data.putString("group", group);
        if (title != null) data.putString("title", title);
        if (message != null) data.putString("message", message);
        if (type != null) data.putString("type", type);
        // The asset is added only with a type, because the bell list reads it only for typed
        // messages.
        if (type != null) data.putString("asset", MAYOR_12);
        if (imageUrl != null) data.putString("image-url", imageUrl);
        onPushThread(service -> service.onMessageReceived(new RemoteMessage(data)));
    }

    /** As the push host does: a service of its own, called on a thread that is not the main one. */
    static void onPushThread(Consumer<MyFirebaseMessagingService> job) throws Exception {
        // A new service for each delivery, as the push host creates its own.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // An exception on the push thread would not fail the test by itself, so it is carried back
        // in this array.
        Throwable[] failed = new Throwable[1];
        Thread push = new Thread(() -> {
            try {
                job.accept(service);
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        push.start();
        // join waits for the call to finish before the error check and the looper idle.
        push.join();
        if (failed[0] != null) throw new AssertionError("the service failed", failed[0]);
        // Runs what the service posted to the main thread, such as bell updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification onlyPosted() {
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static TextView bell(MapAccess main) {
        return main.findViewById(R.id.hotlist_bell);
    }

    /** A row's title, as the list shows it. */
    private static TextView row(ListView list, int position) {
        // Returns the title view; the other fields are found from it through the root view.
        TextView title = list.getAdapter().getView(position, null, list).findViewById(R.id.TitleNotifTV);
        assertNotNull(title);
        return title;
    }

    private static String text(TextView title, int id) {
        // The row is inflated without a parent, so its root view is the row itself.
        return ((TextView) title.getRootView().findViewById(id)).getText().toString();
    }

    private static int icon(TextView title) {
        // The shadow records which drawable resource the icon was created from.
        return shadowOf(((ImageView) title.getRootView().findViewById(R.id.IconNotif)).getDrawable()).getCreatedFromResId();
    }
}
