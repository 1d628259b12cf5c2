/*
 * Fetches one page of console resources filtered by status with a Volley GET request and hands the
 * raw response string to a GetInfoSuccess listener. The query values are fixed at construction.
 * getData can be called repeatedly, and each call queues a new request on the queue from
 * ResourceFetcher.
 */
package com.obdedex.com.account.misson;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdedex.com.account.project.ResourceFetcher;

public class GetInfoAuthConsoleAPI {
    int status;
    int page;
    int per_page;


    private final RequestQueue mMQueue;
    GetInfoSuccess mGetInfoSuccess;

    public GetInfoAuthConsoleAPI(int status, int page, int per_page, Context context, GetInfoSuccess getInfoSuccess) {
        this.status = status;
        this.page = page;
        this.per_page = per_page;
        // All instances share the account screens' one RequestQueue, so creating many instances starts
        // no new queues.
        mMQueue = ResourceFetcher.getQueue(context);
        mGetInfoSuccess = getInfoSuccess;
    }

    public void  getData(){
        Log.i("url", "getData: "+"http://console.app.example/v1/resource/?per_page=" + per_page +"&page="+page+"&status="+status);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://console.app.example/v1/resource/?per_page=" + per_page +"&page="+page+"&status="+status,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("onResponse", "onResponse: "+response.toString());
                        // The body is passed on unparsed, so decoding the JSON is left to the
                        // listener.
                        mGetInfoSuccess.getInfoSuccess(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the listener gets no call at all and a caller
                // waiting on it sees nothing.
                Log.i("onResponse", "onResponse: "+error.toString());
            }
        });
        mMQueue.add(stringRequest);
    }

    public interface GetInfoSuccess{
        void getInfoSuccess(String response);
    }
}
