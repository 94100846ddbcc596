/*
 * Provides blank checks for strings, objects and ints, and estimates the total height a view group
 * needs by recursively measuring its children.
 */
package com.alvitia.rentaren.utilities;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

public class WidgetHelper {
    public static  boolean isNullOrBlank(String param) {
        if (param == null)
            return true;

        if (param.equals("")) return true;
        return param.length() == 0;
    }

    /**
     * Strings go to the string overload, and collections count as blank when empty; any other
     * non-null object, such as a boxed Integer 0 passed as Object, is not blank.
     */
    public static boolean isNullOrBlank(Object param) {
        if (param instanceof String)
            return isNullOrBlank((String) param);
        else if (param == null) return true;
        else if (param instanceof Collection) return ((Collection) param).isEmpty();
        else return false;
    }

    public static boolean isNullOrBlank(int param) {
        if (param == 0) return true;
        else return false;
    }

    /**
     * Adds up only child heights, recursing into nested groups; padding, margins and the group's
     * own measured height are not added. Two views of height 40 and 60 plus a nested group holding
     * one view of height 30 give 130.
     */
    public static int getFullHeight (ViewGroup vg){
        vg.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int v = vg.getVisibility();
        // Visibility is forced to VISIBLE while children are measured and restored to its earlier
        // value before returning.
        vg.setVisibility(View.VISIBLE);

        int cnt = vg.getChildCount();
        int i;
        int h = 0;
        View view;
        ViewGroup vgg;
        for (i=0; i<cnt; i++) {
            view = vg.getChildAt(i);
            if (view instanceof  ViewGroup) {
                vgg = (ViewGroup)view;
                h = h + WidgetHelper.getFullHeight(vgg);

            }else {
                view.measure(View.MeasureSpec.makeMeasureSpec(vg.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.UNSPECIFIED);
                h = h + view.getMeasuredHeight();
            }
        }
        vg.setVisibility(v);

        return h;


    }
}
