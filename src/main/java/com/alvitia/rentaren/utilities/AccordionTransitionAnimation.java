package com.alvitia.rentaren.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows (type 0) or shrinks (type 1) an accordion body over the given duration. Expanding starts
 * from zero height and margins and ends at the height and margins set through the setters;
 * collapsing ends with the view GONE and its height and margins restored for the next expand.
 */
public class AccordionTransitionAnimation extends Animation {

    private final View view;
    private final int type;
    private final ViewGroup.MarginLayoutParams layoutParams;

    private int height;
    private int startBottomMargin;
    private int startTopMargin;
    private int endBottomMargin;
    private int endTopMargin;

    public AccordionTransitionAnimation(View view, int duration, int type) {
        setDuration(duration);
        this.view = view;
        this.type = type;
        // The view must have margin layout params, or this cast throws.
        this.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // Any type other than 0 collapses. Expanding zeroes the size before the first frame so the
        // body doesn't show at full size, and makes it visible so it can grow.
        if (type == 0) {
            layoutParams.height = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            // The view must already be laid out. With a height of 0, only the margins shrink.
            height = view.getHeight();
            startBottomMargin = layoutParams.bottomMargin;
            startTopMargin = layoutParams.topMargin;
        }
    }

    /** Height the body reaches when expanding. */
    public void setHeight(int height) {
        this.height = height;
    }

    /** Bottom margin the body reaches when expanding. */
    public void setEndBottomMargin(int endBottomMargin) {
        this.endBottomMargin = endBottomMargin;
    }

    /** Top margin the body reaches when expanding. */
    public void setEndTopMargin(int endTopMargin) {
        this.endTopMargin = endTopMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (type == 0) {
            if (interpolatedTime < 1.0f) {
                // With height 300 at 0.5, the height is 150.
                layoutParams.height = (int) (height * interpolatedTime);
            } else {
                // The last frame wraps the content, so later changes to the body resize it.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            layoutParams.bottomMargin = (int) (endBottomMargin * interpolatedTime);
            layoutParams.topMargin = (int) (endTopMargin * interpolatedTime);
        } else {
            if (interpolatedTime < 1.0f) {
                // With height 300 at 0.25, the height is 300 - 75 = 225.
                layoutParams.height = height - (int) (height * interpolatedTime);
                layoutParams.bottomMargin = startBottomMargin - (int) (startBottomMargin * interpolatedTime);
                layoutParams.topMargin = startTopMargin - (int) (startTopMargin * interpolatedTime);
            } else {
                // Once GONE, the restored height and margins take no space; they are the starting
                // point for the next expand.
                view.setVisibility(View.GONE);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.bottomMargin = startBottomMargin;
                layoutParams.topMargin = startTopMargin;
            }
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // The layout params change on every frame, so the bounds change too.
        return true;
    }
}
