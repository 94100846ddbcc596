/*
 * Robolectric tests of the phone confirmation. The phone screen (Login) shows the seeded phone,
 * and its send button opens CheckPhoneNumber while the backend logs an SMS code. The code screen
 * takes the code from an SMS delivered through the shadowed SmsRetriever, or from a typed one, and
 * answers with a dialog. Its waiting dialog counts down in seconds. Each code-screen test first
 * goes through openPhoneScreen, which stores a token and follows the app's start, and then through
 * openCodeScreen. State is read back through the backend log, the latest dialog and the stored
 * preferences.
 */
package com.alvitia.rentaren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.stub.SmsRetrieverStandIn;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Confirming the phone: the phone screen asks for an SMS code, the code screen checks it. */
@Config(shadows = SmsRetrieverStandIn.ShadowSmsRetriever.class, instrumentedPackages = SmsRetrieverStandIn.PACKAGE)
public class CheckPhoneNumberTest extends LoginHostTest {

    @Test
    public void phoneScreenShowsTheNumberAndHasTheCodeSent() {
        Login login = openPhoneScreen();
        assertEquals("+34 600111222", ((TextView) login.findViewById(R.id.phoneTV)).getText().toString());
        // Keeps the log length so that only the lines the click adds are searched below.
        int logged = backend.log().size();

        login.findViewById(R.id.sendSmsBtn).performClick();

        Intent next = nextStartedActivity(login);
        assertEquals(CheckPhoneNumber.class.getName(), next.getComponent().getClassName());
        // Searches just the new log lines for an SMS code line that names the seeded phone.
        assertTrue(backend.log().subList(logged, backend.log().size()).stream()
                .anyMatch(line -> line.startsWith("SMS code for " + PHONE + ": ")));
    }

    @Test
    public void retrievedSmsFillsTheCodeAndTheRightCodeOpensTheProfile() {
        Login login = openPhoneScreen();
        CheckPhoneNumber check = openCodeScreen(login);

        // Delivers the text of the latest logged SMS, cut out by lastSmsText, as if the phone had
        // received it.
        SmsRetrieverStandIn.deliver((Application) context, lastSmsText());

        // runUntil polls until the dialog on top shows the success message, so the code field is
        // checked only after the retrieved SMS has been handled.
        assertTrue(runUntil(() -> check.getString(R.string.check_ok_msg).equals(dialogMessage())));
        assertEquals(backend.lastSmsCode(PHONE), ((EditText) check.findViewById(R.id.smscodeET)).getText().toString());
        clickOk();

        // The first-entry flag is set only on a right code; the wrong-code test checks that it
        // stays false.
        assertTrue(new WatchmanPreferenceHelper(context).getFirstEntryDone());
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(ProfileInfo.class.getName(), next.getComponent().getClassName());
        assertEquals(check.getString(R.string.profile_toolbar), next.getStringExtra("title"));
        // Both the code screen and the phone screen finish, so going back from the profile does
        // not return to the check.
        assertTrue(check.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongTypedCodeShowsTheCheckErrorAndLeaves() {
        // Closes the waiting dialog through its neutral button before the code is typed by hand.
        CheckPhoneNumber check = openCodeScreen(openPhoneScreen());
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_NEUTRAL).performClick();

        // Types a code that cannot match: if the real code is 000000 the test types 111111,
        // otherwise it types 000000.
        String code = backend.lastSmsCode(PHONE);
        ((EditText) check.findViewById(R.id.smscodeET)).setText(code.equals("000000") ? "111111" : "000000");
        check.findViewById(R.id.smsConfirmButton).performClick();

        assertTrue(runUntil(() -> check.getString(R.string.check_error_msg).equals(dialogMessage())));
        clickOk();
        assertTrue(check.isFinishing());
        assertFalse(new WatchmanPreferenceHelper(context).getFirstEntryDone());
        // A wrong code starts no screen; the code screen only closes once the error dialog is
        // answered.
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void everyVisitCountsDownFromThirtySecondsToTheSmsError() {
        Login login = openPhoneScreen();
        CheckPhoneNumber check = openCodeScreen(login);
        // Keeps the first waiting dialog so the test can check that it is gone once the SMS error
        // shows.
        Dialog waiting = ShadowDialog.getLatestDialog();

        // Runs for up to 40 000, past the thirty-second count, until the top dialog shows the SMS
        // error message.
        assertTrue(run(40_000, () -> check.getString(R.string.errorsmsmsg).equals(dialogMessage())));
        assertFalse(waiting.isShowing());

        // A new SMS asked for: the count starts again.
        CheckPhoneNumber again = openCodeScreen(login);
        // The condition is never true, so this only lets about one unit of 1 000 pass on the new
        // screen.
        run(1_000, () -> false);
        String counting = shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // Accepts 20 to 30 followed by the seconds word and a closing parenthesis, so a count that
        // started again shows, for example, 29. A count that went on from the first visit could
        // not match.
        assertTrue(counting, counting.matches(".* (2\\d|30) " + again.getString(R.string.seconds) + "\\)"));
    }

    @Test
    public void aScreenMadeAgainWhileCountingCountsItsOwnSecondsOnly() {
        Login login = openPhoneScreen();
        login.findViewById(R.id.sendSmsBtn).performClick();
        // Keeps the ActivityController so the same screen can be recreated below.
        ActivityController<CheckPhoneNumber> screen = Robolectric.buildActivity(CheckPhoneNumber.class, nextStartedActivity(login)).setup();
        run(2_000, () -> false);

        // The phone is turned: the screen is made again and counts from 30.
        long start = System.nanoTime();
        // Recreating while the count is running is how the test turns the phone.
        screen.recreate();
        run(5_000, () -> false);
        // Measures the real time that passed since just before the recreate, in seconds.
        double seconds = (System.nanoTime() - start) / 1e9;

        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        Matcher left = Pattern.compile("(\\d+) " + screen.get().getString(R.string.seconds) + "\\)$")
                .matcher(shadowOf(waiting).getMessage());
        assertTrue(left.find());
        // The count left must be at least 28 minus the time passed. After 5.4 seconds that bound
        // is 22.6, so 23 passes. The two seconds spent before the recreate would push a
        // carried-over count below the bound.
        assertTrue(left.group(), Integer.parseInt(left.group(1)) >= 28 - seconds);
        // The negative button cancels the wait, and the screen then finishes once the main looper
        // has run.
        waiting.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }

    /** The phone screen the start opens for a logged-in user whose phone this device never confirmed. */
    private Login openPhoneScreen() {
        // A stored token makes the start skip the login screen.
        storeToken();
        return follow(launch(), Login.class);
    }

    /**
     * Presses send on the phone screen and opens the code screen that the click started.
     */
    private static CheckPhoneNumber openCodeScreen(Login login) {
        login.findViewById(R.id.sendSmsBtn).performClick();
        return follow(login, CheckPhoneNumber.class);
    }

    /** The result dialogs' only button. */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so that what the click posts has happened before the test checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last SMS the stand-in sent to the seeded phone, as its log shows it. */
    private static String lastSmsText() {
        List<String> log = backend.log();
        // Walks the log from its end, so the latest SMS for the seeded phone wins.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS code for " + PHONE)) {
                // Returns what follows the text marker on that line.
                return log.get(i).substring(log.get(i).indexOf("| text: ") + "| text: ".length());
            }
        }
        // Returns null when no SMS was logged for the seeded phone.
        return null;
    }
}
