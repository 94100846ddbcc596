package com.rentaren.wdconnectivity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.AppHostTest;
import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.stub.BackendStub;
import com.alvitia.rentaren.stub.StandInDoor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentaren.common.util.Event;
import com.rentaren.common.vo.models.WDProduct;
import com.rentaren.common.vo.models.WDProductType;
import com.rentaren.wdconnectivity.services.BluetoothService;
import com.rentaren.wdconnectivity.viewmodel.BluetoothDiscoveryViewModel;
import com.rentaren.wdnetwork.api.ApiClient;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared part of the second Bluetooth stack's tests: a signed-in phone with Bluetooth on, and
 * BluetoothDiscoveryViewModel taken from the app's view-model factory by a screen (MapAccess), as a
 * caller gets it. Products are the seeded ones (stubs/backend/seed.json).
 */
public abstract class WdHost extends AppHostTest {
    protected static final String ANA = "ana.garcia@rentaren.example";
    protected static final String LUIS = "luis.martin@rentaren.example";

    protected final Application app = ApplicationProvider.getApplicationContext();
    protected BluetoothDiscoveryViewModel viewModel;

    /**
     * Signs the user in (as the launch leaves the phone), with the system binding the module's
     * BluetoothService, and gets the view model from a screen.
     */
    protected void phone(String username) {
        new ApiClient(14, "YOUR_CLIENT_SECRET");
        storeToken(username);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The system's part of binding the module's BluetoothService.
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(new Intent()));
        MapAccess screen = Robolectric.buildActivity(MapAccess.class).setup().get();
        viewModel = ViewModelProviders.of(screen, screen.getViewModelFactory()).get(BluetoothDiscoveryViewModel.class);
    }

    @After
    public void hangUp() {
        if (viewModel != null) viewModel.disconnect();
        run(300, () -> false);
    }

    /** The seeded product; with its two secrets only when withSecrets (else the server answers). */
    protected static WDProduct product(int id, boolean withSecrets) {
        JsonObject seed;
        try (InputStream in = BackendStub.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement p : seed.getAsJsonArray("products")) {
            JsonObject json = p.getAsJsonObject();
            if (json.get("id").getAsInt() != id) continue;
            json.remove("installed_at");
            json.remove("tcp_device");
            if (!withSecrets) {
                json.remove("challenge_secret");
                json.remove("challenge_secret2");
            }
            WDProduct product = new Gson().fromJson(json, WDProduct.class);
            for (JsonElement t : seed.getAsJsonArray("product_types")) {
                if (t.getAsJsonObject().get("id").getAsInt() == json.get("product_type_id").getAsInt()) {
                    product.setProduct_type(new WDProductType(json.get("product_type_id").getAsInt(),
                            t.getAsJsonObject().get("key").getAsString(), null, null));
                }
            }
            return product;
        }
        throw new AssertionError("product " + id + " not seeded");
    }

    /** The stand-in door of a seeded product, in range. */
    protected static StandInDoor door(int id) {
        WDProduct p = product(id, true);
        StandInDoor door = new StandInDoor(p.getMac(), p.getProduct_type().getKey(), p.getChallenge_secret(), p.getChallenge_secret2());
        door.advertise();
        return door;
    }

    /** connect() as a caller makes it; the unlock's answer (the next connected event), null if none. */
    protected Boolean connect(WDProduct product) {
        return connect(product, 15000);
    }

    protected Boolean connect(WDProduct product, long millis) {
        List<Event<Boolean>> events = values(viewModel.getConnected());
        int before = events.size();
        try {
            viewModel.connect(product);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        run(millis, () -> events.size() > before && events.get(events.size() - 1) != null);
        return events.size() > before ? events.get(events.size() - 1).peekContent() : null;
    }

    /** True once the app has closed its link to the device with this MAC. */
    protected static boolean linkClosed(String mac) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        return run(3000, () -> shadowOf(gatts.get(gatts.size() - 1)).isClosed());
    }

    /** True when a back-end log line from the given place on contains the text. */
    protected static boolean loggedSince(int mark, String text) {
        List<String> log = backend.log();
        return log.subList(mark, log.size()).stream().anyMatch(l -> l.contains(text));
    }

    /** Every value the LiveData takes from now on. */
    protected static <T> List<T> values(LiveData<T> data) {
        List<T> seen = Collections.synchronizedList(new ArrayList<>());
        data.observeForever(seen::add);
        return seen;
    }
}
