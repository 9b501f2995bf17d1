/*
 * Sends JSON POST requests through one shared asynchronous HTTP client. Each request carries a
 * bearer Authorization header built from the static currentToken, which callers set before they
 * call postJson.
 */
package com.belvidex.BodyMind.library;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.entity.StringEntity;

public class RestClient {
    public static String currentToken = "";
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * POSTs a JSON body to baseUrl + relativeUrl with the current access token.
     */
    public static void postJson(Context context, String baseUrl, String relativeUrl, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        // addHeader appends to the headers, so the old header is removed first; each request then
        // carries one Authorization header with the token current at that moment.
        client.removeHeader("Authorization");
        client.addHeader("Authorization", "Bearer " + currentToken);
        client.post(context, baseUrl + relativeUrl, entity, "application/json", responseHandler);
    }
}
