/*
 * Routes each incoming data message by its "group" field: "disarm" updates an asset alarm on a
 * running MapAccess, "notification" goes straight to the system tray, and any other group is
 * wrapped as JSON and appended to a notification list kept as one string in the default
 * SharedPreferences. That list is read by getNotifications, rewritten whole by addNotification and
 * removeNotification, and counted by getCountNotifications. Which Context and UI each call uses
 * depends on static MapAccess state (its activity, application context and isAppRunning), so it
 * can change between calls. Tray entries open LaunchActivity and may carry an image fetched from a
 * URL.
 */
package com.alvitia.rentaren.utilities;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.login.LoginActivity;
import com.alvitia.rentaren.ui.launch.LaunchActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Receives FCM messages, stores them as app notifications and shows them in the system notification panel.
// Also handles Firebase token updates.
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "FCM Service";
	/**
	 * Key under which the whole notification list is saved and read as one JSON string.
	 */
	public static String KEY_NOTIFICATIONS = "NOTIFICATIONS";

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);

		// While MapAccess is running, the token goes straight to it. Otherwise it is kept under
		// "token_firebase" in the default preferences (of this service when neither activity
		// exists) until MapAccess runs.
		if (MapAccess.isAppRunning) {
			// If MapAccess is running...
			MapAccess.updateFirebaseToken(s);
		} else {
			// Store the token in the preferences.
			Activity parentActivity = MapAccess.getMapAccessActivity();

			if (parentActivity == null)
				parentActivity = LoginActivity.Companion.getLoginActivity();

			SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity != null ? parentActivity : this);
			mPreferences.edit().putString("token_firebase", s).apply();
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// getData holds only the data payload; a message without a "group" key is logged and
		// otherwise dropped, because the switch runs only for a non-null group.
		Map<String, String> notificationMessage = remoteMessage.getData();
		Log.d(TAG, "From: " + remoteMessage.getFrom());
		Log.d(TAG, "Notification Message data: " + notificationMessage.toString());

		String assetString = null, messageString = null, typeString = null,
				titleString = null, groupString = null, imageUrl = null;

		// We'll need this later on.
		Activity mainActivity = MapAccess.getMapAccessActivity();

		titleString = notificationMessage.get("title");
		typeString = notificationMessage.get("type");
		assetString = notificationMessage.get("asset");

		groupString = notificationMessage.get("group");
		messageString = notificationMessage.get("message");
		imageUrl = notificationMessage.get("image-url");
		if (groupString != null) {
			switch (groupString) {
				case "disarm":
					// The alarm update needs the live activity, so a disarm message is ignored
					// when MapAccess is not running; "asset" and "alarm" must be integer strings,
					// or parseInt throws NumberFormatException.
					if (mainActivity != null && mainActivity instanceof MapAccess && MapAccess.isAppRunning) {
						((MapAccess) mainActivity).updateAssetAlarm(Integer.parseInt(notificationMessage.get("asset")), Integer.parseInt(notificationMessage.get("alarm")));
					}
					break;
				case "notification":
					// This group is never stored in the list; it only posts to the tray.
					if (imageUrl == null)
						imageUrl = "";
					addNotificationToPanel(titleString, messageString, imageUrl, mainActivity);
					break;
				default:
					// Builds {"type","asset","group"}; a missing asset becomes {}, while an asset
					// string that is not a JSON object throws, is logged, and leaves "group"
					// unset.
					JSONObject notificationData = new JSONObject();
					try {
						notificationData.put("type", typeString);
						if (assetString == null)
							notificationData.put("asset", new JSONObject());
						else
							notificationData.put("asset", new JSONObject(assetString));
						notificationData.put("group", groupString);
					} catch (JSONException ex) {
						Log.i(TAG, "JSONException error: " + ex.getMessage());
					}

					// The whole JSON object is stored as the notification body; message and
					// imageUrl only reach the tray.
					addNotification(titleString, notificationData.toString(), messageString, imageUrl);
					break;
			}
		}
	}

	/**
	 * This form gives the tray an empty message and no image when MapAccess is not running.
	 */
	public void addNotification(String title, String notification) {
		addNotification(title, notification, "", "");
	}

	public void addNotification(String title, String notification, String message, String imageUrl) {
		Activity mainActivity = MapAccess.getMapAccessActivity();
		SharedPreferences sp = mainActivity != null ?
				PreferenceManager.getDefaultSharedPreferences(mainActivity) :
				PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String oldNotifications = getNotifications();
		String date = "";
		int numNotif = 0;
		// Dates are stamped to the minute in local time, as day/month/year hours:minutes.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Date currentTime = Calendar.getInstance().getTime();
		date = formatter.format(currentTime);

		JSONObject newNotifications = new JSONObject();

		// Stored structure: {"notifications": [ {"title": ..., "json": {notification json}} ]}
		if (!oldNotifications.equals("null") && !oldNotifications.equals("{}")) {
			try {
				// notification must itself be a JSON object string; the date goes into it, not
				// into the outer entry.
				JSONArray notificationsArray = (new JSONObject(oldNotifications)).getJSONArray("notifications");

				JSONObject newNot = new JSONObject();
				newNot.put("title", title);
				JSONObject jsonNot = new JSONObject(notification);
				jsonNot.put("date", date);
				newNot.put("json", jsonNot);
				notificationsArray.put(newNot);

				// numNotif is the length after appending, e.g. three stored entries give 4.
				numNotif = notificationsArray.length();
				newNotifications.put("notifications", notificationsArray);
				Log.i(TAG, "new notifications = " + newNotifications.toString());
			} catch (JSONException ex) {
			}
		} else {
			Log.i(TAG, "null old");
			try {
				JSONArray newArray = new JSONArray();

				JSONObject newNot = new JSONObject();
				newNot.put("title", title);
				JSONObject jsonNot = new JSONObject(notification);
				jsonNot.put("date", date);
				newNot.put("json", jsonNot);
				newArray.put(newNot);

				numNotif = newArray.length();
				newNotifications.put("notifications", newArray);
				Log.i(TAG, "newNotifications = " + newNotifications.toString());
			} catch (JSONException ex) {
				Log.i(TAG, "JSONException = " + ex.toString());
			}
		}
		// If any step above threw, newNotifications is still empty and "{}" is saved, replacing
		// the previous list.
		sp.edit().putString(KEY_NOTIFICATIONS, newNotifications.toString()).apply();
		// With MapAccess running, only the badge count changes and no tray notification is posted;
		// otherwise the entry also goes to the tray.
		if (mainActivity != null && MapAccess.isAppRunning) {
			((MapAccess) mainActivity).updateHotCount(numNotif);
		} else {
			addNotificationToPanel(title, message, imageUrl, mainActivity);
		}
	}

	public void removeNotification(int index) {
		Activity mainActivity = MapAccess.getMapAccessActivity();
		// Relies on the MapAccess activity: it supplies the preferences here and is cast to
		// MapAccess below, with no fallback Context.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		String oldNotifications = getNotifications();
		JSONObject newNotifications = new JSONObject();
		int numNotif = 0;

		// A stored "{}" passes this check, getJSONArray then throws, and "{}" is saved again with
		// a count of 0.
		if (!oldNotifications.equals("null")) {
			try {
				JSONArray notificationsArray = (new JSONObject(oldNotifications)).getJSONArray("notifications");

				// Android's JSONArray.remove returns null for an index outside the list and leaves
				// it unchanged.
				notificationsArray.remove(index);

				numNotif = notificationsArray.length();
				newNotifications.put("notifications", notificationsArray);
				Log.i(TAG, "new notifications = " + newNotifications.toString());
			} catch (JSONException ex) {
			}

			sp.edit().putString(KEY_NOTIFICATIONS, newNotifications.toString()).apply();
			((MapAccess) mainActivity).updateHotCount(numNotif);
			((MapAccess) mainActivity).updatePopUp();
		}
	}

	public String getNotifications() {
		Context appContext = MapAccess.getContextOfApplication();
		SharedPreferences sp = appContext != null ?
				PreferenceManager.getDefaultSharedPreferences(appContext) :
				PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Returns the string "null", not a null reference, when nothing is stored.
		return sp.getString(KEY_NOTIFICATIONS, "null");
	}

	public int getCountNotifications() {
		int result = 0;
		String notifications = getNotifications();
		// getNotifications never yields null, so the catch does the real work: "null" or "{}" fail
		// and give 0; a successful parse returns before the log.
		if (notifications != null) {
			try {
				return (new JSONObject(notifications)).getJSONArray("notifications").length();
			} catch (JSONException ex) { }
		}
		Log.i(TAG, "num notif = " + Integer.toString(result));
		return result;
	}

	/**
	 * Downloads on the calling thread; any failure, including a malformed URL, returns null, as
	 * does data that BitmapFactory cannot decode.
	 */
	public Bitmap getBitmapfromUrl(String imageUrl)
	{
		try
		{
			URL url= new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			// The stream is closed by try-with-resources before the finally block disconnects.
			try (InputStream input = connection.getInputStream()) {
				return BitmapFactory.decodeStream(input);
			} finally {
				connection.disconnect();
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private void addNotificationToPanel(String title, String message, String imageUrl, Activity mainActivity) {
		if (mainActivity != null) {
			SharedPreferences.Editor spEdit = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
			// "lastOfflineCheck" is cleared only when MapAccess exists, since its preferences are
			// the ones edited.
			spEdit.remove("lastOfflineCheck");
			spEdit.apply();
		}

		PendingIntent backToAppIntent = null;
		try {
			Intent i = new Intent(this, LaunchActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE supplies the mutability
			// flag that newer Android releases require.
			backToAppIntent = PendingIntent.getActivity(this, 0 /* Request code */, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		} catch (NullPointerException ex) { }

		Bitmap bitmap = null;

		// The "notification" group replaces a missing image-url with "", the stored-message path
		// passes it on as null.
		if (imageUrl != null && !imageUrl.isEmpty())
			bitmap = getBitmapfromUrl(imageUrl);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Android O and later need a channel; creating an existing channel id again leaves it
			// in place, so doing it per message is harmless.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID= "Watchman-access";
				NotificationChannel channel= new NotificationChannel(CHANNEL_ID,
						"Watchman access notifications",
						NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(channel);

				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
				notificationBuilder.setChannelId(CHANNEL_ID);

				if (bitmap != null)
					notificationBuilder.setLargeIcon(bitmap);
				if (backToAppIntent != null)
					notificationBuilder.setContentIntent(backToAppIntent);

				notificationBuilder.setSmallIcon(R.drawable.bar_icon)
						.setColor(getResources().getColor(R.color.colorAccent))
						.setContentTitle(title)
						.setContentText(message)
						.setAutoCancel(true)
						.setSound(defaultSoundUri);

				// A random id from 0 to 59999 keeps tray entries from replacing one another,
				// though two can match by chance.
				notificationManager.notify(new Random().nextInt(60000), notificationBuilder.build());
			} else {
				// Builds the same content as above, only without a channel.
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

				if (bitmap != null)
					notificationBuilder.setLargeIcon(bitmap);
				if (backToAppIntent != null)
					notificationBuilder.setContentIntent(backToAppIntent);

				notificationBuilder.setSmallIcon(R.drawable.bar_icon)
						.setColor(getResources().getColor(R.color.colorAccent))
						.setContentTitle(title)
						.setContentText(message)
						.setAutoCancel(true)
						.setSound(defaultSoundUri);

				notificationManager.notify(new Random().nextInt(60000), notificationBuilder.build());
			}
		}
	}
}
