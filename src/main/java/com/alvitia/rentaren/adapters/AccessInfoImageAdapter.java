/*
 * ViewPager adapter that shows one page per AssetImage. Each page is a new Fresco SimpleDraweeView
 * that loads the image's name, parsed as a URI, and center-crops it. instantiateItem returns that
 * view itself as the page key, so isViewFromObject compares by identity and destroyItem casts the
 * key back to remove the view. Pages are never recycled.
 */
package com.alvitia.rentaren.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alvitia.rentaren.json_objects.AssetImage;

import java.util.ArrayList;

public class AccessInfoImageAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<AssetImage> images;

    public AccessInfoImageAdapter(Context ctx, ArrayList<AssetImage> p_images) {
        mContext = ctx;
        images = p_images;
    }

    @Override
    public int getCount() {
        // The page count follows the list passed in, which must not be null.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The name field is used as the image location and is logged before it is parsed.
        String path = images.get(position).name;
        Log.i("TAG IMAGES", path);
        Uri image = Uri.parse( path );
        final SimpleDraweeView imagePager = new SimpleDraweeView(mContext);

        imagePager.setImageURI( image );
        // CENTER_CROP fills the whole page and trims whatever overflows the page's aspect ratio.
        imagePager.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        container.addView(imagePager);
        return imagePager;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((SimpleDraweeView) object);
    }
}
