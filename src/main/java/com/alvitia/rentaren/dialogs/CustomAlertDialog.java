/*
 * Serves as a base for dialogs that inflate a custom layout. A subclass calls createDialog, which
 * fills an optional title view, adds OK and Cancel buttons only for non-null listeners, applies a
 * window animation style, and stores the result in alertDialog. The method returns the inflated
 * view so the subclass can find its own widgets, and nothing here calls show(), so the subclass
 * must show alertDialog itself.
 */
package com.alvitia.rentaren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alvitia.rentaren.R;

public class CustomAlertDialog {

    protected Activity context;
    /**
     * Null until createDialog runs; each later call replaces it with a new dialog.
     */
    protected AlertDialog alertDialog = null;
    /**
     * String resource ID written into the layout's view with id title, if the layout has one.
     */
    protected int dTitle;
    /**
     * Window animation style resource ID; it stays 0 when the two-argument constructor is used.
     */
    protected int style;

    public CustomAlertDialog(Activity context, int dTitle)
    {
        this.context = context;
        this.dTitle = dTitle;
    }

    public CustomAlertDialog(Activity context, int dTitle, int style)
    {
        this.context = context;
        this.dTitle = dTitle;
        this.style = style;
    }

    protected View createDialog(int layout)
    {
        return createDialog(layout, null, null);
    }

    protected View createDialog (int layout, DialogInterface.OnClickListener listener)
    {
        return createDialog(layout, listener, null);
    }

    /**
     * Creates a non-cancelable dialog with optional buttons
     * @param layout : Dialog layout
     * @param listener : if null then no positive button is added
     * @param cancelListener : if null then no negative button is added
     * @return the dialog view
     */
    protected View createDialog(int layout,  DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = context.getLayoutInflater().inflate(layout, null);
        TextView title = dialogView.findViewById(R.id.title);
        // Layouts without a view of id title are allowed, and in that case the title is not shown.
        if (title != null) title.setText(dTitle);

        builder.setView(dialogView);
        if (listener != null)
        {
            builder.setPositiveButton(R.string.ok, listener);
        }
        if (cancelListener != null)
        {
            builder.setNegativeButton(R.string.cancel, cancelListener);
        }
        alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        // getWindow() may return null, so the animation is set only when a window exists.
        if (window != null)
        {
            window.getAttributes().windowAnimations = style;
        }
        // Subclasses may change this before showing; NewAddressDialog sets it back to true.
        alertDialog.setCancelable(false);
        return dialogView;
    }
}
