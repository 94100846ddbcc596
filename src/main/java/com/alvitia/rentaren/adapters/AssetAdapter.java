/*
 * List adapter that shows ClusterMarkerItems as rows holding a title, a date text and an icon.
 * Each getView inflates a fresh row rather than reusing convertView, and loads the Khand-Bold font
 * from assets every time. getItem and getItemId both return the position itself instead of the
 * item.
 */
package com.alvitia.rentaren.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.utilities.ClusterMarkerItem;

import java.util.List;

public class AssetAdapter extends BaseAdapter {
    private Activity activity;
    private List<ClusterMarkerItem> data;

    public AssetAdapter(Activity activity, List<ClusterMarkerItem> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * The previous list is cleared in place before the reference is swapped, so any other holder
     * of that list sees it emptied; the new list must not be null, since the next update clears
     * it.
     */
    public void updateValues(List<ClusterMarkerItem> data){
        this.data.clear();
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.custom_place_cell_layout, null, true);
        TextView address = view.findViewById(R.id.address);
        address.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Khand-Bold.ttf"));
        TextView access = view.findViewById(R.id.access);
        ImageView home_icon = view.findViewById(R.id.home_icon);

        // The item's date string goes into the view named access.
        String date = data.get(position).getDate();
        address.setText(data.get(position).getTitle());
        access.setText(date);
        home_icon.setImageDrawable(data.get(position).getIconResource());

        return view;
    }
}
