package com.alvitia.rentaren;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric is the app's host here; this does the host's part that the app's own code expects
 * from a phone, before the real Application (from the manifest) is created for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHostTest {

    @BeforeClass
    public static void host() {
        // The host has no native library folder for the application; SoLoader's test mode loads
        // libraries from the JVM's path instead, as Fresco.initialize needs.
        SoLoader.setInTestMode();
    }
}
