/*
 * Shows a list of survey offers and sends a tap on each of its three entries to one of three
 * places: a Kiip check-in dialog, a MarketResearchActivity launch, or a web survey wall opened in
 * a Custom Tab. Each route is keyed by the wallet id stored in preferences. Setup runs once per
 * fragment instance in onViewCreated, guarded by viewInitialized, and registers the fragment as
 * Kiip's content listener. When Kiip delivers content, postCoins starts a SurveyCoinsTask, which
 * posts the quantity to the server's user-coins endpoint on a background thread and shows a
 * message on the UI thread when the parsed status is 0. The Kiip moment path needs a stored gender
 * and otherwise sends the user to profile editing.
 */
package com.galtarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adscendmedia.sdk.ui.MarketResearchActivity;
import com.ralsavia.AppUtils;
import com.tornevia.CustomTabOpener;
import com.dd.processbutton.iml.ActionProcessButton;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveysFragment extends Fragment implements View.OnClickListener, Kiip.OnContentListener {

    private Context context;
    private View rootView = null;
    /**
     * Set on the first onViewCreated so that views, listeners and the Kiip listener are wired only
     * once; rootView is kept across view recreation, so later calls see the same already-wired
     * views.
     */
    private boolean viewInitialized = false;
    private int retryCount = 0;
    int mode = 0;
    private boolean loaded = false;
    LinearLayout kiipLayout, ascendLayout, wannaSurveyLayout;
    CardView admobNativeCard, admobNativeSecondCard;
    private Boolean adMobEnabled;
    private CustomTabOpener tabHelper;
    private com.ralsavia.AppUtils utility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated hierarchy is cached in rootView, so returning to this fragment reuses it
        // and its click listeners instead of inflating a fresh one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_surveys, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!viewInitialized) {
            viewInitialized = true;
            // context is the hosting activity and is cast to ActivityMain on the next line;
            // hosting this fragment in any other activity throws ClassCastException here.
            context = getActivity();
            rootView = getView();
            ActivityMain activityMain = (ActivityMain) context;
            activityMain.setToolbarTitle(getResources().getString(R.string.default_screen_name));
            utility = new com.ralsavia.AppUtils(context);
            adMobEnabled = com.ralsavia.PreferenceUtil.getBoolean(context, "enableadmob", false);
            kiipLayout = (LinearLayout) rootView.findViewById(R.id.layout_kiip);
            ascendLayout = (LinearLayout) rootView.findViewById(R.id.layout_ams);
            wannaSurveyLayout = (LinearLayout) rootView.findViewById(R.id.layout_wannasurvey);
            admobNativeCard = (CardView) rootView.findViewById(R.id.admobNative);
            admobNativeSecondCard = (CardView) rootView.findViewById(R.id.admobNative2);

            kiipLayout.setOnClickListener(this);
            ascendLayout.setOnClickListener(this);
            wannaSurveyLayout.setOnClickListener(this);

            // Must run after rootView is assigned, because it looks up last_layout inside it.
            applyBottomMargin();

            tabHelper = new CustomTabOpener();

            // From here on, onContent may be called and reads the context field set above.
            Kiip.getInstance().setOnContentListener(this);
        }
    }

    // Bottom margin of the last layout grows with the screen height in dp
    private void applyBottomMargin() {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen height in dp is pixels divided by density, truncated; e.g. 1920 px at density 3.0
        // gives 640 dp, which falls in the 400–720 band and selects a 50 dp margin.
        int heightDp = (int) (dm.heightPixels / dm.density);
        int bottomMargin = 0;
        if (heightDp <= 400) {
            bottomMargin = 32;
        } else if (heightDp > 400 && heightDp <= 720) {
            bottomMargin = 50;
        } else if (heightDp > 720) {
            bottomMargin = 90;
        }

        // Converts the chosen dp value back to pixels, so 50 dp at density 3.0 becomes 150 px;
        // setMargins below also resets left, top and right to 0.
        int bottomMarginPx = (int) (bottomMargin * dm.density);
        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.last_layout);
        // The cast needs last_layout's parent to supply margin-capable layout params.
        ViewGroup.MarginLayoutParams p =
                (ViewGroup.MarginLayoutParams) rl.getLayoutParams();
        p.setMargins(0, 0, 0, bottomMarginPx);
        rl.setLayoutParams(p);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Static, so callers need no fragment instance. The task reads the wallet id from preferences
     * when it is constructed and runs on AsyncTask's default executor.
     */
    public static void postCoins(Context context, int type, String amount, String advert) {
        new SurveyCoinsTask(context, type, amount, advert).execute();
    }

    @Override
    public void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature) {
        // Credits Kiip content as type 0 with the reported quantity, e.g. quantity 10 posts amount
        // "10" with advert "Kiip"; momentId, transactionId and signature are not sent to the
        // server.
        postCoins(context, 0, quantity + "", "Kiip");
    }


    /**
     * Posts one coin award for the stored wallet id and reports failure through
     * AppUtils.showMessage. Because status starts at 0, any path that never parses a response ends
     * in the failure branch of onPostExecute.
     */
    public static class SurveyCoinsTask extends AsyncTask<Void, Void, Void> {

        Context context;
        String walletId;
        int type;
        String amount, advert;
        private String responseBody = null;
        private Boolean error = true;
        private String message = "Connection Error";
        private Integer status = 0;

        public SurveyCoinsTask(Context context, int type, String amount, String advert) {

            this.context = context;
            // Read once, on the constructing thread; an empty stored id produces a URL ending in
            // "/coins/".
            this.walletId = com.ralsavia.PreferenceUtil.getString(context, "walletid", "");

            this.type = type;
            this.amount = amount;
            this.advert = advert;
        }

        protected Void doInBackground(Void... param) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            OkHttpClient client;
            Request request;
            try {
                // A new client is built per task, with one-minute connect, write and read
                // timeouts, so each phase can keep this background thread waiting up to a minute.
                client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();
                final FormBody formBody = new FormBody.Builder()
                        .add("type", String.valueOf(type)).add("advert", advert)
                        .add("amount", String.valueOf(amount))
                        .build();
                // The wallet id is the last path segment, so each award is addressed to that
                // wallet.
                String url = AppUtils.API_URL + "/easyearn/api/v1/user/coins/" + walletId;
                request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAuthToken(context))
                        .build();
                Response response = client.newCall(request).execute();
                // The whole body is read into a string. An IOException from the call or from the
                // read leaves responseBody null, which skips the JSON step and keeps status 0.
                responseBody = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                message = context.getResources().getString(R.string.text_connection_error);
            }
            //parse JSON
            if (responseBody != null) {
                try {
                    // getBoolean and getInt throw JSONException when a key is missing or cannot be
                    // converted, which resets status to 0 and shows the connection error. A server
                    // status of 0 leads to the same message.
                    JSONObject object = new JSONObject(responseBody);
                    error = object.getBoolean("error");
                    status = object.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                    message = context.getResources().getString(R.string.text_connection_error);
                }
            }

            return null;
        }


        /**
         * Runs on the UI thread. Only status 0 shows the stored message; status 1 and any other
         * value end silently.
         */
        protected void onPostExecute(Void arg) {
            switch (status) {
                case 0:
                    AppUtils.showMessage(message, context);
                    message = "failed";
                    break;
                case 1:
                    message = "success";
                    break;
            }
        }
    }

    private void showFragment(Fragment fragment, String fragTag) {
        // instanceof is false for a null activity, so nothing is loaded when the fragment is
        // detached or hosted elsewhere.
        if (getActivity() instanceof ActivityMain && getActivity() != null) {
            ActivityMain activityMain = (ActivityMain) getActivity();
            activityMain.loadFragment(fragment, fragTag);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Read on every tap, so both the offer activity and the web wall get the currently stored
        // wallet id.
        String walletId = com.ralsavia.PreferenceUtil.getString(context, "walletid", "");
        switch (view.getId()) {
            case R.id.layout_kiip:
                showKiipDialog();
                break;
            case R.id.layout_ams:
                String publisherId = getResources().getString(R.string.api_ascendmedia_publisher_id);
                String surveyId = getResources().getString(R.string.api_ascendmedia_survey_id);
                // Passes the activity, the publisher and survey ids from string resources, and the
                // wallet id to MarketResearchActivity.a, and starts whatever intent it returns.
                startActivity(MarketResearchActivity.a(getActivity(), publisherId, surveyId, walletId));
                break;
            case R.id.layout_wannasurvey:
                // The wallet id is appended as the final userId query value without URL encoding.
                Uri uri = Uri.parse("https://wall.wannads.com/wall/surveys?apiKey=YOUR_WANNADS_API_KEY&userId=" + walletId);
                openCustomTab(uri);
                break;

        }

    }

    /**
     * Builds a Custom Tab in the app's primary colours with push-in and slide-out animations. If
     * CustomTabOpener takes its fallback path, the URI is opened through a plain ACTION_VIEW
     * intent instead.
     */
    private void openCustomTab(Uri url) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.material_color_primary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.material_color_primary_dark));
        builder.setShowTitle(true);
        builder.addDefaultShareMenuItem();
        builder.setStartAnimations(context, R.anim.push_right_in, R.anim.push_right_out);
        builder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        CustomTabsIntent customTabsIntent = builder.build();

        CustomTabOpener.open(getActivity(), customTabsIntent, url,
                new CustomTabOpener.FallbackCallback() {
                    @Override
                    public void onFallback(Activity activity, Uri uri) {
                        openUri(uri);
                    }
                }
        );
    }

    private void openUri(Uri uri) {
        // Android's startActivity throws ActivityNotFoundException when no installed app can
        // handle the URI.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

    }


    /**
     * A stored gender counts as proof of a completed profile; without one, the user is sent to
     * EditProfileFragment. Otherwise email, gender and birthday from preferences are pushed to
     * Kiip before the moment is saved, and a returned Poptart is shown by ActivityMain. Coins are
     * posted separately, through onContent.
     */
    public void saveKiipMoment() {
        if (com.ralsavia.PreferenceUtil.getString(context, "usergender", "").isEmpty()) {
            Toast.makeText(context, "Complete Your Profile and Try Again", Toast.LENGTH_LONG).show();
            showFragment(new EditProfileFragment(), "FragEditProfile");
        } else {
            Kiip.getInstance().setEmail(com.ralsavia.PreferenceUtil.getString(context, "username", ""));
            Kiip.getInstance().setGender(com.ralsavia.PreferenceUtil.getString(context, "usergender", ""));
            // parseBirthday returns null for an empty or unparseable value, so Kiip then receives
            // a null birthday.
            Kiip.getInstance().setBirthday(parseBirthday(com.ralsavia.PreferenceUtil.getString(context, "userbirth", "")));
            Kiip.getInstance().saveMoment("keepcash", new Kiip.Callback() {
                @Override
                public void onFailed(Kiip manager, Exception exception) {
                }

                @Override
                public void onFinished(Kiip manager, final Poptart poptart) {
                    if (poptart != null) {
                        // The callback can arrive after the fragment has detached; this check
                        // avoids casting a missing activity.
                        if (getActivity() != null) {
                            ((ActivityMain) getActivity()).showPoptart(poptart);
                        }
                    } else {
                        Toast.makeText(context, "Kiip not ready, Please try again later", Toast.LENGTH_LONG).show();
                    }
                }

            });
        }
    }

    private Date parseBirthday(String birthday) {
        Date birth = null;
        // Expects day, abbreviated month and year separated by spaces, e.g. "05 Mar 1990", with
        // month names in the default locale. Any other form logs the ParseException and returns
        // null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        try {
            birth = dateFormat.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return birth;
    }

    /**
     * Shows a title-less dialog with a transparent background. Its check-in button calls
     * saveKiipMoment and dismisses the dialog at once, without waiting for Kiip's callback.
     */
    private void showKiipDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_kiip);

        ActionProcessButton btnCheckin = (ActionProcessButton) dialog.findViewById(R.id.btnCheckin);

        btnCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveKiipMoment();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
