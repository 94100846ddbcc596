/*
 * Stand-in for Google Play services' SMS retriever, a host program this machine lacks: without it
 * the retriever's start fails and Play services' own "won't run without Google Play services"
 * dialog covers the screen. A Robolectric shadow of SmsRetriever.getClient(Activity) hands out a
 * client whose start is accepted, as Play services accepts it, and that does nothing else; the SMS
 * itself reaches the app as Play services delivers it, through deliver(...), which a run calls with
 * the text of the SMS the back end sent. Use with
 * @Config(shadows = SmsRetrieverStandIn.ShadowSmsRetriever.class,
 *         instrumentedPackages = SmsRetrieverStandIn.PACKAGE).
 */
package com.alvitia.rentaren.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class SmsRetrieverStandIn {

    /** The package to list in {@code @Config(instrumentedPackages = ...)} with the shadow. */
    public static final String PACKAGE = "com.google.android.gms.auth.api.phone";

    /** Held by Play services, which alone may send the retrieved SMS. */
    private static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    private SmsRetrieverStandIn() {
    }

    @Implements(className = "com.google.android.gms.auth.api.phone.SmsRetriever")
    public static class ShadowSmsRetriever {
        @Implementation
        protected static SmsRetrieverClient getClient(Activity activity) {
            return new Client(activity.getApplicationContext());
        }
    }

    private static final class Client extends SmsRetrieverClient {
        Client(Context context) {
            super(context);
        }

        @Override
        public Task<Void> startSmsRetriever() {
            // Completes at once and listens for nothing, unlike Play services; an SMS reaches the
            // app only through deliver.
            return Tasks.forResult(null);
        }
    }

    /** Broadcasts a retrieved SMS as Play services does, from its side of the permission. */
    public static void deliver(Application app, String message) {
        shadowOf(app).grantPermissions(SEND_PERMISSION);
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
    }
}
