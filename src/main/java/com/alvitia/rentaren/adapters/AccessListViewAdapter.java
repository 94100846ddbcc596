/*
 * List adapter that renders each Asset as an expandable AccordionCard and caches each built card
 * by row position. A touch listener on each card records whether the last touch fell inside the
 * card's header. The owner's click handler calls onItemClicked, which toggles the card only when
 * that touch was on the header. All cards share one DoorConnectionDialog owned here. The adapter
 * also handles the access-request web API reply and reports the outcome in a toast.
 */
package com.alvitia.rentaren.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.utilities.api.WebApiCallbacks;
import com.alvitia.rentaren.utilities.api.WebApiDefs;
import com.alvitia.rentaren.vo.user.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessListViewAdapter extends BaseAdapter implements WebApiCallbacks {
    private static String TAG = "CustomListViewAdapter";

    private Activity activity;
    private Context context;
    private ArrayList<Asset> assetsList = new ArrayList<>();
    private ArrayList<AccordionCard> accordionList = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean _canRequest = false;
    /**
     * Filter passed to initBody when a card is first built; because cards are cached, a later
     * setFilter only affects rows not yet built.
     */
    private String search = "";
    /**
     * Shared by all rows and overwritten on every touch, so it always describes the most recent
     * touch on any card.
     */
    private boolean headerClicked = false;

    private DoorConnectionDialog connectionDialog;

    public AccessListViewAdapter(Activity activity, ArrayList<Asset> assets, boolean canrequest ) {
        this.activity = activity;
        // With a null activity the constructor stops here, leaving context, inflater and
        // connectionDialog null and assetsList as the empty list from its initializer, so getCount
        // returns 0.
        if( activity == null )

            return;
        this.context = activity.getApplicationContext();
        _canRequest = canrequest;
        this.assetsList = assets;
        this.inflater = LayoutInflater.from(context);
        connectionDialog = new DoorConnectionDialog(activity);
    }

    public void setFilter( String filter ){
        search = filter;
    }

    @Override
    public int getCount() {
        return assetsList.size();
    }

    @Override
    public Object getItem(final int position) {
        // A position past the end yields null, and getView then returns the incoming convertView
        // unchanged.
        if( assetsList.size() > position ) {
            return assetsList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A cached card is returned as is and convertView is ignored, so each row keeps the same
        // card for the adapter's lifetime.
        if( accordionList.size() > position && accordionList.get(position) != null ) {
            return accordionList.get(position);
        }
        // Pull out a row object for the current list view row
        Asset asset = (Asset) getItem(position);
        if( asset != null ){
            convertView = new AccordionCard(activity, asset, connectionDialog)
                    .initHead()
                    .initBody( search );
            // The listener returns false so the event still reaches normal click handling; it only
            // records where the touch landed.
            convertView.setOnTouchListener( (view, event) -> {
                headerClicked = false;
                View headerView = getHeaderView( view );
                if( headerView != null ){
                    Rect touchRect = new Rect();
                    // getDrawingRect gives the header's size with an origin at its own top-left,
                    // while the event coordinates are relative to the card, e.g. a 300x80 header
                    // counts a touch at (50, 40) but not one at (50, 120).
                    headerView.getDrawingRect( touchRect );
                    if( touchRect.contains( (int) event.getX(), (int) event.getY() ) ){
                        headerClicked = true;
                    }
                }
                return false;
            });

            // The list may lay out a later row first (a restored scroll position or a selection
            // jump), so the cache is padded with empty slots up to position.
            while( accordionList.size() <= position )
                accordionList.add( null );
            accordionList.set( position, (AccordionCard) convertView );
        }
        return convertView;
    }

    /**
     * Depth-first search for the first descendant whose id is accordionHeader; the loop stops once
     * one is found, and null comes back when parentView is not a ViewGroup or has no such child.
     */
    private View getHeaderView( View parentView ){
        View headerView = null;
        if( ViewGroup.class.isInstance( parentView ) ){
            ViewGroup group = (ViewGroup) parentView;
            int children = group.getChildCount();
            for( int child=0; child<children && headerView == null; child++ ){
                View current = group.getChildAt( child );
                if( current.getId() == R.id.accordionHeader ){
                    headerView = current;
                } else if( ViewGroup.class.isInstance( current ) ){
                    headerView = getHeaderView( current );
                }
            }
        }
        return headerView;
    }

    public void setProfile( User user ){
        // The null check covers the constructor's early return for a null activity.
        if( connectionDialog != null )
            connectionDialog.setProfile( user );
    }

    /**
     * Touches outside the header, such as on product rows, leave headerClicked false, so the card
     * is not toggled; the card for position must already be in the cache built by getView.
     */
    public void onItemClicked( int position, View view, View listview ){
        if( headerClicked )
            accordionList.get(position).onItemClicked();
    }

    @Override
    public void onWebApiResult(int requestId, JSONObject jsonObject) {
        // Only access-request replies are handled and a null reply is ignored; a status other than
        // "ok" shows error.msg, and if that key is missing the JSONException is logged and no
        // toast appears.
        if (requestId == WebApiDefs.REQ_ACCESS_REQUEST) {
            try {
                if (jsonObject != null) {

                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        Toast.makeText(activity, activity.getString(R.string.accessrequested), Toast.LENGTH_SHORT).show();

                    } else {
                        String errorMsg = jsonObject.getJSONObject("error").getString("msg");
                        Toast.makeText(activity, activity.getString(R.string.accessrequesteddenied) + ": " + errorMsg, Toast.LENGTH_LONG).show();

                    }
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);

            }
        }
    }

    public DoorConnectionDialog getConnectionDialog() {
        return connectionDialog;
    }
}
