package com.alvitia.rentaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): Robolectric is this phone app's host here. It boots the app as
 * Android would (the Application from the manifest, then the launcher activity from its intent
 * filter), does the host's part (a phone with a secure lock screen), lets the main looper run,
 * follows the activities the app starts, prints the activity it reached and the texts on screen,
 * and saves a PNG of the screen to target/start.png. Run only on request, not as a test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppHostTest {

    /**
     * Boots the app, follows up to 10 activity hops, then prints the screen's texts and saves a
     * PNG of the last screen reached.
     */
    @Test
    public void start() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Both flags are set, so the app sees a secured phone whether it asks about the keyguard
        // or about the device.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) throws if the manifest declares no launcher activity in this package. With
        // several, the first one resolved is used.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        Intent next = launch.setClassName(app, launchers.get(0).activityInfo.name);
        Activity activity = null;
        // Caps the hops at 10, so an app that keeps starting activities still ends. A null next
        // means the last activity started nothing more.
        for (int step = 0; next != null && step < 10; step++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            // Real time given to each activity: 3 s unless -Dstart.seconds is set, e.g. 5 gives
            // 5000 ms.
            run(Long.getLong("start.seconds", 3) * 1000);
            next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are for other apps and cannot be built here, so they are
            // printed and skipped.
            while (next != null && next.getComponent() == null) {
                System.out.println("intent to another app: " + next);
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        // Never null here, because next is set before the loop and step 0 always runs.
        System.out.println("reached: " + activity.getClass().getName());
        View screen = activity.getWindow().getDecorView();
        // A dialog has its own window, which the activity's decor view does not contain.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
            System.out.println("dialog on top");
        }
        for (String text : texts(screen, new ArrayList<>())) System.out.println("  " + text);
        save(screen, new File(System.getProperty("start.png", "target/start.png")));
    }

    /**
     * Lets the main looper and the app's own threads run for the given real time (Robolectric's
     * clocks stand still while the looper is idle).
     */
    private static void run(long millis) throws InterruptedException {
        // 20 ms slices alternate draining the looper with real sleep, so work posted from other
        // threads gets run. For example, 3000 ms gives 150 rounds.
        for (long slept = 0; slept < millis; slept += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<String> texts(View view, List<String> out) {
        // Skips GONE and INVISIBLE subtrees alike, so only texts a user could see are printed.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }

    private static void save(View view, File file) throws Exception {
        // A view that was never laid out has size 0. 720×1280 px is the configured 360×640 dp at
        // xhdpi (2×).
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/ on a fresh checkout.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getPath());
    }
}
