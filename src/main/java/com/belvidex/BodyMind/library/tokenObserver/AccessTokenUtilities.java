/*
 * Refreshes the member's access token. generateAccessToken shows the shared progress dialog and
 * posts the member number and refresh token saved in the "com.virtualgym" preferences. When the
 * answer has successRefreshToken equal to 1, the new token is stored both in the preferences and
 * in RestClient.currentToken. Observers must register before the refresh starts. When the request
 * ends, every registered observer receives 1 or 0 and is then removed from the list.
 */
package com.belvidex.BodyMind.library.tokenObserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvidex.BodyMind.R;
import com.belvidex.BodyMind.library.Constants;
import com.belvidex.BodyMind.library.LayoutUtilities.CustomProgressDialog;
import com.belvidex.BodyMind.library.RestClient;
import com.belvidex.BodyMind.navigationdrawer.MainActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Gets a new access token with the stored refresh token and tells the observers that waited
 * for it, each once.
 */
public class AccessTokenUtilities implements Subject {
    private static AccessTokenUtilities instance;
    /**
     * Observers waiting for the next refresh result. registerObserver skips an observer already in
     * the list, so an observer hears each refresh once.
     */
    private final ArrayList<TokenObserver> observers = new ArrayList<TokenObserver>();

    public static AccessTokenUtilities getInstance() {
        if (instance == null)
            instance = new AccessTokenUtilities();
        return instance;
    }

    @Override
    public void registerObserver(TokenObserver observer) {
        if (!observers.contains(observer))
            observers.add(observer);
    }

    private void notifyObservers(Integer result) {
        // The list is copied and cleared before anyone is called. An observer that registers again
        // from inside onTokenChange therefore waits for the next refresh, and the loop never
        // iterates over a list that is changing.
        ArrayList<TokenObserver> waiting = new ArrayList<TokenObserver>(observers);
        observers.clear();
        for (TokenObserver observer : waiting)
            observer.onTokenChange(result);
    }

    public void generateAccessToken(MainActivity mainActivity, Context context, final CustomProgressDialog progress) {
        final SharedPreferences sharedPref = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        progress.showProgress(mainActivity, context.getString(R.string.wait_progress_dialog_message), false);
        JSONObject jsonObject = new JSONObject();
        try {
            // A value missing from the preferences is sent as an empty string.
            jsonObject.put("numSocio", sharedPref.getString("numSocio", ""));
            jsonObject.put("refreshToken", sharedPref.getString("refreshToken", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RestClient.postJson(context, Constants.BASE_URL, "apiLogin.php?method=refreshToken", new StringEntity(jsonObject.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progress.hideProgress();
                try {
                    JSONObject answer = new JSONObject(new String(response, "UTF-8"));
                    // getInt throws when the key is missing or is not a number; the catch below
                    // then sends the observers a 0.
                    if (answer.getInt("successRefreshToken") == 1) {
                        sharedPref.edit().putString("accessToken", answer.getString("accessToken")).apply();
                        RestClient.currentToken = answer.getString("accessToken");
                        // The return skips the notifyObservers(0) below. Every other path,
                        // including an unreadable answer, ends there.
                        notifyObservers(1);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyObservers(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network or HTTP error the dialog is closed and each waiting observer gets
                // 0.
                progress.hideProgress();
                notifyObservers(0);
            }
        });
    }
}
