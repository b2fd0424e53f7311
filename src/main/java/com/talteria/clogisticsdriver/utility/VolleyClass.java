/*
 * Keeps one static RequestQueue for the whole process, created lazily on the first request, and
 * adds every request to it.
 */
package com.talteria.clogisticsdriver.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Hands requests to the app's one Volley queue, made on first use.
 */
public class VolleyClass {
    private static RequestQueue requestQueue;
    private Context context;

    public VolleyClass(Context context) {
        // The application context is kept, so the static queue never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The lock stops two first calls from building two queues; only the check and the creation
        // are guarded.
        synchronized (VolleyClass.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
        }
        requestQueue.add(request);
    }
}
