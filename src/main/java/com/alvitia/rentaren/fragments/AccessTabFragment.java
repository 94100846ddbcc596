/*
 * Shows the user's accesses as a list inside a tab. The base class's updateAssets fetches or
 * replays the accesses reply, onWebApiResult stores it in the static JSONresponse, and showList
 * filters its assets by the search text and hands them to setAssetInfo, which builds the adapter.
 * When no reply is at hand, showList falls back to the offline accesses loaded by the base class.
 * A countdown set from the closest access reloads the list when it ends, and refreshList forces
 * the same reload at once. The root view, list view and timer are static, so every instance of the
 * fragment shares them.
 */
package com.alvitia.rentaren.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.adapters.AccessListViewAdapter;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.AssetAccesses_api;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.utilities.api.WebApiCallbacks;
import com.alvitia.rentaren.utilities.api.WebApiDefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccessTabFragment class. Fragment content into tab layout
 * View with access information, connect and request open door
 *
 */
public class AccessTabFragment extends BaseTabFragment implements WebApiCallbacks {
	/**
	 * Set true on attach and false on detach; being static, it reflects whichever instance was
	 * attached or detached last.
	 */
	public static Boolean isVisible = false;

	private WebApiCall webApiCall;
	private boolean acuda_search_done = false;
	private boolean isAcuda = false;

	static String TAG="AccessTabFragment";
	static View rootView;
	static ListView accessList;
	static CountDownTimer myTimer;

	static Vector<String> MACList;
	static Vector<String> assetIdList;
	static Vector<String> productIdList;
	private ArrayList<Asset> assetsList = new ArrayList<>();
	/**
	 * Passed to every adapter that setAssetInfo builds; being static, a value set through
	 * canRequest on any instance applies to all of them.
	 */
	private static boolean _canRequest = false;

	/**
	 * The latest accesses reply. It is reset to an empty object at the start of every
	 * onWebApiResult, and showList treats an empty object as having no reply.
	 */
	static JSONObject JSONresponse = new JSONObject();

	
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);

		this.webApiCall = new WebApiCall(activity, this);

		// Runs after the base onCreate, which sets the activity that updateAssets needs.
		updateAssets(search);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		isVisible = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setSearch(String search) {
		this.search = search;
	}

	/**
	 * If we are in the fragment that can connect change this value to <code>true</code>
	 * @param show <code>boolean</code>
	 */
	public void canRequest(boolean show){
		_canRequest = show;
	}

	/**
	 * Actual root view
	 * @param inflater inflater
	 * @param container container
	 * @param savedInstanceState saved instance
	 * @return actual view
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Kept in a static field so that clearAdapter, which is itself static, can find the list
		// view.
		rootView = inflater.inflate(R.layout.access_fragment, container,false);

		return rootView;
	}
	
	public void setAssetInfo(ArrayList<Asset> allAssets) {
		if (rootView != null) {
			accessList = rootView.findViewById(R.id.accessListView);

			// The adapter gets its own copy: showList clears and refills assetsList, and a list the
			// adapter shows must not change under it.
			AccessListViewAdapter adapter = new AccessListViewAdapter(getActivity(), new ArrayList<>(allAssets), _canRequest);
			if (userProfile != null) {
				adapter.setProfile(userProfile);
			}
			// search is the text last passed to showList or updateAssets; an empty value leaves
			// the list unfiltered.
			if(!search.isEmpty()) {
				adapter.setFilter(search);
			}
			// The adapter owns the door connection dialog; storing it here lets
			// updateConnectedAlarm in the base class reach the open dialog.
			connectedDoor = adapter.getConnectionDialog();
			accessList.setAdapter(adapter);

			accessList.setOnItemClickListener((arg0, arg1, position, arg3) -> {
                    adapter.onItemClicked(position,arg1,arg0);
            });
		}
	}
	
	/**
	 * Removes the adapter so the list shows nothing, and drops the MAC, asset and product lists;
	 * rootView is read without a null check, so onCreateView must have run first.
	 */
	public static void clearAdapter() {
		MACList = null;
		assetIdList = null;
		productIdList = null;
		accessList = rootView.findViewById(R.id.accessListView);
		accessList.setAdapter(null);
	}


	public void set_acuda_search_done(boolean val){
		acuda_search_done = val;
	}

	public void set_isAcuda(boolean val){
		isAcuda = val;
	}
	
	
	/**
	 * Show access list
	 */
	public void showList(String search) {
		assetsList.clear();
		AssetAccesses_api assetApi = new AssetAccesses_api(JSONresponse);
		this.search = search;
		Boolean gotResults = false;

		// Offline data is used only when no accesses request is pending and the stored reply is
		// empty and not ok. For example, when offline, updateAssets delivers a null result,
		// onWebApiResult leaves JSONresponse as {}, and the offline list is shown.
		if(!accessRequest && (JSONresponse==null || JSONresponse.toString().equals("{}")) && !assetApi.isOk()) {
			assetApi = offlineAssetsApi;
		}

		SharedPreferences sharedPreferences = null;
		try {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		} catch(NullPointerException ignore) {}
		// The allAccess preference decides whether history entries are also listed; when there is
		// no activity, the preference lookup is skipped and history stays hidden.
		Boolean showAllAccesses = sharedPreferences != null && sharedPreferences.getBoolean("allAccess", false);
		if(assetApi != null && assetApi.isOk()) {
			if (!assetApi.assets.isEmpty()) {
				Date currentDateTime = Calendar.getInstance().getTime();
				// Starts at the current time and is moved by each matching asset's
				// getClosestAccess, so it ends up as the moment the refresh timer counts down to.
				Date closestAccess = Calendar.getInstance().getTime();

				for (Asset asset : assetApi.assets) {
					if (asset.isFound(search)) {
						closestAccess = asset.getClosestAccess(currentDateTime, closestAccess);
						gotResults = true;
						assetsList.add(asset);
					}
				}

				startRefreshTimerIfNecessary(currentDateTime, closestAccess);
			}

			if (showAllAccesses && !assetApi.history.isEmpty()) {
				for (Asset asset : assetApi.history) {
					if (asset.isFound(search)) {
						gotResults = true;
						assetsList.add(asset);
					}
				}
			}

			if (!gotResults) {
				// When an Acuda search finds nothing, the server is asked once for accesses, with
				// the search text sent as the email; acuda_search_done blocks a repeat, so a later
				// empty result with text shows a toast instead.
				if (isAcuda && !acuda_search_done) {
					String device_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
					String allowed_history = (showAllAccesses) ? "true" : "false";
					String acuda_id = "false";
					String acuda_email = this.search;

					String[] params = new String[]{device_id, allowed_history, acuda_id, acuda_email};
					webApiCall.apiCall(WebApiDefs.GET_ACCESSES_REQUEST, params);
					acuda_search_done = true;
				} else if (isAcuda && !this.search.isEmpty()) {
					Toast.makeText(this.getContext(), R.string.accesses_no_results, Toast.LENGTH_SHORT).show();
				}
			}

			// An empty result removes the old adapter rather than leaving the previous rows on
			// screen.
			if(!assetsList.isEmpty())
				setAssetInfo(assetsList);
			else
				clearAdapter();
		}
	}

	private void startRefreshTimerIfNecessary(Date currentDateTime, Date closestAccess) {
		// For example, a closest access 30 s away gives 30000 ms, which becomes 31000 ms after the
		// extra second; a zero or negative gap starts no timer.
		long millisecondsToClosestAccess = closestAccess.getTime() - currentDateTime.getTime();
		if (millisecondsToClosestAccess > 0) {
			// One extra second on top of the time to the closest access
			millisecondsToClosestAccess += 1000;

			Log.i(TAG, "STARTING TIMER");
			// A timer left by an earlier list is replaced, so only one reloads the list.
			if(myTimer != null) {
				myTimer.cancel();
			}
			myTimer = new CountDownTimer(millisecondsToClosestAccess, 1000) {

				public void onTick(long millisUntilFinished) {
					long seconds = millisUntilFinished / 1000;
					// Logs only the last minute: 59999 ms left is 59 s and is logged, while 60000
					// ms is 60 s and is not.
					if(seconds < 60) {
						Log.i(TAG,"COUNTDOWN: "+ seconds);
					}
				}

				public void onFinish() {
					// The reload touches the list view, so it is posted to the activity's UI
					// thread.
					activity.runOnUiThread(() -> {
						Log.i(TAG,"RELOADING LIST");

						if(MACList != null && assetIdList != null && productIdList != null && accessList != null) {
							clearAdapter();
						}
						updateAssets(search);

						myTimer = null;
					});
				}
			}.start();
		}
	}
	
	public void onDetach() {
		super.onDetach();
		isVisible = false;
		// Stops a pending reload so that it cannot run after the fragment has left its activity.
		if(myTimer != null) {
			Log.i(TAG,"TIMER CANCELLED!");
			myTimer.cancel();
			myTimer = null;
		}
	}
	
	public void refreshList() {
		// The cached reply is dropped first, when a notification was stored, so that updateAssets
		// asks the server instead of replaying the cache.
		resetAccessesResponse();
		activity.runOnUiThread(() -> {
				Log.i(TAG,"RELOADING LIST");

				if(MACList != null && assetIdList != null && productIdList != null && accessList != null) {
					clearAdapter();
				}
				// The running countdown is stopped; the reloaded list starts a new one if needed.
				if(myTimer != null) {
					myTimer.cancel();
				}
				updateAssets(search);

				myTimer = null;
		});
	}
	
	/**
	 * Check all accesses for the user
	 * @param ja Object holding the array of all accesses
	 * @return Array with [connection result,date access,access_state=[authorized request denied]]
	 */
	private String[][] checkaccess(JSONObject ja){
		// Builds one row per access as [connected flag, text, state]. For example, an authorized
		// access that started an hour ago and ends tomorrow gives ["true", withaccess + end,
		// authorized], and one that starts later gives ["false", nextaccess + start, authorized].
		// An authorized access whose end has passed gets only its state. A JSON error returns
		// null, or returns the rows filled so far.
		String[][] result=null;
		
		try {
			JSONArray arr=ja.getJSONArray("accesses");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			result=new String[arr.length()][3];
			for(int i=0;i<arr.length();i++){
				JSONObject access=arr.getJSONObject(i);
				// Now is formatted and parsed back so that it drops milliseconds like the stored
				// dates do; this makes a start exactly equal to now reach the withoutaccess
				// branch.
				String time=simpleDateFormat.format(Calendar.getInstance().getTime());
				String start=access.getString("start");
				String end=access.getString("end");
				String accessState=access.getJSONObject("access_state").getString("key");
				// The server sends the text null for a missing date; such accesses get a fixed
				// text chosen from their state alone.
				if(!start.equals("null") && !end.equals("null")) {
					try {
						Date now=simpleDateFormat.parse(time);
						Date startDate=simpleDateFormat.parse(start);
						Date endDate=simpleDateFormat.parse(end);
						if(accessState.equals(FragmentDefs.authorized_state)){
							result[i][2]= FragmentDefs.authorized_state;
							if(startDate.before(now)){
								if(now.before(endDate)){
									result[i][0]="true";
									result[i][1]=getString(R.string.withaccess)+" "+end;
								}
							}else if(startDate.after(now)){
								result[i][0]="false";
								result[i][1]=getString(R.string.nextaccess)+" "+start;
							}else{
								result[i][0]="false";
								result[i][1]=getString(R.string.withoutaccess);
							}
						}else if(accessState.equals(FragmentDefs.requested_state)){
							result[i][0]="false";
							result[i][1]=getString(R.string.requestedaccess)+" "+start;
							result[i][2]= FragmentDefs.requested_state;
						}else if(accessState.equals(FragmentDefs.denied_state)){
							result[i][0]="false";
							result[i][1]=getString(R.string.deniedaccess)+" "+start;
							result[i][2]= FragmentDefs.denied_state;
						}else{
							result[i][0]="false";
							result[i][1]=getString(R.string.withoutaccess)+" "+start;
							result[i][2]= FragmentDefs.denied_state;
						}
					} catch (Exception e) {
						Log.i("ConnectionMainActivity","Parse date error");
					}
				}else{
					if(accessState.equals(FragmentDefs.requested_state)){
						result[i][0]="false";
						result[i][1]=getString(R.string.requestedaccessnull);
						result[i][2]= FragmentDefs.requested_state;
					}else{
						result[i][0]="false";
						result[i][1]=getString(R.string.deniedaccessnull);
						result[i][2]= FragmentDefs.denied_state;
					}
				}
			}
		} catch (JSONException e) {}

		return result;
	}

	public void onWebApiResult(int code, JSONObject resultJSON) {

		// Reset first, so that a failed or unrelated reply leaves showList with an empty reply
		// and, when offline, with the offline list.
		JSONresponse = new JSONObject();
		if (code == WebApiDefs.GET_ACCESSES_REQUEST && resultJSON != null) {
			assetsList.clear();
			accessRequest = false;
			JSONresponse = resultJSON;
		}

		else{
			Log.i(TAG,"Bad request");
		}

		// An accesses reply clears assetsList above, so it always redraws the list; for other
		// codes, the list is redrawn only when it is empty.
		if(assetsList.isEmpty()) {
			showList(search);
		}



		// The base class then caches the accesses reply when no search text is set.
		super.onWebApiResult(code, resultJSON);
	}
}
