/*
 * Lazily creates one process-wide Volley RequestQueue and hands it out, and addToRequestQueue adds
 * a request to that shared queue.
 */
package com.solradex.watchfaceglobals.weather;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class NetworkQueueHelper {

    private static RequestQueue requestQueue;

    /**
     * The method is synchronized so that concurrent first callers create only one queue. The queue
     * uses the application context, not the caller's context.
     */
    public static synchronized RequestQueue getRequestQueue(Context context){
        if(requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        return requestQueue;
    }

    public static<T> void addToRequestQueue(Request<T> request, Context context){
        getRequestQueue(context).add(request);
    }
}
