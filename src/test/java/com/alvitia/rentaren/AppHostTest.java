package com.alvitia.rentaren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.alvitia.rentaren.stub.AndroidKeyStoreStandIn;
import com.alvitia.rentaren.stub.BackendStub;
import com.alvitia.rentaren.stub.ThreadSafeLeScanner;
import com.facebook.soloader.SoLoader;
import com.rentaren.common.util.PreferenceHelper;
import com.rentaren.wdnetwork.api.BackendHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.Security;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Robolectric is the app's host here; this does the host's part that the app's own code expects
 * from a phone and its network, before the real Application (from the manifest) is created for
 * each test: the back-end stand-in on this machine, reached through the one host setting, the
 * phone's key store, and a Bluetooth LE scanner that is safe to call from several threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThreadSafeLeScanner.class)
public abstract class AppHostTest {
    protected static BackendStub backend;

    @BeforeClass
    public static void host() throws Exception {
        // The host has no native library folder for the application; SoLoader's test mode loads
        // libraries from the JVM's path instead, as Fresco.initialize needs.
        SoLoader.setInTestMode();
        Security.removeProvider(AndroidKeyStoreStandIn.NAME);
        // As on a phone, the key store's provider comes before Bouncy Castle, whose ciphers would
        // otherwise be tried first on the store's keys.
        int bc = Arrays.asList(Security.getProviders()).indexOf(Security.getProvider("BC"));
        Security.insertProviderAt(new AndroidKeyStoreStandIn(), bc < 0 ? Security.getProviders().length + 1 : bc + 1);
        backend = BackendStub.start(0);
        // Set only after the stub is up, so the URL is the one it really serves. The Application
        // reads it later, when each test creates it.
        System.setProperty(BackendHost.PROPERTY, backend.url());
    }

    @AfterClass
    public static void stopHost() {
        // Cleared before the stub stops, so no later class can find the URL of a stopped back end.
        System.clearProperty(BackendHost.PROPERTY);
        backend.stop();
    }

    /**
     * Stores a live token of the user as a past login left it: the OAuth token, refresh token and
     * expiry where the Retrofit services read them, and the same token where WebApiCall reads it.
     */
    public static BackendStub.TokenPair storeToken(String username) {
        Context context = ApplicationProvider.getApplicationContext();
        // Both lifetimes are one hour: 3600 seconds in the stub and 3_600_000 ms here. The expiry
        // is stored as an absolute time in milliseconds, not as a duration.
        BackendStub.TokenPair token = backend.issueToken(username, 3600);
        PreferenceHelper preferences = new PreferenceHelper(context);
        preferences.setAuthToken(token.accessToken);
        preferences.setRefreshToken(token.refreshToken);
        preferences.setExpiresIn(System.currentTimeMillis() + 3_600_000);
        // commit, not apply, so the write has finished before the app's code reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("oauth2token", token.accessToken).commit();
        return token;
    }

    /** Grants the Bluetooth and location permissions and switches Bluetooth and location on. */
    public static void bluetoothOn() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Lets the app's handlers (main looper, its clock moved with real time) and the Bluetooth
     * threads run together, until done or the time is over.
     */
    protected static boolean run(long millis, BooleanSupplier done) {
        // Each round moves the looper's clock 20 ms and also sleeps 20 ms of real time, so
        // run(1000, …) takes at most 50 rounds. done is checked once more when the time is over.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return done.getAsBoolean();
    }

    protected static boolean runUntil(BooleanSupplier done) {
        // idle() runs only what is due and never moves the looper's clock. Up to 1000 rounds of 20
        // ms give about 20 s of real time, then false without a last check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Makes Ana's access to the Trastero door (access 3) end at the given minute, on that day at that time. */
    protected static void endTrasteroAccessAt(LocalDateTime end) {
        // Seconds are always written as 00. The end day's date and the daily end time come from
        // the same minute.
        backend.setAccessEnd(3, end.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00")),
                end.format(DateTimeFormatter.ofPattern("HH:mm:00")));
    }

    /** The next activity the given one starts, waiting for it as runUntil does; null if none. */
    protected static Intent nextStartedActivity(Activity activity) {
        // One-element array so the lambda, which may only capture effectively final locals, can
        // hand the intent back.
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
