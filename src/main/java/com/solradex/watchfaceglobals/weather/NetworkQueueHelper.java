package com.solradex.watchfaceglobals.weather;

import android.content.Context;

import com.a.a.a.n;
import com.a.a.o;

public class NetworkQueueHelper {

    private static o requestQueue2;

    /**
     * The queue is created once, lazily, under the class lock. The first caller's application
     * context is kept, and later contexts are ignored.
     */
    public static synchronized o getRequestQueue(Context context){
        if(requestQueue2 == null)
            requestQueue2 = n.a(context.getApplicationContext());

        return requestQueue2;
    }

    public static<T> void addToRequestQueue(com.a.a.n<T> request, Context context){
        getRequestQueue(context).a(request);
    }
}
