/*
 * Lists rewarded-video providers and plays one only after a server check on the wallet's remaining
 * video credits. A tap opens a dialog whose button starts VideoValidTask. If the server reports
 * fewer credits than the stored maximum, the matching provider's video is shown and the dialog
 * closes; otherwise the button shows a no-videos message. Each SDK's completion callback calls
 * rewardVideo, which posts 5 coins for that provider through VideoCoinsTask. SDK setup and
 * listener registration happen once in onViewCreated, and Vungle is paused and resumed along with
 * the fragment.
 */
package com.galtarex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.ralsavia.AppUtils;
import com.dd.processbutton.iml.ActionProcessButton;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment implements View.OnClickListener, AdColonyRewardListener, AppLovinAdDisplayListener {

    private Context context;
    private View rootView = null;
    private boolean viewInitialized = false;
    private int retryCount = 0;
    boolean pending = false;
    LinearLayout vungleLayout, adColonyLayout, chartboostLayout, applovinLayout;
    String adColonyAppId, adColonyZoneId;
    CardView admobNativeCard, admobNativeSecondCard;
    private Boolean adMobEnabled;
    /**
     * Refers to the most recently opened dialog; VideoValidTask dismisses whatever this holds when
     * it finishes, not necessarily the dialog it was started from.
     */
    private Dialog dialog;
    private AppLovinInterstitialAdDialog applovinAdView;
    /**
     * The button of the latest dialog; VideoValidTask sets its progress and text, so a newer
     * dialog takes over those updates.
     */
    private ActionProcessButton checkinButton;
    private Boolean useAdMob = false;
    /**
     * The shared Vungle instance; initVungle, playVungleAd and the pause and resume hooks all act
     * on it.
     */
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Written by VideoValidTask on its background thread and read in its onPostExecute; reset to 0
     * on a network or JSON failure.
     */
    private int videoCredits = 0;
    private AppUtils helper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_videos, container, false);
        }
        // Unlike the cached view, the AppLovin interstitial is recreated on every onCreateView
        // with this fragment as display listener, so showApplovinVideo always uses the newest
        // instance.
        applovinAdView = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getActivity()), getActivity());
        applovinAdView.setAdDisplayListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!viewInitialized) {
            viewInitialized = true;
            context = getActivity();
            rootView = getView();
            // The cast requires the host to be ActivityMain; any other host throws
            // ClassCastException.
            ActivityMain activityMain = (ActivityMain) context;
            activityMain.setToolbarTitle(getResources().getString(R.string.default_screen_name));
            helper = new AppUtils(context);

            adColonyAppId = getResources().getString(R.string.api_ad_colony_app_id);
            adColonyZoneId = getResources().getString(R.string.api_ad_colony_zone_id);
            adMobEnabled = com.ralsavia.PreferenceUtil.getBoolean(context, "enableadmob", false);

            vungleLayout = (LinearLayout) rootView.findViewById(R.id.layout_vungle);
            adColonyLayout = (LinearLayout) rootView.findViewById(R.id.layout_adcolony);
            chartboostLayout = (LinearLayout) rootView.findViewById(R.id.layout_chartBoost);
            applovinLayout = (LinearLayout) rootView.findViewById(R.id.layout_applovin);
            admobNativeCard = (CardView) rootView.findViewById(R.id.admobNative);
            admobNativeSecondCard = (CardView) rootView.findViewById(R.id.admobNative2);

            vungleLayout.setOnClickListener(this);
            adColonyLayout.setOnClickListener(this);
            chartboostLayout.setOnClickListener(this);
            applovinLayout.setOnClickListener(this);

            // Vungle and AdColony are configured only on the first view creation; Vungle loads its
            // placement only after its init succeeds.
            initVungle();
            initAdColony();

            applyBottomMargin();

            Chartboost.setActivityCallbacks(false);
            Chartboost.setDelegate(chartboostDelegate);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            // The rewarded video for location "Default" is requested up front; showChartboostVideo
            // plays it only if it has been cached by the time of the tap.
            Chartboost.cacheRewardedVideo("Default");
        }
    }

    // Bottom margin of the last layout grows with the screen height in dp
    private void applyBottomMargin() {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // E.g. 480 px tall at density 1.5 is 320 dp, at most 400, so the margin is 32 dp, which is
        // 48 px below.
        int heightDp = (int) (dm.heightPixels / dm.density);
        int bottomMargin = 0;
        if (heightDp <= 400) {
            bottomMargin = 32;
        } else if (heightDp > 400 && heightDp <= 720) {
            bottomMargin = 50;
        } else if (heightDp > 720) {
            bottomMargin = 90;
        }

        int bottomMarginPx = (int) (bottomMargin * dm.density);
        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.last_layout);
        ViewGroup.MarginLayoutParams p =
                (ViewGroup.MarginLayoutParams) rl.getLayoutParams();
        // Only the bottom margin is kept; the other three sides are set to 0.
        p.setMargins(0, 0, 0, bottomMarginPx);
        rl.setLayoutParams(p);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A completed Chartboost video always posts 5 coins, whatever reward value Chartboost passes;
     * load failures are ignored.
     */
    private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            rewardVideo(0, "5", "Chartboost");
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        }
    };

    /**
     * Every provider callback passes type 0 and amount "5"; each call runs a separate task on
     * AsyncTask's default executor.
     */
    public void rewardVideo(int type, String amount, String advert) {
        new VideoCoinsTask(type, amount, advert).execute();
    }

    /**
     * An inner task whose field initializers read the enclosing fragment's context, the wallet id
     * and the default error text when the task is constructed, so the fragment must already have
     * run onViewCreated.
     */
    public class VideoCoinsTask extends AsyncTask<Void, Void, Void> {

        Context context = VideosFragment.this.context;
        String walletId = com.ralsavia.PreferenceUtil.getString(VideosFragment.this.context, "walletid", "");
        int type;
        String amount, advert;
        private String response = null;
        private Boolean error = true;
        private String message = VideosFragment.this.context.getResources().getString(R.string.text_connection_error);
        /**
         * Starting at 0 means a task that never parses a response shows the message in
         * onPostExecute.
         */
        private Integer status = 0;

        public VideoCoinsTask(int type, String amount, String advert) {

            this.type = type;
            this.amount = amount;
            this.advert = advert;
        }

        protected Void doInBackground(Void... param) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            OkHttpClient client;
            Request request;
            Response httpResponse;
            try {
                client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();
                final FormBody formBody = new FormBody.Builder()
                        .add("type", String.valueOf(type)).add("advert", advert)
                        .add("amount", String.valueOf(amount))
                        .build();
                // Uses the video-coins endpoint, with the wallet id as the last path segment.
                String url = AppUtils.API_URL + "/easyearn/api/v1/video/coins/" + walletId;
                request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAuthToken(context))
                        .build();
                httpResponse = client.newCall(request).execute();
                // An IOException from the call or the body read leaves response null, so the JSON
                // step is skipped and status stays 0.
                response = httpResponse.body().string();


            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                message = context.getResources().getString(R.string.text_connection_error);
            }
            //parse JSON
            if (response != null) {
                try {
                    // A missing or unconvertible "error" or "status" key throws JSONException and
                    // sets status back to 0.
                    JSONObject object = new JSONObject(response);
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
         * Runs on the UI thread; only status 0 shows a message, and status 1 or any other value
         * ends silently.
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


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initAdColony() {
        // Takes the activity plus the app and zone ids from resources; this fragment becomes the
        // reward listener, so onReward posts the coins.
        AdColony.configure(getActivity(), adColonyAppId, adColonyZoneId);
        AdColony.setRewardListener(this);
    }

    private void initVungle() {
        String appId = getResources().getString(R.string.api_vungle_app_id);
        // On success, the listener loads the placement and replaces any Vungle listeners with
        // vungleListener. On failure it only prints to standard output, so playVungleAd later
        // finds nothing playable and returns.
        VungleInitListener listener=new VungleInitListener() {
            @Override
            public void onSuccess() {
                VunglePub instance = VunglePub.getInstance();
                instance.loadAd("YOUR_VUNGLE_PLACEMENT_ID");
                instance.clearAndSetEventListeners(vungleListener);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("Vungle Load Failed");
            }
        };
        vunglePub.init(getActivity(), appId, new String[]{"YOUR_VUNGLE_PLACEMENT_ID"},listener);
    }

    private final VungleAdEventListener vungleListener = new VungleAdEventListener() {

        @Override
        public void onAdEnd(final String placementReferenceId, final boolean wasSuccessfulView,
                            final boolean wasCallToActionClicked) {
            // Only a view that Vungle reports as successful earns the 5 coins.
            if (wasSuccessfulView) {
                rewardVideo(0, "5", "Vungle VN");
            }
        }

        @Override
        public void onAdStart(String placementReferenceId) {

        }

        @Override
        public void onUnableToPlayAd(final String placementReferenceId, final String reason) {
        }

        @Override
        public void onAdAvailabilityUpdate(final String placementReferenceId, final boolean isAdAvailable) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Keeps Vungle's playback state in step with the fragment's lifecycle, together with
        // onResume below.
        vunglePub.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        vunglePub.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View view) {

        // Each entry opens the same dialog with its provider name. That name is both the dialog
        // title and the key VideoValidTask switches on, so these strings must match its case
        // labels exactly.
        switch (view.getId()) {

            case R.id.layout_vungle:
                showVideoDialog("Vungle VN");
                break;
            case R.id.layout_adcolony:
                showVideoDialog("ADColony");

                break;
            case R.id.layout_chartBoost:
                showVideoDialog("Chartboost");
                break;
            case R.id.layout_applovin:
                showVideoDialog("Applovin");
                break;
        }
    }


    /**
     * Asks the server how many videos this wallet has used for one provider, then either plays
     * that provider's video or reports the limit. It writes to checkinButton and dialog, so it has
     * to be started from an open dialog.
     */
    public class VideoValidTask extends AsyncTask<Void, Void, Void> {

        Context context;
        String walletId;
        private String responseBody = null;
        private Boolean error = true;
        private String creditsText;
        private int maxVideos;
        private String provider;

        public VideoValidTask(Context context, String provider) {

            this.context = context;
            this.walletId = com.ralsavia.PreferenceUtil.getString(this.context, "walletid", "");
            // Defaults to 0. With a limit of 0, no credit count of 0 or more passes the check in
            // onPostExecute, so no video plays.
            this.maxVideos = com.ralsavia.PreferenceUtil.getInt(this.context, "maximumvideo", 0);
            this.provider = provider;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Puts the button in progress mode with a loading label until onPostExecute resets it.
            checkinButton.setProgress(1);
            checkinButton.setText(context.getResources().getString(R.string.loading_videos));
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            OkHttpClient client;
            Request request;
            Response response;
            try {
                client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();
                // The provider name goes into the query as given, e.g. "Applovin".
                String url = AppUtils.API_URL + "/easyearn/api/v1/video/" + walletId + "/valid?provider=" + this.provider;
                request = new Request.Builder()
                        .get()
                        .url(url)
                        .addHeader("X-Authorization", AppUtils.getAuthToken(context))
                        .build();
                response = client.newCall(request).execute();
                responseBody = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed call sets error, so onPostExecute shows the connection error instead of
                // playing anything.
                error = true;
                videoCredits = 0;
            }
            //parse JSON
            if (responseBody != null) {
                try {
                    JSONObject object = new JSONObject(responseBody);
                    error = object.getBoolean("error");
                    // The credit count arrives as a string and is parsed to an int, e.g. "3" gives
                    // 3.
                    creditsText = object.getString("videos_credits");
                    videoCredits = Integer.parseInt(creditsText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = true;
                    videoCredits = 0;
                }
            }
            return null;
        }

        /**
         * On the UI thread, the button is reset first. With no error and, say, 3 credits against a
         * maximum of 5, the provider's video is shown and the dialog is dismissed. With 5 of 5,
         * the dialog stays open and the button text names the provider. A server error of true
         * shows the connection message.
         */
        protected void onPostExecute(Void arg) {
            checkinButton.setProgress(0);
            if (error) {
                AppUtils.showMessage(context.getResources().getString(R.string.text_connection_error), context);
            } else if (videoCredits < maxVideos) {
                switch (provider) {
                    case "Applovin":
                        showApplovinVideo();
                        break;
                    case "ADColony":
                        showAdColonyVideo();
                        break;
                    case "Vungle VN":
                        playVungleAd();
                        break;
                    case "Chartboost":
                        showChartboostVideo();
                        break;
                }
                dialog.dismiss();
            } else
                checkinButton.setText(context.getResources().getString(R.string.no_videos_from) + provider);
        }
    }


    private void validateVideoProvider(String provider) {
        // Each call starts a new task, so repeated taps on the dialog button run repeated checks.
        new VideoValidTask(context, provider).execute();
    }

    @Override
    public void b(AppLovinAd appLovinAd) {

    }

    @Override
    public void a(AppLovinAd appLovinAd) {

        // Posts 5 coins as "Applovin" each time AppLovin invokes this listener method.
        rewardVideo(0, "5", "Applovin");
    }

    @Override
    public void onReward(AdColonyReward adColonyReward) {
        // Credits a fixed 5 coins, regardless of the reward object's contents.
        rewardVideo(0, "5", "ADColony");
    }

    private void showChartboostVideo() {

        // If the Default video is not cached yet, nothing plays and the user gets no message.
        if (Chartboost.hasRewardedVideo("Default")) {
            Chartboost.showRewardedVideo("Default");
        }
    }

    private void showAdColonyVideo() {
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void a(AdColonyInterstitial ad) {
                ad.a();
            }
        };
        // Requests an interstitial for the configured zone; the listener calls ad.a() on the
        // interstitial it receives.
        AdColony.requestInterstitial(adColonyZoneId, listener);
    }

    public void showApplovinVideo() {
        // When applovinAdView.b() returns false, a not-ready toast is shown instead.
        if (applovinAdView.b()) {
            applovinAdView.a();
        } else {
            Toast.makeText(getActivity(), context.getResources().getString(R.string.video_not_ready), Toast.LENGTH_SHORT).show();
        }
    }

    public void playVungleAd() {
        final AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();

        // Plays only if the placement loaded after init succeeded; otherwise returns silently.
        if (vunglePub.isAdPlayable("YOUR_VUNGLE_PLACEMENT_ID")) {
            vunglePub.playAd("YOUR_VUNGLE_PLACEMENT_ID", globalAdConfig);
        }
    }

    private void showVideoDialog(final String provider) {
        // A new dialog is built on every tap and overwrites the dialog and checkinButton fields
        // that VideoValidTask later uses.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_video);
        checkinButton = (ActionProcessButton) dialog.findViewById(R.id.btnCheckin);
        TextView myTitle = (TextView) dialog.findViewById(R.id.title);
        myTitle.setText(provider);
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateVideoProvider(provider);
            }
        });
        dialog.show();

    }
}
