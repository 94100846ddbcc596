/*
 * Holds one rentable asset parsed from JSON, with its products, accesses, alarms and images, and
 * turns that data into search matches, titles, address text and map markers. getListMsg scans the
 * accesses, either for all products or for one, and stores a status message, list background,
 * marker color and the hasAccess and hasFutureAccess flags. It then calls initMapMarker to tint
 * the asset-type icon with that color. The background, flag and marker getters only reflect the
 * last such scan, so getListMsg must run first; until then getMapMarker returns the untinted icon.
 * initMarkerItems adds one hidden map marker per counted product.
 */
package com.alvitia.rentaren.json_objects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.utilities.ClusterMarkerItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Asset extends InfoChecker {
    public int id = 0;
    public String name;
    public String nif;
    public float lat = 0;
    public float lng = 0;
    /**
     * Sets how many markers initMarkerItems creates; it is read on its own, separate from
     * products.size().
     */
    public int productsCount = 0;
    public Address address;
    public AssetType asset_type;
    public String block;
    public String stair;
    public int floor;
    public String door;
    public Translation description;
    public Promotion promotion;

    public ArrayList<Alarm> alarms = new ArrayList<>();
    public ArrayList<Product> products = new ArrayList<>();
    public ArrayList<AssetImage> images = new ArrayList<>();
    public ArrayList<Access> accesses = new ArrayList<>();

    /**
     * These private fields are state that getListMsg writes and the getters below only read back.
     */
    private boolean hasAccess = false;
    /**
     * A non-empty listMsg lets getListMsg(context) skip the rescan; a call with a product position
     * always rescans.
     */
    private String listMsg = "";
    private int listBackground = 0;
    /**
     * 0 means the icon is not yet resolved; getMapMarkerIcon fills it on first use.
     */
    private int mapMarkerIcon = 0;
    private boolean hasFutureAccess = false;
    /**
     * Holds a color resource id, not a color value; getMapMarkerColor resolves it.
     */
    private int mapMarkerColor = 0;
    /**
     * Stays null until initMapMarker succeeds; until then the getters fall back to the plain
     * resource icon.
     */
    private BitmapDescriptor mapMarker = null;
    private Drawable mapMarkerDrawable = null;
    /**
     * The product that the last getListMsg scan was limited to, or null for all products.
     */
    private Product listProduct = null;
    /**
     * Filled only by initMarkerItems and never cleared, so each call appends one more set of
     * items.
     */
    private ArrayList<ClusterMarkerItem> markerItems = new ArrayList<>();
    public String meters;
    public String rooms;

    public Asset() {

        alarms = new ArrayList<>();
        products = new ArrayList<>();
        images = new ArrayList<>();
        accesses = new ArrayList<>();
        markerItems = new ArrayList<>();
    }

    /**
     * A malformed string only has its JSONException printed, so the asset keeps its field
     * defaults.
     */
    public Asset(String jsonText) {

        try {
            JSONObject json = new JSONObject(jsonText);
            initFields(json, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    public Asset (JSONObject json) {

        try {
            initFields(json, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public String getDescription() {
        return description == null ? "" : description.getField();
    }

    /**
     * An empty query matches every asset. Otherwise name, nif, the non-empty product names,
     * street, city and postal code of the address, and the promotion's name, city and postal code
     * are joined with commas and compared case-insensitively as a substring. So "5" matches a
     * postal code containing 5.
     */
    public boolean isFound(String textToFind) {
        boolean found = true;

        if (!textToFind.isEmpty()) {
            String text = name + "," + nif;
            StringBuilder prod_names = new StringBuilder();
            if (products.size() > 0) {
                for (Product product : products) {
                    if (!product.name.isEmpty()) {
                        prod_names.append(",").append(product.name);
                    }
                }
            }

            text += prod_names.toString();

            if (address != null) {
                // Adding null fields to a string gives the text "null", so a missing city adds
                // ",null" to the searched text.
                text += "," + address.street + "," + address.city + "," + address.postal_code;
            }
            if (promotion != null) {
                text += "," + promotion.name + "," + promotion.city + "," + promotion.postal_code;
            }

            found = text.toUpperCase().contains(textToFind.toUpperCase());
        }

        return found;
    }

    /**
     * Product.isFound receives the query already upper-cased. With returnOnly false, an empty
     * query or no match returns the asset's own products list, not a copy. With returnOnly true,
     * the result is the matches only, which is empty for an empty query.
     */
    public ArrayList<Product> getFilteredProducts(String textToFind, boolean returnOnly) {

        ArrayList<Product> filteredProducts = new ArrayList<>();

        if (!textToFind.isEmpty()) {
            textToFind = textToFind.toUpperCase();
            for (Product product : products) {
                if (product.isFound(textToFind)) {
                    filteredProducts.add(product);
                }
            }
        }

        if (!returnOnly){
            // si no hay coincidencias filtro -> devolvemos todos los productos
            if (filteredProducts.size() > 0) {
                return filteredProducts;
            } else {
                return products;
            }
        } else {
            // si no hay coincidencias filtro -> devolvemos vacío
            return filteredProducts;
        }
    }

    /**
     * Returns the earliest access end that falls strictly after today and at most 12 hours later,
     * or the given closest when none qualifies. A closest less than 100 ms after today counts as
     * unset and is replaced by the first candidate.
     */
    public Date getClosestAccess(Date today, Date closest){
        if (accesses.size() > 0) {
            for (Access access : accesses){
                Calendar acc_end = access.getEnd();
                if (acc_end != null){
                    Date next_access = acc_end.getTime();
                    long millis = next_access.getTime() - today.getTime();
                    // 12*60*60*1000+1 makes the bound exclusive at one millisecond past 12 hours.
                    // Example: at 10:00, ends at 18:00 and 14:00 qualify and 14:00 wins, while
                    // 23:00 is skipped.
                    if (millis > 0 && millis < 12*60*60*1000+1){
                        if (closest.getTime() - today.getTime() < 100 || next_access.getTime() - closest.getTime() < 0) {
                            closest = next_access;
                        }
                    }
                }
            }
        }
        return closest;
    }

    public boolean hasAccess() {
        return hasAccess;
    }

    /**
     * The parameter shadows the field, so this never updates the stored flag. It returns true when
     * any access is valid right now, and otherwise returns the value passed in.
     */
    public boolean hasAccess(boolean hasAccess) {
        if (!accesses.isEmpty()) {
            Calendar now = Calendar.getInstance();
            for (Access access : accesses) {
                if (access.validAccess(now)) {
                    hasAccess = true;
                    break;
                }
            }
        }
        return hasAccess;
    }

    public String getTitle(Context context){
        return name.isEmpty() ? getAddress(context) : name;
    }

    /**
     * The product at productPos, if it exists and has a name, is put in front: "Door A" and "Block
     * 3" give "Door A - Block 3". An out-of-range position leaves the plain title.
     */
    public String getTitle(Context context, int productPos) {
        String title = name;

        if (title.isEmpty()) {
            title = getAddress(context);
        }

        Product product = products.isEmpty() || products.size()<=productPos ? null : products.get(productPos);

        if (product != null && !product.name.isEmpty()) {
            title = product.name + " - " + title;
        }

        return title;
    }

    /**
     * Block, stair and door are added with their localized labels only when non-empty. The floor
     * is always added, even when it is 0, e.g. "<street title> <floor label>0".
     */
    public String getAddress(Context context) {
        String addrTitle = address != null ? address.getTitle() : "";
        if (!block.isEmpty()) addrTitle += " " + context.getString(R.string.block) + block;
        if (!stair.isEmpty()) addrTitle += " " + context.getString(R.string.stairs) + stair;
        addrTitle += " " + context.getString(R.string.floor) + floor;
        if (!door.isEmpty()) addrTitle += " " + context.getString(R.string.door) + door;
        return addrTitle;
    }

    public String getCity() {
        String addrMsg = "";

        // The address city is used before the promotion city; if neither has a non-empty city, the
        // result is "".
        if (address != null && !address.city.isEmpty()) {
            addrMsg += address.city;
        } else if (promotion != null && !promotion.city.isEmpty()) {
            addrMsg += promotion.city;
        }

        return addrMsg;
    }

    /**
     * A position at or past the end of products gives "" here and in the id getter; getProductType
     * gives null.
     */
    public String getProductMac(int productPos) {
        return products.isEmpty() || products.size()<=productPos ? "" : products.get(productPos).mac;
    }

    public String getFirstMac() {
        return products.isEmpty() ? "" : products.get(0).mac;
    }

    public String getProductId(int productPos) {
        return products.isEmpty() || products.size()<=productPos ? "" : String.valueOf(products.get(productPos).id);
    }

    public ProductType getProductType(int productPos) {
        return products.isEmpty() || products.size()<=productPos ? null : products.get(productPos).product_type;
    }

    /**
     * Returns both challenge secrets of the product as a two-item list only when both are
     * non-empty. Otherwise it returns null, not an empty list, so callers must check for null.
     */
    public ArrayList<String> getProductSecrets(int productPos) {
        ArrayList<String> productsSecrets = new ArrayList<>();

        if (!products.isEmpty() && products.size()>productPos && !products.get(productPos).challenge_secret.isEmpty() && !products.get(productPos).challenge_secret2.isEmpty()) {
            productsSecrets.add(products.get(productPos).challenge_secret);
            productsSecrets.add(products.get(productPos).challenge_secret2);
        } else {
            productsSecrets = null;
        }

        return productsSecrets;
    }

    public String getFirstId() {
        return products.isEmpty() ? "" : String.valueOf(products.get(0).id);
    }

    public String getListMsg(Context context){
        return getListMsg(context, -1);
    }

    /**
     * Position -1 means all products and reuses a cached message when one exists. Any position 0
     * or higher always rescans and filters by that product. Accesses with no product count for
     * every product.
     */
    public String getListMsg(Context context, int productPos) {
        if (listMsg.isEmpty() || productPos >= 0) {
            listProduct = productPos < 0 || productPos >= products.size() ? null : products.get(productPos);
            hasAccess = false;
            mapMarkerColor = R.color.requested;

            // With no accesses, listMsg and listBackground keep their earlier values. hasAccess
            // still ends false and the marker color ends as "requested".
            if (!accesses.isEmpty()) {
                Calendar today = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("d/MM/yyyy HH:mm", Locale.getDefault());
                SimpleDateFormat df = new SimpleDateFormat("d/MM", Locale.getDefault());
                SimpleDateFormat hf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                listBackground = R.color.requested;

                hasFutureAccess = false;
                listMsg = "";

                for (Access access : accesses) {
                    boolean product_match = true;
                    if (listProduct != null) {
                        if (access.product != null && access.product.id != listProduct.id) {
                            product_match = false;
                        }
                    }

                    if (access.access_state != null && product_match) {
                        switch (access.access_state.key) {
                            case "authorized":
                                // validAccess() here reads the current clock again rather than
                                // today. A valid access overwrites any earlier message, so one
                                // valid access anywhere in the list wins over expired, requested
                                // or denied ones.
                                if (access.validAccess()) {
                                    listBackground = R.color.authorizednow;
                                    mapMarkerColor = R.color.authorizednow;
                                    hasAccess = true;
                                    if (access.unlimited) {
                                        if (access.start_time != null && access.end_time != null && !access.start_time.isEmpty() && !access.end_time.isEmpty()) {
                                            // Times are cut to their first five characters, so
                                            // "08:00:00" and "20:00:00" show as "08:00 - 20:00".
                                            // Non-empty values must therefore be at least HH:mm
                                            // long.
                                            listMsg = String.format(context.getString(R.string.withaccessfromto) + " %s - %s", access.start_time.substring(0, 5), access.end_time.substring(0, 5));
                                        } else {
                                            listMsg = context.getString(R.string.unlimited_access);
                                        }
                                    } else {
                                        // Limited accesses show the day range as d/MM, with the
                                        // daily window added when both times are set.
                                        String start = access.start != null ? df.format(access.start.getTime()) : "";
                                        String end = access.end != null ? df.format(access.end.getTime()) : "";
                                        if (access.start_time != null && access.end_time != null && !access.start_time.isEmpty() && !access.end_time.isEmpty()) {
                                            listMsg = String.format(context.getString(R.string.withaccessfromto) + " %s - %s, %s - %s", start, end, access.start_time.substring(0, 5), access.end_time.substring(0, 5));
                                        } else {
                                            listMsg = String.format(context.getString(R.string.withaccessfromto) + " %s - %s", start, end);
                                        }
                                    }
                                } else if (access.start != null && access.end != null) {
                                    // Among future authorized accesses, only the first one found
                                    // sets the message and colors. Each of them sets
                                    // hasFutureAccess.
                                    if (access.start.after(today)) {
                                        if (listMsg.isEmpty()) {
                                            listBackground = R.color.authorizedfuture;
                                            mapMarkerColor = R.color.authorizedfuture;
                                            listMsg = context.getString(R.string.nextaccess) + " " + sdf.format(access.start.getTime());
                                        }
                                        hasFutureAccess = true;
                                    } else if (listMsg.isEmpty()) {
                                        // As for a future access, a message set earlier (a valid
                                        // access) is not replaced by a later expired one.
                                        listMsg = context.getString(R.string.withoutaccess);
                                    }
                                }
                                break;
                            case "requested":
                                // A requested access sets hasFutureAccess and may set the message,
                                // but never changes the colors. The background and marker
                                // therefore keep the "requested" colors unless an earlier access
                                // changed them.
                                hasFutureAccess = true;
                                if (listMsg.isEmpty()) {
                                    if (access.start != null && access.end != null) {
                                        listMsg = context.getString(R.string.requestedaccess) + " " + sdf.format(access.start.getTime());
                                    } else {
                                        listMsg = context.getString(R.string.requestedaccessnull);
                                    }
                                }
                                break;
                            case "denied":
                                if (listMsg.isEmpty()) {
                                    listBackground = R.color.denied;
                                    mapMarkerColor = R.color.denied;
                                    if (access.start != null && access.end != null) {
                                        listMsg = context.getString(R.string.deniedaccess) + " " + sdf.format(access.start.getTime());
                                    } else {
                                        listMsg = context.getString(R.string.requestedaccessnull);
                                    }
                                }
                                break;
                            default:
                                // Any other state key overwrites the message whenever the access
                                // has a start, and leaves the colors unchanged.
                                if (access.start != null) {
                                    listMsg = context.getString(R.string.withoutaccess) + " " + sdf.format(access.start.getTime());
                                }
                                break;
                        }
                    }
                }
            }
        }

        // The marker is rebuilt even when the cached message is reused, using the color stored by
        // the last scan.
        initMapMarker(context);

        return listMsg;
    }

    public int getListBackground() {
        return listBackground;
    }

    /**
     * Clears only the cached icon id, so the next getMapMarkerIcon resolves it again. The tinted
     * marker and drawable are kept. Returns this so calls can be chained.
     */
    public Asset resetMarkerIcon() {
        this.mapMarkerIcon = 0;
        return this;
    }

    public int getMapMarkerIcon(Context context) {
        if (mapMarkerIcon == 0) {
            // The icon is looked up as the drawable "<asset_type key>_marker", e.g.
            // "garage_marker". getIdentifier returns 0 when no such drawable exists, and the next
            // line then falls back to building_marker.
            int id = asset_type == null || asset_type.key.isEmpty() ? R.drawable.building_marker : context.getResources().getIdentifier(asset_type.key + "_marker", "drawable", context.getPackageName());

            mapMarkerIcon = id == 0 ? R.drawable.building_marker : id;
        }
        return mapMarkerIcon;
    }

    public BitmapDescriptor getMapMarker(Context context) {
        return mapMarker == null ? BitmapDescriptorFactory.fromResource(getMapMarkerIcon(context)) : mapMarker;
    }

    public Drawable getMapMarkerDrawable(Context context) {
        Drawable drawable = null;
        try {
            // A missing resource gives null instead of an exception.
            drawable = mapMarkerDrawable != null ? mapMarkerDrawable : context.getDrawable(getMapMarkerIcon(context));
        } catch (Resources.NotFoundException e) {
            drawable = null;
        }
        return drawable;
    }

    public boolean hasFutureAccess() {
        return hasFutureAccess;
    }

    private int getMapMarkerColor(Context context) {
        // Only initMapMarker calls this, after getListMsg has set mapMarkerColor to a color
        // resource. On API 23 and up, the overload that takes a theme is used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(mapMarkerColor, null) : context.getResources().getColor(mapMarkerColor);
    }

    private void initMapMarker(Context context) {

        // decodeResource returns null for a resource it cannot decode as a bitmap. The marker is
        // then not rebuilt and keeps its earlier value.
        Bitmap imageMarker = BitmapFactory.decodeResource(context.getResources(), getMapMarkerIcon(context));
        if (imageMarker != null) {

            // tint a copy of the marker icon with the current access color
            Bitmap iconreq = Bitmap.createBitmap(imageMarker, 0, 0, imageMarker.getWidth() - 1, imageMarker.getHeight() - 1);
            // Both filters multiply each channel by the access color. The first pass adds white
            // and the second adds 1; each pass draws the copy over itself.
            LightingColorFilter lcfblack = new LightingColorFilter(getMapMarkerColor(context), Color.WHITE);
            LightingColorFilter lcfwhite = new LightingColorFilter(getMapMarkerColor(context), 1);
            Paint p = new Paint();
            p.setColorFilter(lcfblack);
            Canvas drawBlack = new Canvas(iconreq);
            drawBlack.drawBitmap(iconreq, 0, 0 ,p);
            p.setColorFilter(lcfwhite);
            drawBlack.drawBitmap(iconreq, 0, 0 ,p);

            // A failure while wrapping the bitmap is swallowed, which leaves the previous marker
            // and drawable in place.
            try {
                mapMarkerDrawable = new BitmapDrawable(context.getResources(), iconreq);
                mapMarker = BitmapDescriptorFactory.fromBitmap(iconreq);
            } catch (Exception ne) {
            }
        }
    }

    /**
     * Creates productsCount hidden markers at the asset's position, titled "<id>_<index>", so 3
     * products on asset 7 give "7_0" to "7_2". Each marker is wrapped in a ClusterMarkerItem with
     * its product index. A marker that fails is printed and skipped.
     */
    public LatLng initMarkerItems(Context context, GoogleMap googleMap) {
        LatLng latLng = new LatLng(lat, lng);
        for (int i = 0; i < productsCount; i++) {
            try {
                Marker newMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(getMapMarker(context))
                        .title(id + "_" + i)
                        .visible(false));

                markerItems.add(new ClusterMarkerItem(context, latLng, newMarker, this, i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return latLng;
    }

    /**
     * Returns the live list, not a copy.
     */
    public Collection<ClusterMarkerItem> getMarkerItems() {
        return markerItems;
    }
}
