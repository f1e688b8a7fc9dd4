/*
 * Static helpers that screens call with a Context: a Toast, ANDROID_ID, the network or locale
 * country, the auth string resource, the line number and email checking. ProfileUpdateTask posts
 * the edited fields as a form to the user's update path, built from API_URL and the stored userid.
 * Back on the main thread, it stores the fields only when the answer's status is 1, and it always
 * puts a message on the button. The instance part only holds a Context, which initialize and its
 * alias init replace with the application context.
 */
package com.ralsavia;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.galtarex.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * The app's helpers: the backend origin, the device and account values that the requests send,
 * messages, and the profile update.
 */
public class AppUtils {

    /**
     * The origin (scheme, host and port) of the app's backend; the URLs in com.galtarex add their
     * paths to it. Set with -Dapi.url=http://host:port, or assigned by a run.
     */
    public static String API_URL = System.getProperty("api.url", "https://backend.example");

    /**
     * Not final, because initialize replaces it after construction.
     */
    private Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /** Keeps the application context instead of the screen's, so that the helper doesn't hold the screen. */
    public void initialize() {
        context = context.getApplicationContext();
    }

    public void init() {
        // Same effect as initialize; either one can be called.
        initialize();
    }

    public static void showMessage(String message, Context context) {
        // Toast needs a thread with a Looper, so this is called from the main thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure can return null; returning "" spares callers a null check.
        return id == null ? "" : id;
    }

    /** The ISO code of the network's country, or of the device's locale without a network. */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, or with an empty network ISO (for example with no network),
        // the device locale's country is used instead.
        String code = telephony == null ? null : telephony.getNetworkCountryIso();
        // Upper-cased with Locale.US so that "us" becomes "US" whatever the device language is.
        return (code == null || code.isEmpty() ? Locale.getDefault().getCountry() : code).toUpperCase(Locale.US);
    }

    /** The name of the country that getCountryCode gives, in English. */
    public static String getCountry(Context context) {
        // A locale with an empty language and this code gives the English country name, e.g. "US"
        // gives "United States". An empty code gives "".
        return new Locale("", getCountryCode(context)).getDisplayCountry(Locale.US);
    }

    /** The X-Authorization value that every backend request carries: the app's API key. */
    public static String getAuthToken(Context context) {
        // Read from resources on every call; the same value goes with every user's requests.
        return context.getResources().getString(R.string.api_authorization);
    }

    /** The device's own number, or "" when it is unknown or not readable. */
    public static String getPhoneNumber(Context context) {
        try {
            // Without permission, getLine1Number throws a SecurityException. That exception is a
            // RuntimeException, as is the exception a null manager would cause, so both reach the
            // catch below.
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return number == null ? "" : number;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static boolean isValidEmail(String email) {
        // null is rejected before the matcher is called, because the matcher can't take null.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sends the edited profile to the backend. On success the fields are stored under the keys the
     * profile screen compares with; the server's message is shown on the button.
     */
    public static class ProfileUpdateTask extends AsyncTask<Void, Void, Void> {

        private final ActionProcessButton button;
        private final Context context;
        private final String mobile, firstName, lastName, paypalAccount, birth, gender;
        /**
         * 0 stands for failure; onPostExecute treats only 1 as success.
         */
        private int status = 0;
        private String message;

        public ProfileUpdateTask(ActionProcessButton button, Context context, String mobile, String firstName,
                                 String lastName, String paypalAccount, String birth, String gender) {
            this.button = button;
            this.context = context;
            // trim() throws on a null argument, so callers pass "" for empty fields.
            this.mobile = mobile.trim();
            this.firstName = firstName.trim();
            this.lastName = lastName.trim();
            this.paypalAccount = paypalAccount.trim();
            this.birth = birth.trim();
            this.gender = gender.trim();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // One minute each for connecting, writing and reading, so a stalled request can
                // keep the task running for several minutes.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build();
                FormBody body = new FormBody.Builder().add("first_name", firstName).add("last_name", lastName)
                        .add("paypal_account", paypalAccount).add("mobile", mobile).add("user_birth", birth)
                        .add("user_sex", gender).build();
                // When userid is absent, the path contains an empty segment, "/user//update".
                String userId = PreferenceUtil.getString(context, "userid", "");
                Request request = new Request.Builder().url(API_URL + "/easyearn/api/v1/user/" + userId + "/update")
                        .post(body).addHeader("X-Authorization", getAuthToken(context)).build();
                // execute blocks this worker thread. A body that is not JSON, or a missing body,
                // throws into the catch.
                JSONObject json = new JSONObject(client.newCall(request).execute().body().string());
                // A missing status or message also lands in the catch, which sets status back to 0
                // and uses the connection-error text.
                status = json.getInt("status");
                message = json.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
                message = context.getResources().getString(R.string.text_connection_error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The stored values are the trimmed strings that were sent, not anything the server
            // returned.
            if (status == 1) {
                PreferenceUtil.setString(context, "first_name", firstName);
                PreferenceUtil.setString(context, "last_name", lastName);
                PreferenceUtil.setString(context, "paypal_account", paypalAccount);
                PreferenceUtil.setString(context, "mobile", mobile);
                PreferenceUtil.setString(context, "userbirth", birth);
                PreferenceUtil.setString(context, "usergender", gender);
            }
            // Setting progress to 0 returns the process button to its normal state before the
            // message is shown on it.
            button.setProgress(0);
            button.setText(message);
        }
    }
}
