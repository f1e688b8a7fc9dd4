package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook login, which can't be had here: a(activity, permissions) starts the login screen for a
 * result; the account that answers is the result Intent's "facebook.account" extra or else the system property
 * "facebook.account" (the user's profile as JSON: id, first_name, last_name, email); with neither it is a cancel.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 0xface;
    public static final String ACCOUNT = "facebook.account";

    private static final LoginManager instance = new LoginManager();

    private AccessToken accessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Logs out. */
    public void b() {
        // Only clears this manager's token, while Facebook's logOut also clears the app's current
        // access token and profile.
        accessToken = null;
    }

    /** Logs in with read permissions. */
    public void a(Activity activity, Collection<String> permissions) {
        Intent login = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(login, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void finishLogin(FacebookCallback<LoginResult> callback, int resultCode, Intent data) {
        String account = data != null && data.hasExtra(ACCOUNT) ? data.getStringExtra(ACCOUNT) : System.getProperty(ACCOUNT);
        if (resultCode != Activity.RESULT_OK || account == null) {
            callback.onCancel();
            return;
        }
        try {
            // The token is kept only in this manager, while Facebook also makes it the app's
            // current access token.
            accessToken = new AccessToken(new JSONObject(account));
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        callback.onSuccess(new LoginResult(accessToken));
    }
}
