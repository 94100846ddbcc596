/*
 * Models one access grant parsed from JSON. It has an inclusive day range (start, end), an
 * optional daily HH:mm window (start_time, end_time), an unlimited flag and a state.
 * validAccess(Calendar) accepts a moment only when the state key is "authorized", the day range
 * holds (or the access is unlimited when a date is missing), and both window edges pass.
 */
package com.alvitia.rentaren.json_objects;

import java.util.Calendar;

import org.json.JSONObject;

public class Access extends InfoChecker {
    public int id = 0;
    public Calendar start;
    public Calendar end;
    public String start_time = null;
    public String end_time = null;
    public boolean unlimited = false;

    public Product product = null;
    public AccessState access_state = null;

    public Access (JSONObject json) {

        try {
            // The public fields of the runtime class go to initFields. An IllegalAccessException
            // is only printed, so the object is still built.
            initFields(json, this.getClass().getFields());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Moving end to 23:59 lets the day range cover the whole last day, so a check at 18:00 on
        // that day still finds end after today.
        if (end != null){
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
        }
    }

    private boolean validStart(Calendar today) {
        // Null start_time passes at any time, but a non-null value shorter than five characters
        // fails. Characters 0-1 are read as hours and 3-4 as minutes, so "08:30" fails at 08:29
        // and passes from 08:30.
        boolean result = start_time == null;
        if (start_time != null && start_time.length() >= 5) {

            int hours = Integer.parseInt(start_time.substring(0, 2));
            int minutes = Integer.parseInt(start_time.substring(3, 5));

            result = hours < today.get(Calendar.HOUR_OF_DAY) || (hours == today.get(Calendar.HOUR_OF_DAY) && minutes <= today.get(Calendar.MINUTE));

        }
        return result;
    }

    private boolean validEnd(Calendar today) {
        boolean result = end_time == null;
        if (end_time != null && end_time.length() >= 5) {

            int hours = Integer.parseInt(end_time.substring(0, 2));
            int minutes = Integer.parseInt(end_time.substring(3, 5));

            // an end time of 00:xx is treated as the end of the day
            if (hours == 0) {
                hours = 24;
            }

            // The end minute is inclusive: "18:00" passes at 18:00 and fails at 18:01. "00:15"
            // becomes 24 and so passes at every hour.
            result = hours > today.get(Calendar.HOUR_OF_DAY) || (hours == today.get(Calendar.HOUR_OF_DAY) && minutes >= today.get(Calendar.MINUTE));

        }
        return result;
    }

    public boolean validAccess(){
        return  validAccess(Calendar.getInstance());
    }

    public boolean validAccess(Calendar today){
        boolean result = false;

        if (access_state != null && access_state.key.equals("authorized")) {
            // With a date missing, only an unlimited access can pass, and it is still bound by the
            // daily window.
            if (start == null || end == null) {
                result = unlimited && validStart(today) && validEnd(today);
            } else {
                result = (start.before(today) || start.equals(today)) && (end.equals(today) || end.after(today)) && validStart(today) && validEnd(today);
            }
        }

        return result;
    }

    /**
     * Returns a copy of end at end_time; end itself keeps the end-of-day time set in the
     * constructor for validAccess, whose validEnd reads end_time (00:xx as the end of the day).
     */
    public Calendar getEnd() {
        // Working on a clone keeps the stored end at the 23:59 that validAccess relies on.
        Calendar end = this.end == null ? null : (Calendar) this.end.clone();

        if (end != null) {
            if (end_time != null && end_time.length() >= 5) {
                int hours = Integer.parseInt(end_time.substring(0, 2));
                int minutes = Integer.parseInt(end_time.substring(3, 5));

                // Unlike validEnd, an hour of 0 stays 0 here.
                end.set(Calendar.HOUR_OF_DAY, hours);
                end.set(Calendar.MINUTE, minutes);
            } else {
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
            }
        }
        return end;
    }
}
