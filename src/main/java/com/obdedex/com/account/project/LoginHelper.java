/*
 * Posts a form login to the console host and tells a listener once the server answers. The helper
 * borrows the app-wide Volley queue from ResourceFetcher.getQueue. Each login call builds one POST
 * request, whose body comes from the overridden getParams, and adds it to that queue. Volley later
 * calls the response listener, which logs the body and fires onLoginSuccess.
 */
package com.obdedex.com.account.project;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginHelper {
    private LoginListener listener;
    private final RequestQueue requestQueue;

    public LoginHelper(Context context, LoginListener listener) {
        // Shares the single account queue rather than opening a queue per helper, so login
        // requests run beside the other account requests.
        requestQueue  = ResourceFetcher.getQueue(context);
        this.listener = listener;
    }

    public void login() {
        // The host comes from ResourceListRequest.consoleUrl, so login follows a host switched
        // through ApiUrls; the versioned path is appended after it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ResourceListRequest.consoleUrl("https://console.service.example/") + "v1/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("onResponse", "onResponse: " + s.toString());
                        // Any successful HTTP response counts as success; the body is only logged,
                        // never inspected.
                        listener.onLoginSuccess();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            // form fields sent with the login request
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("username", "user@mail.example");
                map.put("password", "PASSWORD_PLACEHOLDER");
                return map;

            }
        };

        requestQueue.add(stringRequest);

    }

    /**
     * Implemented by the caller to learn that a login request got a response.
     */
    public interface LoginListener {
        void onLoginSuccess();
    }
}
