/*
 * Loads one page of console resources with a plain Volley GET and owns the process-wide request
 * queue shared by the account classes. A fetcher is built with status, page and page size.
 * fetchData places these values in the query string and hands the raw body to a DataCallback.
 * getQueue creates the single queue lazily on first use.
 */
package com.obdedex.com.account.project;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ResourceFetcher {
    private static RequestQueue sharedQueue;
    private final RequestQueue requestQueue;
    int page;
    int perPage;
    int status;
    DataCallback callback;
    public ResourceFetcher(int status, int page, int perPage, Context context,DataCallback callback) {
        this.status = status;
        this.page = page;
        this.perPage = perPage;
        // getQueue is static and synchronized, so fetchers built at the same time still receive
        // one and the same queue.
        requestQueue  = getQueue(context);
        this.callback = callback;
    }
    public void fetchData() {
        Log.i("url", "getData: http://console.service.example/v1/resource/?per_page="+perPage+"&page="+page+"&status="+status);
        // With perPage 20, page 1 and status 0 the query ends "?per_page=20&page=1&status=0"; this
        // host is not passed through consoleUrl, so a host switch does not reach it.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://console.service.example/v1/resource/?per_page="+perPage+"&page="+page+"&status="+status,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("onResponse", "onResponse: " + s.toString());
                        // The body is passed on unparsed; the callback must decode the JSON
                        // itself.
                        callback.onDataLoaded(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("onResponse", "onResponse: " + volleyError.toString());
            }
        });

        requestQueue.add(stringRequest);

    }


    /** The one queue that the account screens' own Volley requests share. */
    public static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null) {
            // Keeps the application context rather than the caller's, so the static queue does not
            // hold an Activity in memory.
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    public interface DataCallback {
        void onDataLoaded(String result);
    }
}
