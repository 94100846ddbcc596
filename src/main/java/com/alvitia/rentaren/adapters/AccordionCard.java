/*
 * Expandable card that shows an asset in its header and the asset's products in its body. Each
 * product row opens a dialog whose buttons send door or relay commands to the web API. Callers
 * build a card with the Activity constructor and then call initHead and initBody, which replace
 * the header and body contents. onItemClicked toggles the body, first fetching the asset's details
 * when it has no products, and collapses every sibling card in the same parent. Web replies arrive
 * on callbacks that post their toast or dialog to the UI thread.
 */
package com.alvitia.rentaren.adapters;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.datamodel.AssetsDataModel;
import com.alvitia.rentaren.dialogs.DoorConnectionDialog;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.Assets_api;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.json_objects.Status;
import com.alvitia.rentaren.utilities.AccordionExpansionCollapseListener;
import com.alvitia.rentaren.utilities.AccordionTransitionAnimation;
import com.alvitia.rentaren.utilities.WidgetHelper;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.alvitia.rentaren.viewmodel.AssetsViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccordionCard extends CardView {

    private FrameLayout _accordionHeader;
    private RelativeLayout _accordionBody;
    private View _partition;

    /**
     * These flags start as not animated, collapsed and partitioned, so
     * prepareLayoutWithoutChildren takes the plain, collapsed path.
     */
    Boolean isAnimated = false;
    Boolean isExpanded = false;
    Boolean isPartitioned = true;

    private LayoutInflater inflater;
    private Context context;
    private LinearLayout headerLayout;
    private Asset asset;

    /**
     * The body's margins are captured from the layout so the expand animation can restore them.
     */
    int paragraphBottomMargin;
    int paragraphTopMargin;

    AccordionExpansionCollapseListener listener;

    private ImageView dropdownImage, dropupImage;

    /**
     * Holds the subscription for the detail fetch started in onItemClicked.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private DoorConnectionDialog connectionDialog;
    private Activity activity;
    private AssetsViewModel mAssetsViewModel;

    /**
     * Only this constructor sets asset, activity and connectionDialog; the other constructors
     * leave them null, and initHead, initBody and the click paths rely on them.
     */
    public AccordionCard(Activity activity, Asset asset, DoorConnectionDialog connectionDialog) {
        super(activity);
        this.activity = activity;
        this.asset = asset;
        this.connectionDialog = connectionDialog;
        prepareLayoutWithoutChildren(activity);
    }

    public AccordionCard(Context context) {
        super(context);
        prepareLayoutWithoutChildren(context);
    }

    public AccordionCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        prepareLayoutWithoutChildren(context);
    }

    public AccordionCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareLayoutWithoutChildren(context);
    }

    /**
     * Inflates accordion_card without a parent, keeps references to its parts, empties the body
     * and any existing children of the card, and adds the container as the card's single child.
     */
    private void initializeViewWithoutChildren(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.accordion_card, null);
        _partition = container.findViewById(R.id.partition);
        _accordionHeader = container.findViewById(R.id.accordionHeader);
        _accordionBody = container.findViewById(R.id.accordionBody);
        dropdownImage = container.findViewById(R.id.dropdown_image);
        dropupImage = container.findViewById(R.id.dropup_image);
        headerLayout = container.findViewById(R.id.header_layout);
        _accordionBody.removeAllViews();
        this.removeAllViews();
        paragraphBottomMargin = ((LinearLayout.LayoutParams) _accordionBody.getLayoutParams()).bottomMargin;
        paragraphTopMargin = ((LinearLayout.LayoutParams) _accordionBody.getLayoutParams()).topMargin;
        this.addView(container);
    }


    private void prepareLayoutWithoutChildren(Context context) {
        mAssetsViewModel = AssetsViewModel.getInstance(AssetsDataModel.getInstance());
        initializeViewWithoutChildren(context);
        _partition.setVisibility(isPartitioned ? View.VISIBLE : View.INVISIBLE);
        // The body is made visible before collapse() so that collapse, which acts only on a
        // visible body, actually hides it and shows the drop-down arrow.
        _accordionBody.setVisibility(View.VISIBLE);
        // LayoutTransition on the header layout animates child changes only when isAnimated is
        // set.
        if (isAnimated) {
            LayoutTransition lt = new LayoutTransition();
            headerLayout.setLayoutTransition(lt);
        } else {
            headerLayout.setLayoutTransition(null);
        }

        if (isExpanded) {
            expand();
        } else {
            collapse();
        }
        setOnClickListenerOnHeading();
    }

    View.OnClickListener toggleParagraphVisiblity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClicked();
        }
    };

    private void setOnClickListenerOnHeading() {
    }

    /**
     * The animated path animates the body to its full measured height and restores the captured
     * margins; either way the up arrow replaces the down arrow and a set listener gets onExpanded.
     */
    private void expand() {
        if (isAnimated) {
            AccordionTransitionAnimation transition = new AccordionTransitionAnimation(_accordionBody, 300, 0);
            transition.setHeight(WidgetHelper.getFullHeight(_accordionBody));
            transition.setEndBottomMargin(paragraphBottomMargin);
            transition.setEndTopMargin(paragraphTopMargin);
            _accordionBody.startAnimation(transition);
        } else {
            _accordionBody.setVisibility(View.VISIBLE);
        }
        _partition.setVisibility(isPartitioned ? View.VISIBLE : View.INVISIBLE);
        dropupImage.setVisibility(View.VISIBLE);
        dropdownImage.setVisibility(View.GONE);
        if (!WidgetHelper.isNullOrBlank(listener)) {
            listener.onExpanded(this);
        }
    }

    /**
     * Does nothing when the body is already hidden, so collapsing siblings that are already closed
     * fires no onCollapsed; the partition is hidden whatever isPartitioned holds.
     */
    private void collapse() {
        if (_accordionBody.getVisibility() == View.VISIBLE) {
            if (isAnimated) {
                AccordionTransitionAnimation transition = new AccordionTransitionAnimation(_accordionBody, 300, 1);
                _accordionBody.startAnimation(transition);
            } else {
                _accordionBody.setVisibility(View.GONE);
            }
            _partition.setVisibility(View.INVISIBLE);
            dropupImage.setVisibility(View.GONE);
            dropdownImage.setVisibility(View.VISIBLE);
            if (!WidgetHelper.isNullOrBlank(listener)) {
                listener.onCollapsed(this);
            }

        }
    }

    /**
     * An open body is collapsed; a closed one expands directly when products are known, otherwise
     * expansion waits for the fetched details.
     */
    public void onItemClicked() {
        if (_accordionBody.getVisibility() == View.VISIBLE) {
            collapse();
        } else {
            // With no products, the details of this single asset id are requested, passing the
            // "allAccess" preference (false when unset). The request runs on the computation
            // scheduler and its result is delivered on the main thread.
            if (asset.products.size() == 0 ) {
                ArrayList<Integer> list = new ArrayList<>();
                list.add(asset.id);
                Disposable d = mAssetsViewModel.getAssetsInfo(
                        list,
                        AssetsViewModel.DEFAULT_ASSETS,
                        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allAccess", false))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(assetObserver());
                disposable.add(d);
            } else {
                expand();
            }

        }
        // The card must be attached to a parent. Sibling collapse runs at once, even while a fetch
        // is pending, so at most one card among its siblings stays open.
        ViewGroup parent = (ViewGroup) getParent();
        int items = parent.getChildCount();
        if (items > 1) {
            for (int i = 0; i < items; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof AccordionCard) {
                    if (child != this) {
                        ((AccordionCard) child).collapse();
                    }
                }
            }
        }
    }

    /**
     * Acts only on an ok reply holding exactly one asset, which replaces this card's asset before
     * the head and body are rebuilt without a filter and the card expands; any other reply, and
     * any error, leaves the card collapsed.
     */
    private DisposableSingleObserver<Assets_api> assetObserver() {
        return new DisposableSingleObserver<Assets_api>() {
            @Override
            public void onSuccess(Assets_api assets) {
                if (assets.isOk() && 1 == assets.assets.size()) {
                    asset = assets.assets.get(0);
                    initHead();
                    initBody();
                    expand();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        };
    }

    /**
     * Inflates a custom_listview row as the header, showing the asset's title and city, replacing
     * any earlier header; it returns this so calls can be chained.
     */
    public AccordionCard initHead() {

        View header = inflater.inflate(R.layout.custom_listview, null);
        addViewToHead(header);
        TextView addressTV = header.findViewById(R.id.addressTV);
        TextView cityTV = header.findViewById(R.id.cityTV);

        addressTV.setText(asset.getTitle(context));
        cityTV.setText(asset.getCity());

        return this;
    }

    public AccordionCard initBody() {
        return initBody("");
    }

    /**
     * Builds a vertical list with one row per filtered product and a separator between consecutive
     * rows, e.g. 3 products give 3 rows and 2 separators, then replaces the body's content with
     * it.
     */
    public AccordionCard initBody(String filter) {

        LinearLayout listviews = new LinearLayout(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        listviews.setOrientation(LinearLayout.VERTICAL);
        listviews.setLayoutParams(relativeParams);
        // Context.getColor exists only from API 23 (M), so older versions read the color through
        // Resources.
        listviews.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(android.R.color.white) : context.getResources().getColor(android.R.color.white));

        // Rows follow the filtered list; click handling and getListMsg get the product's index in
        // asset.products.
        ArrayList<Product> products = asset.getFilteredProducts(filter, false);
        int productsSize = products.size();
        for (int product = 0; product < productsSize; product++) {
            final Product prod = products.get(product);
            ViewGroup cell = (ViewGroup) inflater.inflate(R.layout.custom_listview, null);
            TextView addressTV = cell.findViewById(R.id.addressTV);
            TextView cityTV = cell.findViewById(R.id.cityTV);
            TextView msgTV = cell.findViewById(R.id.msgTV);

            addressTV.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            cityTV.setVisibility(GONE);
            msgTV.setVisibility(VISIBLE);

            // Products without an asset back-reference are linked to this asset before their title
            // is read.
            if( prod.asset == null )
                prod.asset = asset;

            // An empty product name falls back to the product's computed title.
            addressTV.setText( prod.name.isEmpty() ? prod.getTitle(context) : prod.name );
            msgTV.setText(asset.getListMsg(context, asset.products.indexOf(prod)));

            cell.setBackgroundResource(asset.getListBackground());

            productsClick(asset, prod.id, asset.products.indexOf(prod), cell);
            listviews.addView(cell);
            if (product < productsSize - 1) {
                listviews.addView(inflater.inflate(R.layout.listview_separator, null));
            }
        }

        addViewToBody(listviews);
        return this;
    }

    /**
     * Attaches the click handler to the row's listviewLL; an asset without access only gets a
     * toast, otherwise a dialog is built whose buttons depend on the product.
     */
    private void productsClick(final Asset asset, int id, int current, ViewGroup cell) {
        LinearLayout listview = cell.findViewById(R.id.listviewLL);
        listview.setOnClickListener((View v) -> {
            String msg = asset.getListMsg(context, current);
            if (asset.hasAccess()) {
                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                Product prod=asset.products.get(current);
                // A product counts as wPorter when its product_type key is "wPorter"; its access
                // button then reads "open".
                boolean isWPorter = prod.product_type!= null && prod.product_type.key.equals( "wPorter" );
                boolean hasGW = prod.gateway != null;
                alertDialog.setTitle(context.getString(R.string.dooraccess));
                alertDialog.setMessage(context.getString(R.string.textdooraccess));
                // With a gateway, the access button goes to the neutral slot so the positive slot
                // is free for the door buttons below.
                int allowUserWhich = hasGW ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
                alertDialog.setButton(allowUserWhich, context.getString(isWPorter? R.string.open : R.string.access),
                        new AccordionCardClickListener(this, isWPorter, prod, asset, current)
                );
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancelmaj),
                        (dialog, which) -> dialog.dismiss());
                // setButton on a slot that is already used replaces it, so order decides the
                // result. With a gateway and no WMot2, the dialog shows access (neutral), "open"
                // doorope (positive), and either cancel or, for WGravity or WMot, "close" doorclo
                // (negative).
                if (hasGW) {
                    if (!prod.isWMot2()) {
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.open),
                                (dialog, which) -> sendWMot2Action(
                                        new WebApiCall(activity, (statusCode, reply)
                                                -> checkWMot2ActionStatus(new Status(reply), asset)
                                        ),
                                        prod, "doorope")
                        );
                    }
                    if (prod.isWGravity() || prod.isWMot()) {
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.close),
                                (dialog, which) -> sendWMot2Action(
                                        new WebApiCall(activity, (statusCode, reply)
                                                -> checkWMot2ActionStatus(new Status(reply), asset)
                                        ),
                                        prod, "doorclo")
                        );
                    }
                }
                // WMot2 fills all three slots with relay 1, relay 2 and motor (action indices 0,
                // 1, 2), replacing access and cancel whether or not a gateway is present.
                if (prod.isWMot2()) {

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.relay1),
                            (dialog, which) -> sendWMot2Action(
                                    new WebApiCall(activity, (statusCode, reply)
                                            -> checkWMot2ActionStatus(new Status(reply), asset)
                                    ),
                                    prod, 0)
                    );

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.relay2),
                            (dialog, which) -> sendWMot2Action(
                                    new WebApiCall(activity, (statusCode, reply)
                                            -> checkWMot2ActionStatus(new Status(reply), asset)
                                    ),
                                    prod, 1)
                    );

                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.motor),
                            (dialog, which) -> sendWMot2Action(
                                    new WebApiCall(activity, (statusCode, reply)
                                            -> checkWMot2ActionStatus(new Status(reply), asset)
                                    ),
                                    prod, 2)
                    );
                }
                alertDialog.show();
            } else {
                Toast.makeText(context, context.getString(R.string.notpossibleconn), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The access (or, for wPorter, open) button of a product's dialog: wPorter products open
     * through products/open, all others through the door connection dialog.
     */
    void onAccessClicked(boolean isWPorter, Product prod, Asset asset, int current, DialogInterface dialog, int which) {
        if (isWPorter) {
            // The reply may not arrive on the UI thread, so the toast is posted through
            // runOnUiThread.
            WebApiCall call = new WebApiCall(activity, (statusCode, reply) -> {
                Status stat = new Status(reply);
                int resAction = stat.isOk() ? R.string.openingdoor : R.string.opencloseerrormsg;
                activity.runOnUiThread(() -> Toast.makeText(getContext(), resAction, Toast.LENGTH_LONG).show());
            });
            JSONObject data = new JSONObject();
            try {
                data.put("product_id", prod.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            call.send("products/open", data);
        } else {
            // Other product types are handed to the shared connection dialog together with the
            // asset and the product's index in asset.products.
            connectionDialog.setAsset(activity, asset, current);
        }
    }

    /**
     * Door variant: sends the action as a string ("doorope" or "doorclo") together with the
     * product id.
     */
    private void sendWMot2Action( WebApiCall call, Product prod, String action ) {
        JSONObject data = new JSONObject();
        try {
            data.put("product_id", prod.id);
            data.put("action_type",action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendWMot2ActionRequest(call, data);
    }

    /**
     * Relay variant: sends the action as a number (0 relay 1, 1 relay 2, 2 motor); both variants
     * post to products/set-action-type.
     */
    private void sendWMot2Action( WebApiCall call, Product prod, int which ) {
        JSONObject data = new JSONObject();
        try {
            data.put("product_id", prod.id);
            data.put("action_type",which);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendWMot2ActionRequest(call, data);
    }

    private void sendWMot2ActionRequest( WebApiCall call, JSONObject data ) {
        call.send("products/set-action-type", data);
    }

    /**
     * A failed reply gives the error message; an ok reply gives wmot2_opening when the asset has a
     * door value and wmot2_contact when it does not. The chosen text is then formatted with floor
     * and door as arguments.
     */
    private void checkWMot2ActionStatus(Status stat, Asset asset) {
        AlertDialog resultDialog = new AlertDialog.Builder(activity).create();
        String msg = context.getString(R.string.opencloseerrormsg);
        if (stat.isOk() && !asset.door.isEmpty()) {
            msg = context.getString(R.string.wmot2_opening);
        } else if (stat.isOk()) {
            msg = context.getString(R.string.wmot2_contact);
        }
        msg = String.format(Locale.getDefault(), msg, asset.floor, asset.door);
        resultDialog.setMessage(msg);
        resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.accept), (DialogInterface dresult, int whichResult) -> {
            dresult.dismiss();
        });
        // This runs from a web reply callback, so the dialog is shown through runOnUiThread.
        activity.runOnUiThread(() -> resultDialog.show());
    }

    /**
     * Replacing rather than appending lets initHead and initBody run again, as assetObserver does,
     * without stacking content.
     */
    public void addViewToHead(View view) {
        _accordionHeader.removeAllViews();
        _accordionHeader.addView(view);
    }

    public void addViewToBody(View view) {
        _accordionBody.removeAllViews();
        _accordionBody.addView(view);
    }
}
