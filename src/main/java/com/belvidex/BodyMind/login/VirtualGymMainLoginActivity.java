/*
 * Signs a member in. The button passes the trimmed member number and the password to login, which
 * posts them as JSON to the login API while the shared progress dialog is shown. When successLogin
 * is 1, the member number, both tokens and the gym id are saved, and MainActivity replaces this
 * activity. Any other result shows the server's message, or a no-communication text, in the form's
 * message view. The class also holds the pt-PT locale that other screens read through getMyLocale.
 */
package com.belvidex.BodyMind.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvidex.BodyMind.R;
import com.belvidex.BodyMind.library.Constants;
import com.belvidex.BodyMind.library.LayoutUtilities.CustomProgressDialog;
import com.belvidex.BodyMind.library.RestClient;
import com.belvidex.BodyMind.navigationdrawer.MainActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The login screen: member number and password, then the session goes to the "com.virtualgym"
 * preferences and the main screen opens.
 */
public class VirtualGymMainLoginActivity extends Activity {
    /**
     * Shared pt-PT locale; the classes screen uses it to parse and format the dates on its day
     * tabs.
     */
    private static final Locale myLocale = new Locale("pt", "PT");

    public static Locale getMyLocale() {
        return myLocale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the member number is trimmed; the password is sent exactly as typed, spaces
                // included.
                login(((EditText) findViewById(R.id.editTextNumSocio)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.editTextPassword)).getText().toString());
            }
        });
    }

    private void login(final String numSocio, String password) {
        final TextView message = findViewById(R.id.textViewLoginMessage);
        final CustomProgressDialog progress = CustomProgressDialog.getInstance();
        // The dialog cannot be cancelled, so the user waits for the answer; both handlers below
        // close it as their first step.
        progress.showProgress(this, getString(R.string.wait_progress_dialog_message), false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("numSocio", numSocio);
            jsonObject.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RestClient.postJson(this, Constants.BASE_URL, "apiLogin.php?method=login", new StringEntity(jsonObject.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progress.hideProgress();
                try {
                    JSONObject answer = new JSONObject(new String(response, "UTF-8"));
                    // Any value other than 1 counts as a refusal, and the server's own message is
                    // shown to the user.
                    if (answer.getInt("successLogin") != 1) {
                        message.setText(answer.getString("message"));
                        return;
                    }
                    // Each getString in this chain runs before apply and throws if its key is
                    // missing. The catch is then reached before apply, so nothing from a partial
                    // answer is saved.
                    getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).edit()
                            .putString("numSocio", numSocio)
                            .putString("accessToken", answer.getString("accessToken"))
                            .putString("refreshToken", answer.getString("refreshToken"))
                            .putString("idGinasio", answer.getString("idGinasio"))
                            .apply();
                    startActivity(new Intent(VirtualGymMainLoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen, so Back from the main screen does not
                    // return to it.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An answer that cannot be read is reported with the same text as a lost
                    // connection.
                    message.setText(R.string.no_comunication_message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progress.hideProgress();
                message.setText(R.string.no_comunication_message);
            }
        });
    }
}
