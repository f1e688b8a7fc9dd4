package com.galtarex;

import android.content.Context;
import android.content.Intent;

import com.pelnofen.app.ApiUrls;
import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.selnetia.publishersdk.AyetSdk;
import com.weltaren.AppConfig;
import com.weltaren.Await;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.Backend;

/** Test support: the backend stand-in with every origin pointed at it, and a user signed in through the login screen. */
public final class Session {

    /** Starts the backend stand-in on a free port and points the app and the SDKs at it. */
    public static Backend backend() throws Exception {
        Backend b = Backend.start(0);
        AppUtils.API_URL = b.origin();
        AppConfig.origin = b.origin();
        AyetSdk.SERVER_URL = b.origin();
        ApiUrls.OFFERS_URL = b.origin() + "/v1/offers/";
        ApiUrls.FETCH_API_SECRET_URL = b.origin() + "/v1/fetchapisecret/";
        ApiUrls.INSTALL_ADD_URL = b.origin() + "/v1/install/add";
        ApiUrls.INSTALL_REMOVE_URL = b.origin() + "/v1/install/remove";
        return b;
    }

    /**
     * Signs the e-mail user in from the login screen (an unknown one is registered first, as LoginTask does),
     * with the terms already agreed, and returns the main screen once it shows Earn.
     */
    public static ActivityMain signIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.setBoolean(context, "isemaillogin", true);
        PreferenceUtil.setBoolean(context, "termsagreed", true);
        PreferenceUtil.setString(context, "username", email);
        PreferenceUtil.setString(context, "password", password);
        PreferenceUtil.setString(context, "first_name", "Test");
        PreferenceUtil.setString(context, "last_name", "User");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.prepareLogin();
        Await.until(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent main = Shadows.shadowOf(login).getNextStartedActivity();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("EarnFragment") != null);
        return activity;
    }
}
