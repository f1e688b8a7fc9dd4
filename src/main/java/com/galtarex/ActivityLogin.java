/*
 * Signs a user in through Facebook, Google or an email registration screen, then logs them in
 * against the app's own API. Each provider callback stores that provider's profile values in
 * PreferenceUtil under its own keys and sets a flag. prepareLogin reads those keys back into the
 * credential fields and starts LoginTask. LoginTask and RegisterTask run on background threads and
 * share only the response fields: a login status of 3 starts a registration, and a registration
 * status of 1 starts a fresh login. A successful login with an active profile stores the profile
 * and moves on to ActivityMain, after a one-time terms dialog.
 */
package com.galtarex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.view.CircularProgressView;
import com.view.RobotoTextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The landing activity for the application. Users authenticate using one of the available methods in order to access
 * the main application. To perform this authentication, values are retrieved from {@link com.ralsavia.PreferenceUtil}
 * and posted along to the API. The API's response is then checked to ensure that the user is 1) a valid user and 2) that
 * their account is active. If these conditions are met, the user is taken to the main application. If the user's account
 * is not active, the inactive user is informed and stopped.
 */
public class ActivityLogin extends com.ralsavia.BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Credentials sent to the API. prepareLogin fills them from preferences before each LoginTask,
     * and RegisterTask reuses whatever the last prepareLogin left here.
     */
    private String userId = "", firstName = "", lastName = "", email = "", picUrl = "", storedPassword = "", requestPassword = "", loginType = "";

    /**
     * Result of the last network call, written in doInBackground and read in onPostExecute. Both
     * tasks overwrite these same fields, so only one task may be in flight at a time for the
     * result switch to read the right values.
     */
    private String responseBody = null, responseMessage = null;
    /**
     * accountActive stays null until a login response with error false is parsed. A responseStatus
     * of 0 is the error branch in both result switches, and it is also what every failed call
     * falls back to.
     */
    private Boolean accountActive, responseError = true;
    private Integer responseStatus = 0;

    /**
     * Profile object from the last login response whose error flag was false.
     */
    private JSONObject profile;
    private Context context;
    private com.ralsavia.AppUtils deviceHelper;
    private com.facebook.CallbackManager callbackManager;
    private CircularProgressView progressView;
    private LinearLayout googlePlusButton, facebookButton, emailButton;
    private RobotoTextView termsView;

    /**
     * Request code for the Google sign-in intent and its resolution. onActivityResult hands only
     * this code to the Google result parser.
     */
    private static final int RC_SIGN_IN = 0;

    private GoogleApiClient googleApiClient;
    /**
     * signInRequested decides whether onConnectionFailed starts a resolution. resolvingError is
     * true while a resolution is running, so later failures neither overwrite connectionResult nor
     * start a second resolution. connectionResult keeps the failure that a resolution will act on.
     */
    private boolean signInRequested;
    private boolean resolvingError;
    private ConnectionResult connectionResult;

    private FirebaseAnalytics analytics;

    /**
     * Wires the login buttons, creates the Facebook callback manager and builds the Google client
     * that onStart and the Google button use.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below, or they find no views.
        setContentView(com.galtarex.R.layout.login_activity);
        analytics = FirebaseAnalytics.getInstance(this);
        context = this;
        deviceHelper = new com.ralsavia.AppUtils(context);
        deviceHelper.initialize();
        // Created before any login starts because onActivityResult forwards every result to it.
        // The Facebook login outcome reaches the registered callback only through that forwarding.
        callbackManager = com.facebook.CallbackManager.Factory.create();
        progressView = (CircularProgressView) findViewById(com.galtarex.R.id.progress_view);
        googlePlusButton = (LinearLayout) findViewById(com.galtarex.R.id.gplus_login);
        facebookButton = (LinearLayout) findViewById(com.galtarex.R.id.fb_login);
        emailButton = (LinearLayout) findViewById(com.galtarex.R.id.email_login);
        termsView = (RobotoTextView)findViewById(com.galtarex.R.id.terms);
        googlePlusButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        termsView.setOnClickListener(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .b()
                .build();

        // enableAutoManage ties the client to this activity's lifecycle and reports unresolved
        // connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(ActivityLogin.this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Dispatches by view id. The email button starts ActivityRegister with request code 4.
     * onActivityResult tests the result code rather than the request code, so login runs only if a
     * result code of 4 comes back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.galtarex.R.id.fb_login:
                loginWithFacebook();
                break;
            case com.galtarex.R.id.gplus_login:
                loginWithGooglePlus();
                break;
            case com.galtarex.R.id.email_login:
                Intent intent = new Intent(context,ActivityRegister.class);
                startActivityForResult(intent,4);
                break;
            case com.galtarex.R.id.terms:
                Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appsite.example/terms.html"));
                startActivity(termsIntent);
        }
    }

    /**
     * Starts a Facebook login that asks for public_profile and email, and registers the callback
     * that turns a success into a Graph profile request. The outcome arrives through
     * callbackManager in onActivityResult.
     */
    private void loginWithFacebook() {
        com.facebook.login.LoginManager.getInstance().b();
        com.facebook.login.LoginManager.getInstance().a(ActivityLogin.this, Arrays.asList("public_profile", "email"));
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                // The me-request runs with this login's access token. The fields parameter set
                // below decides which keys the JSON in onCompleted can contain.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        // Any missing key, such as an email that was not granted, throws
                        // JSONException before the facebook flag is set. prepareLogin is then not
                        // reached and the user sees the unverified-email message, although keys
                        // read before the failure are already stored.
                        try {
                            // Extract the data ...
                            com.ralsavia.PreferenceUtil.setString(context, "fbemail", json.getString("email"));
                            com.ralsavia.PreferenceUtil.setString(context, "fbfname", json.getString("first_name"));
                            com.ralsavia.PreferenceUtil.setString(context, "fblname", json.getString("last_name"));
                            com.ralsavia.PreferenceUtil.setString(context, "fbid", json.getString("id"));
                            // The picture URL is built from the id alone, so it needs no extra
                            // requested field.
                            com.ralsavia.PreferenceUtil.setString(context, "fbpic","http://graph.facebook.com/"+json.getString("id")+"/picture?type=large");

                            // ... then log in with it
                            com.ralsavia.PreferenceUtil.setBoolean(context, "isfacebooklogin", true);
                            // The flag is set only after all fb keys are stored, so prepareLogin
                            // reads the values just written.
                            prepareLogin();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            com.ralsavia.AppUtils.showMessage(context.getResources().getString(com.galtarex.R.string.error_facebook_email_unverified), context);
                        }
                    }
                });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email,birthday,verified");
                request.setParameters(parameters);
                request.j();
            }

            // Cancelling does nothing; the buttons stay usable for another attempt.
            @Override
            public void onCancel() {
            }

            // Errors are only logged; no message is shown to the user.
            @Override
            public void onError(FacebookException e) {
                Log.v("FaceBook Error", e.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Overrides the base activity hook with no action.
     */
    @Override
    protected void onAuthReady() {
    }

    /**
     * Handles three sources of results. Request code RC_SIGN_IN is parsed as a Google sign-in
     * result. Every result, whatever its code, is passed to the Facebook callbackManager. A result
     * code of 4 from any request starts prepareLogin with whatever provider flags are stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 4) {
            prepareLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Tries a silent Google sign-in on every start. If the pending result's check passes, the
     * result is read at once; otherwise the callback handles it when it is ready. Either way, a
     * success goes through handleSignInResult and logs the user in without a tap.
     */
    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.common.api.OptionalPendingResult<com.google.android.gms.auth.api.signin.GoogleSignInResult> pendingResult = com.google.android.gms.auth.api.Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (pendingResult.a()) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = pendingResult.b();
            handleSignInResult(result);
        } else {
            pendingResult.setResultCallback(new com.google.android.gms.common.api.ResultCallback() {
                @Override
                public void onResult(com.google.android.gms.common.api.Result result) {
                    handleSignInResult((com.google.android.gms.auth.api.signin.GoogleSignInResult) result);
                }

                // The explicit ActivityLogin.this is needed because this anonymous class declares
                // its own handleSignInResult. An unqualified call here would call itself again.
                public void handleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
                    ActivityLogin.this.handleSignInResult(result);
                }
            });
        }
    }

    /**
     * Success clears signInRequested so onConnectionFailed stops starting resolutions, then stores
     * the account and logs in. Failure is only reported to analytics with the result's text, and
     * no message is shown.
     */
    private void handleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        if (result.isSuccess()) {
            signInRequested = false;
            handleGoogleAccount(result);
        } else {
            logSelectContent("handleSignInResult",result.toString());
        }
    }

    /**
     * Acts only when a failure was kept and its check passes. resolvingError is set before the
     * resolution starts, so onConnectionFailed ignores failures in the meantime. If the intent
     * cannot be sent, the flag is reset and the client reconnects, which can report a new failure.
     */
    private void startSignInResolution() {
        if (connectionResult != null && connectionResult.a()) {
            try {
                resolvingError = true;
                connectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                resolvingError = false;
                googleApiClient.connect();
            }
        }
    }

    /**
     * A failure whose check fails gets the Play services error dialog and is not stored. Otherwise
     * it is kept only while no resolution is running, and it is resolved at once if the user asked
     * to sign in.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!result.a()) {
            com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }
        if (!resolvingError) {
            connectionResult = result;
            if (signInRequested) {
                startSignInResolution();
            }
        }
    }

    /**
     * Stores the Google profile under gp keys and clears the facebook flag first. prepareLogin
     * checks Facebook before Google, so a flag left from an earlier Facebook login would otherwise
     * win. Any exception while reading the account shows the same no-person message as a null
     * account.
     */
    private void handleGoogleAccount(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {

        try {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                com.ralsavia.PreferenceUtil.setBoolean(context, "isfacebooklogin", false);
                String personName = acct.e();
                // Splits on runs of whitespace. The first part becomes the first name and only the
                // second part the last name, so "A B C" gives "A" and "B" and drops "C".
                String[] personNameArr = personName.split("\\s+");
                com.ralsavia.PreferenceUtil.setString(context, "gpfname", personNameArr[0]);
                // Single-word names have no last name part
                com.ralsavia.PreferenceUtil.setString(context, "gplname", personNameArr.length > 1 ? personNameArr[1] : "");
                com.ralsavia.PreferenceUtil.setString(context, "gpemail", acct.c());
                com.ralsavia.PreferenceUtil.setString(context, "gpid", acct.a());
                com.ralsavia.PreferenceUtil.setBoolean(context, "isgooglepluslogin", true);
                if(acct.h() != null) {
                    String photoUrl = acct.h().toString();
                    // Replaces the last two characters of the photo URL with 400. For "abc/s96",
                    // substring keeps "abc/s" and the result is "abc/s400". A URL shorter than two
                    // characters makes substring throw, and the catch below turns that into the
                    // error toast.
                    photoUrl = photoUrl.substring(0, photoUrl.length() - 2) + 400;
                    com.ralsavia.PreferenceUtil.setString(context, "gppic", photoUrl);
                }
                // signOutGoogle is called right after the values are copied. prepareLogin reads
                // only the stored preferences, so the login does not depend on the client
                // afterwards.
                signOutGoogle();
                prepareLogin();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(com.galtarex.R.string.error_google_plus_no_person_information), Toast.LENGTH_LONG).show();
            }
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(com.galtarex.R.string.error_google_plus_no_person_information), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the Google sign-in screen. Its result returns to onActivityResult under RC_SIGN_IN.
     */
    private void loginWithGooglePlus() {
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        ActivityLogin.this.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Calls c on the sign-in API and discards the returned status; nothing waits for it to finish.
     */
    private void signOutGoogle() {
            com.google.android.gms.auth.api.Auth.GoogleSignInApi.c(googleApiClient).setResultCallback(new com.google.android.gms.common.api.ResultCallback() {

                @Override
                public void onResult(com.google.android.gms.common.api.Result result) {
                    handleSignOutResult((com.google.android.gms.common.api.Status) result);
                }

                public void handleSignOutResult(com.google.android.gms.common.api.Status result) {
                }
            });
    }

    /**
     * Registers the current credentials at the API's register endpoint. It is started only from
     * LoginTask when the login answers status 3. On status 1 it starts a new LoginTask, so the
     * sequence runs login, register, login.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Makes the spinner visible if it is hidden; in both cases the animation is restarted.
            if(progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Cleared first so the parsing below sees only this call's body. A failed call leaves
            // it null and skips parsing.
            responseBody = null;
            try {
                // A new client is built per call with one-minute connect, write and read timeouts.
                // A server that stalls past them ends in the exception branch.
                OkHttpClient.Builder builder = new  OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES);
                builder.writeTimeout(1, TimeUnit.MINUTES);
                builder.readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();
                // Sends every credential field plus device details. The stored gcm id falls back
                // to an empty string when none was saved.
                FormBody requestBody = new FormBody.Builder()
                    .add("userid",userId)
                    .add("type",loginType)
                    .add("first_name",firstName)
                    .add("last_name",lastName)
                    .add("email",email)
                    .add("password",storedPassword)
                    .add("gcm_id",com.ralsavia.PreferenceUtil.getString(context,"gcmid",""))
                    .add("device_id", com.ralsavia.AppUtils.getDeviceId(ActivityLogin.this))
                    .add("country", com.ralsavia.AppUtils.getCountry(context))
                    .add("pic",picUrl).build();
                // Every request carries AppUtils.getAuthToken in the X-Authorization header.
                Request request = new Request.Builder()
                        .url(com.ralsavia.AppUtils.API_URL + "/v1/register")
                        .post(requestBody)
                        .addHeader("X-Authorization", com.ralsavia.AppUtils.getAuthToken(context))
                        .build();
                Response response = client.newCall(request).execute();
                // Any HTTP status is accepted here; only the JSON status field below decides the
                // outcome.
                responseBody = response.body().string();
                System.out.println(responseBody);
            } catch(Exception e) {
                // On any exception the status falls to 0, so showRegisterResult shows "Connection
                // Error".
                e.printStackTrace();
                responseStatus = 0;
                responseMessage = "Connection Error";
                logSelectContent("ERROR_REGISTRATION",responseBody);
            }
            if(responseBody != null) {
                // The body must contain error, message and status. A body that is not such JSON
                // also ends as status 0 with the same message.
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    responseError = jsonObject.getBoolean("error");
                    responseMessage = jsonObject.getString("message");
                    responseStatus = jsonObject.getInt("status");
                } catch(JSONException e) {
                    e.printStackTrace();
                    responseStatus = 0;
                    responseMessage = "Connection Error";
                    logSelectContent("ERROR_REGISTRATION",responseBody);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showRegisterResult(result);
        }

        /**
         * Status 0 hides the spinner and shows the message. Status 1 shows the logging-in message
         * and runs LoginTask with the same credential fields. Any other status leaves the screen
         * unchanged.
         */
        protected void showRegisterResult(Void result){
            switch (responseStatus){
                case 0:
                    progressView.setVisibility(View.GONE);
                    com.ralsavia.AppUtils.showMessage(responseMessage,context);
                    break;
                case 1:
                    progressView.setVisibility(View.GONE);
                    com.ralsavia.AppUtils.showMessage(getResources().getString(com.galtarex.R.string.activity_login_logging_in),context);
                    new LoginTask().execute();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts only email and requestPassword to the login endpoint, copies the returned profile into
     * preferences, then routes the user by the returned status.
     */
    public class LoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            responseBody = null;
            try {
                OkHttpClient.Builder builder = new  OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES);
                builder.writeTimeout(1, TimeUnit.MINUTES);
                builder.readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();
                FormBody requestBody = new FormBody.Builder()
                        .add("email",email)
                        .add("password",requestPassword).build();
                Request request = new Request.Builder()
                        .url(com.ralsavia.AppUtils.API_URL + "/v1/login")
                        .post(requestBody)
                        .addHeader("X-Authorization", com.ralsavia.AppUtils.getAuthToken(context))
                        .build();
                Response response = client.newCall(request).execute();
                responseBody = response.body().string();
                System.out.println(responseBody);
            } catch(Exception e) {
                e.printStackTrace();
                responseStatus = 0;
                // Uses the localized connection-error string, whereas RegisterTask sets fixed
                // text.
                responseMessage = getResources().getString(com.galtarex.R.string.text_connection_error);
                System.out.println(responseBody);
            }
            if(responseBody != null) {
                try {
                    JSONObject mainObject = new JSONObject(responseBody);
                    responseError = mainObject.getBoolean("error");
                    responseMessage = mainObject.getString("message");
                    responseStatus = mainObject.getInt("status");

                    // Profile fields are read only when error is false. Every key below must be
                    // present: one missing key throws, and the catch resets the status to 0 even
                    // if the server said 1, so the user sees a connection error.
                    if(!responseError) {
                        profile = mainObject.getJSONObject("profile");
                        // Only the exact string Y counts as active; any other value marks the
                        // account inactive.
                        if(profile.getString("is_active").contentEquals("Y")) {
                            accountActive = true;
                        } else {
                            accountActive = false;
                        }
                        // username and password are the keys prepareLogin reads back for an email
                        // login, so a later email login reuses these values.
                        com.ralsavia.PreferenceUtil.setString(context, "username", email);
                        com.ralsavia.PreferenceUtil.setString(context, "password", storedPassword);
                        com.ralsavia.PreferenceUtil.setString(context,"userid",String.valueOf(profile.getInt("id")));
                        com.ralsavia.PreferenceUtil.setString(context,"walletid",profile.getString("wallet_id"));
                        com.ralsavia.PreferenceUtil.setInt(context,"parentid",profile.getInt("parent_id"));
                        com.ralsavia.PreferenceUtil.setString(context,"first_name",profile.getString("first_name"));
                        com.ralsavia.PreferenceUtil.setString(context,"last_name",profile.getString("last_name"));
                        com.ralsavia.PreferenceUtil.setString(context,"paypal_account",profile.getString("first_name"));
                        com.ralsavia.PreferenceUtil.setString(context,"last_checkin",profile.getString("rewards_checkin"));
                        com.ralsavia.PreferenceUtil.setString(context,"country",profile.getString("country"));
                        com.ralsavia.PreferenceUtil.setString(context,"userip",profile.getString("ip"));
                        com.ralsavia.PreferenceUtil.setString(context,"userpic",profile.getString("profile_pic"));
                        com.ralsavia.PreferenceUtil.setInt(context,"walletpoin",profile.getInt("points"));
                        com.ralsavia.PreferenceUtil.setString(context,"isenabled",profile.getString("is_active"));
                        com.ralsavia.PreferenceUtil.setString(context,"usedcode\t",profile.getString("is_usecode"));
                        com.ralsavia.PreferenceUtil.setString(context,"paypal_account",profile.getString("paypal_account"));
                        com.ralsavia.PreferenceUtil.setString(context,"mobile",profile.getString("mobile"));
                        com.ralsavia.PreferenceUtil.setString(context,"userbirth",profile.getString("user_birth"));
                        com.ralsavia.PreferenceUtil.setString(context,"usergender",profile.getString("user_sex"));
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    Log.e("ACTIVITY_LOGIN","JSON_ERROR: "+e.getMessage());
                    responseStatus = 0;
                    responseMessage = getResources().getString(com.galtarex.R.string.text_connection_error);
                    logSelectContent("ERROR_LOGIN",responseBody);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showLoginResult(result);
        }

        /**
         * Status 1 relies on accountActive, which parsing sets only when error was false. Active
         * accounts are remembered and sent on; inactive ones get the suspended message. Status 2
         * shows the server's message. Status 3 hides the spinner and starts a registration, whose
         * onPreExecute shows the spinner again.
         */
        protected void showLoginResult(Void result){
            switch (responseStatus){
                case 0:
                    progressView.setVisibility(View.GONE);
                    com.ralsavia.AppUtils.showMessage(responseMessage,context);
                    break;
                case 1:
                    if(accountActive) {
                        progressView.setVisibility(View.GONE);
                        // The remember flag is set only for an active account, just before leaving
                        // this screen.
                        com.ralsavia.PreferenceUtil.setBoolean(context,"isremember",true);
                        continueToApp();
                    } else {
                        // Inactive Account
                        progressView.setVisibility(View.GONE);
                        com.ralsavia.AppUtils.showMessage(getResources().getString(com.galtarex.R.string.activity_login_account_suspended),context);
                    }
                    break;
                case 2:
                    progressView.setVisibility(View.GONE);
                    com.ralsavia.AppUtils.showMessage(responseMessage,context);
                    break;
                case 3:
                    progressView.setVisibility(View.GONE);
                    new RegisterTask().execute();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads credentials from preferences by checking flags in a fixed order: Facebook, Twitter,
     * Google, then email, so the first flag that is set wins. Email login does not assign userId
     * and keeps its previous value. If no flag is set, the fields keep their earlier values and
     * LoginTask still runs.
     */
    public void prepareLogin() {
        if ((com.ralsavia.PreferenceUtil.getBoolean(context, "isfacebooklogin", false))) {
            userId = com.ralsavia.PreferenceUtil.getString(context, "fbid", "");
            firstName = com.ralsavia.PreferenceUtil.getString(context, "fbfname", "");
            lastName = com.ralsavia.PreferenceUtil.getString(context, "fblname", "");
            email = com.ralsavia.PreferenceUtil.getString(context, "fbemail", "");
            picUrl = com.ralsavia.PreferenceUtil.getString(context, "fbpic", "");
            storedPassword = email.substring(1, 2).toUpperCase() + email.substring(1, email.length() - 2)+"4873";
            requestPassword = storedPassword;
            loginType = "fb";
        } else if ((com.ralsavia.PreferenceUtil.getBoolean(context, "istwitterlogin", false))) {
            userId = com.ralsavia.PreferenceUtil.getString(context, "twid", "");
            firstName = com.ralsavia.PreferenceUtil.getString(context, "twfname", "");
            lastName = com.ralsavia.PreferenceUtil.getString(context, "twlname", "");
            email = com.ralsavia.PreferenceUtil.getString(context, "twemail", "");
            picUrl = com.ralsavia.PreferenceUtil.getString(context, "twpic", "");
            storedPassword = email.substring(1, 2).toUpperCase() + email.substring(1, email.length() - 2)+"4873";
            requestPassword = storedPassword;
            loginType = "twitter";
        } else if ((com.ralsavia.PreferenceUtil.getBoolean(context, "isgooglepluslogin", false))) {
            userId = com.ralsavia.PreferenceUtil.getString(context, "gpid", "");
            firstName = com.ralsavia.PreferenceUtil.getString(context, "gpfname", "");
            lastName = com.ralsavia.PreferenceUtil.getString(context, "gplname", "");
            email = com.ralsavia.PreferenceUtil.getString(context, "gpemail", "");
            picUrl = com.ralsavia.PreferenceUtil.getString(context, "gppic", "");
            storedPassword = email.substring(1, 2).toUpperCase() + email.substring(1, email.length() - 2)+"4873";
            requestPassword = storedPassword;
            loginType = "googleplus";
        } else if((com.ralsavia.PreferenceUtil.getBoolean(context, "isemaillogin", false))) {
            firstName = com.ralsavia.PreferenceUtil.getString(context, "first_name", "");
            lastName = com.ralsavia.PreferenceUtil.getString(context, "last_name", "");
            email = com.ralsavia.PreferenceUtil.getString(context, "username", "");
            picUrl = com.ralsavia.PreferenceUtil.getString(context, "userpic", "");
            storedPassword = com.ralsavia.PreferenceUtil.getString(context, "password", "");
            requestPassword = storedPassword;
            loginType = "email";
        }
        new LoginTask().execute();
    }

    /**
     * Builds a titleless dialog with a transparent background over the terms layout. Every way out
     * ends this activity: OK stores the agreement and starts ActivityMain, and Cancel and back
     * both finish. The links only open the browser and leave the dialog open.
     */
    private void showTermsDialog() {
        final Dialog termsDialog = new Dialog(this);
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        termsDialog.setContentView(com.galtarex.R.layout.terms);
        TextView termsLink = (TextView) termsDialog.findViewById(com.galtarex.R.id.link_terms);
        TextView privacyLink = (TextView) termsDialog.findViewById(com.galtarex.R.id.link_privacy);
        TextView ok = (TextView) termsDialog.findViewById(com.galtarex.R.id.btnOk);
        TextView cancel = (TextView) termsDialog.findViewById(com.galtarex.R.id.btnCancel);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appsite.example/terms.html"));
                startActivity(intent);
            }
        });
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appsite.example/privacy.html"));
                startActivity(intent);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener set below finishes this activity, so this path needs no
                // explicit finish.
                termsDialog.dismiss();
                com.ralsavia.PreferenceUtil.setBoolean(context, "termsagreed", true);
                Intent intent = new Intent(context, ActivityMain.class);
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialog.dismiss();
                finish();
            }
        });
        termsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        termsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        termsDialog.show();
    }

    /**
     * After the first successful login, the terms dialog is shown, and it starts ActivityMain once
     * the user agrees. Later logins go straight there and finish this screen. The isFinishing
     * check keeps the dialog from being shown on an activity that is already closing.
     */
    public void continueToApp() {
        if(!com.ralsavia.PreferenceUtil.getBoolean(context, "termsagreed", false)) {
            if(!isFinishing()) showTermsDialog();
        } else {
            Intent mainActivity = new Intent(context, ActivityMain.class);
            startActivity(mainActivity);
            finish();
        }
    }

    /**
     * Sends a Firebase select_content event with the given name and value. It reports sign-in and
     * parse failures, and the value may be null when no body was read.
     */
    public void logSelectContent(String name, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.VALUE, value);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
