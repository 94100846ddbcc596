/*
 * Stand-in for the native part of the dm7 zbar library (libiconv.so and libzbarjni.so, built for
 * Android ABIs only), which can't load on this host. Robolectric shadows that only skip loading
 * those libraries; with the two packages instrumented (see CONFIG_PACKAGES), the decoder's native
 * methods do nothing. Everything else in the library runs as it is: a run hands the scan result to
 * the app through the library's ZBarScannerView.ResultHandler, as the decoder would after reading
 * a code from the camera.
 */
package com.alvitia.rentaren.stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class ZBarDecoderStandIn {

    /** The packages to list in {@code @Config(instrumentedPackages = ...)} with these shadows. */
    public static final String ZBAR_VIEW_PACKAGE = "me.dm7.barcodescanner.zbar";
    public static final String ZBAR_DECODER_PACKAGE = "net.sourceforge.zbar";

    private ZBarDecoderStandIn() {
    }

    /** ZBarScannerView loads libiconv.so when its class initializes. */
    @Implements(className = "me.dm7.barcodescanner.zbar.ZBarScannerView")
    public static class ShadowZBarScannerView extends org.robolectric.shadows.ShadowViewGroup {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /** ImageScanner loads libzbarjni.so and initializes it when its class initializes. */
    @Implements(className = "net.sourceforge.zbar.ImageScanner")
    public static class ShadowImageScanner {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }
}
