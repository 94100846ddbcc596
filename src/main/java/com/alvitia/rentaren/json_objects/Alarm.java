package com.alvitia.rentaren.json_objects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alvitia.rentaren.R;

import java.util.Calendar;

import org.json.JSONObject;

public class Alarm extends InfoChecker {
    public int id = 0;
    public String name;
    public boolean disarmed = false;
    public boolean disarming = false;
    public Calendar disarmed_at = null;

    private Context context;

    public Alarm (JSONObject json) {

        try {
            initFields(json, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the context that the one-argument setters and the image helpers use. A setter called
     * before any context is set has none to use.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setDisarming(ImageView icon) {
        setDisarming(icon, context);
    }

    public void setDisarming(ImageView icon, Context context) {
        disarming = true;

        setContext(context);

        // Orange tint plus bell-on icon shows the alarm is still being disarmed.
        changeImageColor(icon, android.R.color.holo_orange_light);
        changeImageDrawable(icon, R.drawable.alarm_bell_on);
    }

    public void setDisarmed(ImageView icon) {
        setDisarmed(icon, context);
    }

    public void setDisarmed(ImageView icon, Context context) {
        disarmed = true;
        // A disarm time still inside the window that isDisarmed checks is kept, so repeated calls
        // do not restart it; a disarm after the window has passed starts a new one.
        if (!isDisarmed()) {
            disarmed_at = Calendar.getInstance();
        }

        setContext(context);

        changeImageColor(icon, android.R.color.holo_green_light);
        changeImageDrawable(icon, R.drawable.alarm_bell_off);
    }

    public boolean isDisarmed() {
        Calendar oneHourAgo = Calendar.getInstance();
        // The window is one hour back. A disarm more than an hour old reports false even if
        // disarmed is still set.
        oneHourAgo.add(Calendar.HOUR, -1);
        if (disarmed && disarmed_at != null && disarmed_at.after(oneHourAgo)) {
            return true;
        }

        return false;
    }

    private void changeImageColor(ImageView icon, int color) {
        // ContextCompat resolves the color resource against the stored context.
        icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, color)));
    }

    private void changeImageDrawable(ImageView icon, int drawable) {
        icon.setImageDrawable(context.getResources().getDrawable(drawable, null));
    }
}
