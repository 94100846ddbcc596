package com.alvitia.rentaren.remote;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, built on the application context so it outlives any
 * activity. initialize runs from RentaRen.onCreate, before getInstance() is used.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized void initialize(Context context) {
        // Only the first context counts; later calls change nothing.
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public static synchronized VolleySingleton getInstance() {
        return instance;
    }

    /**
     * Calling initialize while already holding the class lock is fine, because Java monitors are
     * reentrant.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        initialize(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
