/*
 * Wraps a Volley JSON request so that each URL passes through BackendHost.rewrite first. Both
 * constructors then call initRequest. Volley calls getHeaders when it sends the request, and that
 * adds a JSON content type and, when a token is set, a bearer header.
 */
package com.alvitia.rentaren.remote;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvitia.rentaren.utilities.api.WebApiCall;
import com.rentaren.wdnetwork.api.BackendHost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest extends JsonObjectRequest {

    public ApiRequest(int method, String url, JSONObject jsonRequest,
                      Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {

        // The rewritten URL, not the raw argument, is what the superclass stores and requests.
        super(method, BackendHost.rewrite(url), jsonRequest, listener, errorListener);
        initRequest();

    }

    public ApiRequest(String url, JSONObject jsonRequest,
                      Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        super(BackendHost.rewrite(url) , jsonRequest, listener,errorListener);
        initRequest();
    }

    private void initRequest() {
        // Each attempt waits up to 60000 ms, while the retry count and backoff multiplier stay at
        // Volley's defaults.
        setRetryPolicy(new DefaultRetryPolicy(60000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");

        // The static token is read each time headers are built, so a token set after construction
        // is still sent; an empty token leaves the header out.
        if (!WebApiCall.BEARER_TOKEN.isEmpty()){
            headers.put("Authorization", "Bearer " + WebApiCall.BEARER_TOKEN);
        }

        return headers;
    }
}
