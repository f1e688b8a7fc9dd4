package com.pelnofen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelnofen.app.ApiUrls;
import com.pelnofen.app.InstallDbHelper;
import com.pelnofen.app.InstallModel;
import com.galtarex.MainApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PelnoFenSDK that enables offers and reporting of installs to your apps by connecting to an active PelnoFen account.
 */

public class PelnoFen {

    private static final String TAG = PelnoFen.class.getSimpleName();
    private static Boolean enabled = false;
    private static SharedPreferences prefs;
    private static String PREFS_NAME = "pelnofen";
    private static String API_KEY_PREF = "pelnofen_api_key";
    private static String APP_ID_PREF = "pelnofen_app_id";
    private static String PUB_ID_PREF = "pelnofen_pub_id";
    private static String USER_ID_PREF = "pelnofen_user_id";
    private static String AD_ID_PREF = "google_ad_id";
    /**
     * A fresh helper replaces this on every hasPendingInstall and reportInstall call.
     */
    private static InstallDbHelper dbHelper;
    private static String apiKey;

    /**
     * Initializes the PelnoFenSDK by directing the SDK to fetch the publisher account API key and the advertising ID, and stores the IDs in SharedPreferences
     */
    public static void initialize(final Activity activity, String appId, String pubId){
        //Fetch the API_KEY and insert it in SharedPreferences
        fetchApiKey(activity, appId);
        // Both fetches are asynchronous, so they can finish after initialize returns and after the
        // ID preferences below are written.
        fetchAdvertisingId(activity);


        //Store the publisher and app IDs
        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(APP_ID_PREF, appId).apply();
        prefs.edit().putString(PUB_ID_PREF, pubId).apply();
    }

    public static void fetchApiKey(final Activity activity, final String appId){
        // appId is appended to the URL path as is.
        StringRequest fetchApiKeyReq = new StringRequest(Request.Method.GET, ApiUrls.FETCH_API_SECRET_URL + appId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A missing "error" or "api_key" field throws JSONException, and that
                    // exception is only logged.
                    JSONObject apiKeyObj = new JSONObject(response);
                    // When "error" is true, getString("error") converts the boolean, so the log
                    // shows "true".
                    if(!apiKeyObj.getBoolean("error")){
                        // The static field and the preference both keep the last successful key.
                        apiKey = apiKeyObj.getString("api_key");
                        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        prefs.edit().putString(API_KEY_PREF, apiKey).apply();
                    }
                    else {
                        String errorMessage = apiKeyObj.getString("error");
                        Log.e(TAG, "ERROR IN FETCHING API KEY: "+ errorMessage);
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                    Log.e(TAG, "JSON_ERROR: "+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "API KEY Error: "+error.getMessage());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError{
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The tag "req_api_key" identifies this request in the application queue.
        MainApplication.getInstance().addToRequestQueue(fetchApiKeyReq, "req_api_key");
    }

    /**
     * Allows to open an offer activity that will receive offers from the connected publisher PelnoFen account, based on the versionCode & USER ID.
     */
    public static void openOffers(Activity activity, String versionCode, String userId){
        // Only the version code travels as an extra. The user ID goes through preferences and is
        // written before the activity starts.
        Intent offers = new Intent(activity, OffersActivity.class);
        offers.putExtra("vc", versionCode);
        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(USER_ID_PREF, userId).apply();
        activity.startActivity(offers);
    }

    /**
     * Fetches the Google AD ID.
     */
    public static void fetchAdvertisingId(final Activity activity){
        // getAdvertisingIdInfo blocks, so it runs on the AsyncTask executor and not on the
        // caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String adId = null;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    if(adInfo != null){
                        // adId stays null when no info is returned. Storing null with putString
                        // removes any earlier ID.
                        adId = adInfo.getId();
                    }
                    prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    prefs.edit().putString(AD_ID_PREF, adId).apply();
                }
                catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException exception){
                    // The advertising ID could not be fetched; nothing is stored.
                }
            }
        });
    }

    /**
     * Reports an application installation to the PelnoFen server to credit.
     */
    public static void reportInstall(String packageName, Context context){
        InstallModel installModel = new InstallModel();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This is null when initialize never stored a value.
        String pubId = prefs.getString(PUB_ID_PREF, null);
        //query for the offerId, package, installName, userId, appId and credits from the dbHelper (bw_installs table)
        dbHelper = new InstallDbHelper(context);
        // getInstall returns an empty model when no row matches. The report then carries zero
        // offer ID and credits and null strings.
        installModel = dbHelper.getInstall(packageName);
        OffersActivity.reportInstallAsync(context, packageName, pubId, installModel.getOfferId(), installModel.getInstallName(),
                installModel.getAppId(), installModel.getUserId(), installModel.getCredits());

    }

    /**
     * Checks app installation attribution to offers fired from the user's PelnoFen account.
     */
    public static Boolean hasPendingInstall(String packageName, Context context){
        // Each call opens a new helper, and hasPending closes the database before it returns.
        dbHelper = new InstallDbHelper(context);
        return dbHelper.hasPending(packageName);
    }

}
