package com.alvitia.rentaren.dialogs;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.bluetooth.ConnectionDoor;
import com.alvitia.rentaren.json_objects.ProductByMac_api;
import com.alvitia.rentaren.stub.BackendStub;
import com.alvitia.rentaren.stub.StandInDoor;
import com.alvitia.rentaren.vo.user.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Shared part of the door tests: a logged-in user on the main screen (MapAccess) with Bluetooth,
 * location and its permission as a phone has them, stand-in doors made from the seeded products,
 * and the door dialog opened as the list opens it (setProfile, then setAsset with the asset the
 * back end gives for the product's MAC).
 */
public abstract class DoorHost extends AppHostTest {
    protected static final String ANA = "ana.garcia@rentaren.example";
    protected static final String LUIS = "luis.martin@rentaren.example";
    /** An installer without the production permission, one of the users the DFU button is for. */
    protected static final String TESTER = "tester1@mail.example";

    protected MapAccess main;
    protected User user;
    protected DoorConnectionDialog dialog;
    private ActivityController<MapAccess> controller;
    private String token;

    /** Logs the user in, opens the main screen and switches Bluetooth and location on. */
    protected void onMainScreen(String username) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Stored for the app and kept for post(), which sends it as a bearer token.
        token = storeToken(username).accessToken;
        bluetoothOn();

        // The profile comes from the back end and reaches the activity as the login flow passes
        // it, as a JSON extra.
        String profile = post("users/profile", new JsonObject()).getAsJsonObject("profile").toString();
        user = new Gson().fromJson(profile, User.class);
        controller = Robolectric.buildActivity(MapAccess.class, new Intent(app, MapAccess.class).putExtra("userProfile", profile)).setup();
        main = controller.get();
    }

    @After
    public void leaveDoor() {
        // Waits for the disconnect, because ConnectionDoor's state is static and would carry over
        // into the next test.
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.closeBtn).performClick();
            runUntil(() -> !ConnectionDoor.isConnected && !ConnectionDoor.fromUser);
        }
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A stand-in door for the seeded product, with the product's MAC, type and two secrets. */
    public static StandInDoor door(int productId, boolean weo) {
        try (InputStream in = BackendStub.class.getResourceAsStream("seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject product = null;
            // The last match wins. An unknown id leaves product null and fails below.
            for (var p : seed.getAsJsonArray("products")) if (p.getAsJsonObject().get("id").getAsInt() == productId) product = p.getAsJsonObject();
            String type = null;
            for (var t : seed.getAsJsonArray("product_types")) {
                if (t.getAsJsonObject().get("id").getAsInt() == product.get("product_type_id").getAsInt()) type = t.getAsJsonObject().get("key").getAsString();
            }
            return new StandInDoor(product.get("mac").getAsString(), type,
                    product.get("challenge_secret").getAsString(), product.get("challenge_secret2").getAsString(), weo);
        } catch (Exception e) {
            // Wraps every failure, a missing seed or an unknown id, so door() declares no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the door dialog for the asset the back end gives for this door's MAC. */
    protected DoorConnectionDialog openDialog(StandInDoor door) throws Exception {
        ProductByMac_api byMac = byMac(door);
        dialog = new DoorConnectionDialog(main);
        dialog.setProfile(user);
        dialog.setAsset(main, byMac.asset, 0);
        return dialog;
    }

    /** Opens the door dialog for the product as the installer's screen does (setProduct, installer). */
    protected DoorConnectionDialog openAsInstaller(StandInDoor door) throws Exception {
        ProductByMac_api byMac = byMac(door);
        dialog = new DoorConnectionDialog(main);
        dialog.setProfile(user);
        // true opens it as the installer.
        dialog.setProduct(main, byMac.product, true);
        return dialog;
    }

    /** The back end's product and asset for this door's MAC (products/get). */
    private ProductByMac_api byMac(StandInDoor door) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("mac", door.mac);
        // Converted from Gson to org.json, which ProductByMac_api takes.
        return new ProductByMac_api(new JSONObject(post("products/get", body).toString()));
    }

    protected String state() {
        return ((TextView) dialog.findViewById(R.id.actionTV)).getText().toString();
    }

    protected boolean logged(String line) {
        // Searches the whole shared log, including lines from earlier tests.
        return backend.log().stream().anyMatch(l -> l.contains(line));
    }

    protected JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Status 400 and above read the error stream, so a refused call still returns its JSON
        // body instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
