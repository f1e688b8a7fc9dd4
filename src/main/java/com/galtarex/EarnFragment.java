/*
 * Builds the app's earning screen: it inflates one layout, binds many clickable rows, and sends
 * each click by view id to an offerwall SDK, a web wall, a child fragment or a rewarded-video
 * flow. onViewCreated does one-time setup behind the initialized flag, including SDK start-up,
 * while onResume and onPause pass lifecycle events on to NativeX and IronSource. Every reward
 * callback goes through awardCoins, which posts the amount to the server in a CoinUpdateTask.
 * Video rows first open a dialog whose button runs VideoCheckTask, and the shared fields
 * videoDialog, videoButton and videoCredits link that dialog to the task that decides whether to
 * play.
 */
package com.galtarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adscendmedia.sdk.ui.OffersActivity;
import com.selnetia.publishersdk.AyetSdk;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.tornevia.CustomTabOpener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.fyber.requesters.RequestError;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.onesignal.OneSignal;
import com.view.RobotoTextView;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;
import com.weltaren.b_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for clicks, AdColony rewards, AppLovin display events,
 * IronSource offerwall events and NativeX callbacks. That is why several overloads named a and b
 * appear below; each is told apart only by its parameter types.
 */
public class EarnFragment extends Fragment implements
        View.OnClickListener,
        com.adcolony.sdk.AdColonyRewardListener,
        com.applovin.sdk.AppLovinAdDisplayListener,
        OfferwallListener,
        com.nativex.monetization.e.h,
        com.nativex.monetization.e.j,
        com.nativex.monetization.e.k {

    /**
     * Clickable rows, looked up in onViewCreated. Each one registers this fragment as its click
     * listener, so onClick must have a case for its id or tapping it does nothing.
     */
    LinearLayout layoutDaily;
    LinearLayout layoutBig;
    RelativeLayout layoutAbcmouse;
    LinearLayout layoutNativex;
    LinearLayout layoutSs;
    LinearLayout layoutFyber;
    LinearLayout layoutSuperRewards;
    LinearLayout layoutAscendMedia;
    LinearLayout layoutSurvey;
    LinearLayout layoutAdgate;
    LinearLayout layoutWannads;
    LinearLayout layoutPersona;
    LinearLayout layoutHangmyads;
    LinearLayout layoutWeltaren;
    LinearLayout layoutCpalead;
    LinearLayout layoutAdwork;
    LinearLayout layoutKiwi;
    LinearLayout layoutAyet;
    LinearLayout layoutVideo;
    LinearLayout layoutInvite;
    LinearLayout layoutCode;
    LinearLayout layoutLock;
    LinearLayout layoutKickass;
    LinearLayout layoutVungle;
    LinearLayout layoutAdcolony;
    LinearLayout layoutChartboost;
    LinearLayout layoutApplovin;

    LinearLayout layoutPubNative;
    RobotoTextView titlePubnative;
    RobotoTextView descriptionPubnative;
    RobotoTextView ctaPubnative;
    ImageView iconPubnative;
    ImageView privacyIcon;
    CardView pubNativeContainer;

    /**
     * Loaded from string resources in onViewCreated. initAdColony needs both values before it
     * runs, and showAdColonyVideo reuses the zone id to request an interstitial.
     */
    String adColonyAppId;
    String adColonyZoneId;
    // Admob
    private CardView admobNativeCard;
    private CardView admobNativeCard2;

    private Context context;
    /**
     * Read from the "enableadmob" preference and false when that key was never stored.
     */
    private Boolean admobEnabled;
    /**
     * Cached so that onCreateView inflates only once and returns the same view on later calls.
     * Together with initialized, this keeps the setup in onViewCreated from binding listeners or
     * starting SDKs a second time.
     */
    private View rootView = null;
    private boolean initialized = false;
    private AppUtils utility;

    /**
     * Holds the total from the most recent NativeX reward callback. That total is sent to the
     * server as a string.
     */
    private int nativeXCoins = 0;
    /**
     * Set by the NativeX session callback; showNativeX checks it before asking NativeX to show
     * anything.
     */
    private Boolean nativeXReady = false;
    private int bonusCounter = 0;
    /**
     * Holds the last intent delivered by the Fyber callback and is reset to null when the request
     * fails.
     */
    Intent offerIntent = null;

    private String sdkKey = "YOUR_SDK_KEY";

    private CustomTabOpener customTabsHelper;

    RobotoTextView alertOk;
    RobotoTextView alertCancel;
    RelativeLayout layoutAlert;

    /**
     * Created in initWeltaren. The layout_weltaren click calls a() on it, so it must exist before
     * that row can be tapped.
     */
    private b_2 weltarenWall;

    /**
     * Shared singleton, used by initVungle to load the placement and by showVungleVideo to play
     * it.
     */
    final VunglePub vunglePub = VunglePub.getInstance();

    /**
     * showVideoDialog replaces these fields each time it runs, and VideoCheckTask reads them when
     * it finishes. The task therefore always acts on the dialog that was opened most recently.
     */
    private Dialog videoDialog;
    /**
     * Written by VideoCheckTask on its background thread and read in its onPostExecute; it holds
     * the video count the server reports as already credited.
     */
    private int videoCredits = 0;
    private ActionProcessButton videoButton;

    TextView textDailyBonus;
    TextView textInviteBonus;
    TextView textCodeBonus;

    // ApplovinAdView
    private com.applovin.adview.AppLovinInterstitialAdDialog applovinAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates only on the first call; after that the cached view is returned, so view state
        // and bound listeners survive when the fragment is shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One-time guard. Without it, returning to this fragment would bind listeners again and
        // re-run SDK initialization.
        if (!initialized) {
            initialized = true;
            // The host activity becomes the context for preference reads, dialogs and toasts.
            // CoinUpdateTask later casts this same context to ActivityMain to report errors.
            context = getActivity();
            rootView = getView();
            utility = new AppUtils(context);

            // Default false when the key is absent.
            admobEnabled = PreferenceUtil.getBoolean(context, "enableadmob", false);

            adColonyAppId = getResources().getString(R.string.api_ad_colony_app_id);
            adColonyZoneId = getResources().getString(R.string.api_ad_colony_zone_id);

            layoutDaily = (LinearLayout) rootView.findViewById(R.id.layout_daily);
            layoutBig = (LinearLayout) rootView.findViewById(R.id.layout_big);
            layoutNativex = (LinearLayout) rootView.findViewById(R.id.layout_nativex);
            layoutFyber = (LinearLayout) rootView.findViewById(R.id.layout_fyber);
            layoutSs = (LinearLayout) rootView.findViewById(R.id.layout_ss);
            layoutSuperRewards = (LinearLayout) rootView.findViewById(R.id.layout_sr);
            layoutAscendMedia = (LinearLayout) rootView.findViewById(R.id.layout_am);
            layoutSurvey = (LinearLayout) rootView.findViewById(R.id.layout_survey);
            layoutAdgate = (LinearLayout) rootView.findViewById(R.id.layout_adgate);
            layoutWannads = (LinearLayout) rootView.findViewById(R.id.layout_wannads);
            layoutHangmyads = (LinearLayout) rootView.findViewById(R.id.layout_hangmyads);
            layoutPersona = (LinearLayout) rootView.findViewById(R.id.layout_ps);
            layoutWeltaren = (LinearLayout) rootView.findViewById(R.id.layout_weltaren);
            layoutVideo = (LinearLayout) rootView.findViewById(R.id.layout_video);
            layoutInvite = (LinearLayout) rootView.findViewById(R.id.layout_invite);
            layoutCode = (LinearLayout) rootView.findViewById(R.id.layout_code);
            admobNativeCard = (CardView) rootView.findViewById(R.id.admobNative);
            admobNativeCard2 = (CardView) rootView.findViewById(R.id.admobNative2);
            layoutLock = (LinearLayout) rootView.findViewById(R.id.layout_lock);
            layoutAbcmouse = (RelativeLayout) rootView.findViewById(R.id.layout_abcmouse);
            layoutKickass = (LinearLayout) rootView.findViewById(R.id.layout_kickass);
            layoutCpalead = (LinearLayout) rootView.findViewById(R.id.layout_cpalead);
            layoutAdwork = (LinearLayout) rootView.findViewById(R.id.layout_adwork);
            layoutKiwi = (LinearLayout) rootView.findViewById(R.id.layout_kiwi);
            layoutAyet = (LinearLayout) rootView.findViewById(R.id.layout_ayet);
            layoutVungle = (LinearLayout) rootView.findViewById(R.id.layout_vungle);
            layoutAdcolony = (LinearLayout) rootView.findViewById(R.id.layout_adcolony);
            layoutChartboost = (LinearLayout) rootView.findViewById(R.id.layout_chartBoost);
            layoutApplovin = (LinearLayout) rootView.findViewById(R.id.layout_applovin);

            layoutAlert = (RelativeLayout) rootView.findViewById(R.id.layout_alert);
            alertOk = (RobotoTextView) rootView.findViewById(R.id.alert_ok);
            alertCancel = (RobotoTextView) rootView.findViewById(R.id.alert_cancel);

            textDailyBonus = (TextView) rootView.findViewById(R.id.text_daily_bonus);
            textInviteBonus = (TextView) rootView.findViewById(R.id.text_invite_bonus);
            textCodeBonus = (TextView) rootView.findViewById(R.id.text_code_bonus);
            // Must come after the three bonus text views are looked up, because updateBonusTexts
            // writes into them directly.
            updateBonusTexts();

            pubNativeContainer = (CardView) rootView.findViewById(R.id.pubNativeContainer);
            layoutPubNative = (LinearLayout) rootView.findViewById(R.id.layout_pubNative);
            titlePubnative = (RobotoTextView) rootView.findViewById(R.id.title_pubnative);
            descriptionPubnative = (RobotoTextView) rootView.findViewById(R.id.description_pubnative);
            ctaPubnative = (RobotoTextView) rootView.findViewById(R.id.cta_pubnative);
            iconPubnative = (ImageView) rootView.findViewById(R.id.icon_pubnative);
            privacyIcon = (ImageView) rootView.findViewById(R.id.privacy);

            // The alert banner is evaluated only when "receivingalerts" is true; otherwise
            // layoutAlert keeps whatever visibility the layout gives it.
            if (PreferenceUtil.getBoolean(context, "receivingalerts", false)) {
                updateAlertVisibility();
            }

            layoutDaily.setOnClickListener(this);
            layoutBig.setOnClickListener(this);
            layoutNativex.setOnClickListener(this);
            layoutSs.setOnClickListener(this);
            layoutFyber.setOnClickListener(this);
            layoutSuperRewards.setOnClickListener(this);
            layoutAscendMedia.setOnClickListener(this);
            layoutWannads.setOnClickListener(this);
            layoutAdgate.setOnClickListener(this);
            layoutPersona.setOnClickListener(this);
            layoutLock.setOnClickListener(this);
            layoutAbcmouse.setOnClickListener(this);
            layoutWeltaren.setOnClickListener(this);
            layoutHangmyads.setOnClickListener(this);
            layoutSurvey.setOnClickListener(this);
            layoutVideo.setOnClickListener(this);
            layoutInvite.setOnClickListener(this);
            layoutCode.setOnClickListener(this);
            alertOk.setOnClickListener(this);
            alertCancel.setOnClickListener(this);
            layoutKickass.setOnClickListener(this);
            layoutCpalead.setOnClickListener(this);
            layoutAdwork.setOnClickListener(this);
            layoutKiwi.setOnClickListener(this);
            layoutAyet.setOnClickListener(this);
            layoutVungle.setOnClickListener(this);
            layoutAdcolony.setOnClickListener(this);
            layoutChartboost.setOnClickListener(this);
            layoutApplovin.setOnClickListener(this);

            // Reused by openCustomTab for every web wall.
            customTabsHelper = new CustomTabOpener();

            //  Initialize Super Sonic
            initIronSource();

            // init Weltaren
            initWeltaren();

            // The ABC row appears only when it is enabled and the stored country string contains
            // the device's country code. Because contains is used, a stored value such as "US,CA"
            // matches both "US" and "CA"; the default "US" matches only US devices.
            String country = AppUtils.getCountryCode(context);
            String abcCountry = PreferenceUtil.getString(context, "countryabcm", "US");
            Boolean enabledAbc = PreferenceUtil.getBoolean(context, "enableabcm", false);
            if (enabledAbc && abcCountry.contains(country)) {
                layoutAbcmouse.setVisibility(View.VISIBLE);
            }

            // Applovin AdView
            applovinAdView = com.applovin.adview.AppLovinInterstitialAd.create(com.applovin.sdk.AppLovinSdk.getInstance(getActivity()), getActivity());
            // This fragment becomes the display listener, so the AppLovin reward path runs through
            // a(AppLovinAd) below.
            applovinAdView.setAdDisplayListener(this);

            //  Adcolony
            adColonyAppId = getResources().getString(R.string.api_ad_colony_app_id);
            adColonyZoneId = getResources().getString(R.string.api_ad_colony_zone_id);

            //  Chartboost
            Chartboost.setActivityCallbacks(false);
            // The delegate must be installed before caching so that reward callbacks reach
            // chartboostDelegate. The rewarded video is pre-cached at location "Default", which is
            // the same location showChartboostVideo checks.
            Chartboost.setDelegate(chartboostDelegate);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.cacheRewardedVideo("Default");

            //  Vungle
            initVungle();

            //  AdColony
            initAdColony();
        }
    }

    /**
     * Configures AdColony with the ids read earlier in onViewCreated and sets this fragment as
     * reward listener, so finished videos arrive in onReward.
     */
    private void initAdColony() {
        com.adcolony.sdk.AdColony.configure(getActivity(), adColonyAppId, adColonyZoneId);
        com.adcolony.sdk.AdColony.setRewardListener(this);
    }

    /**
     * Starts Vungle with a single placement. Only after initialization succeeds does it load that
     * placement and install vungleListener, so a failed start leaves no playable ad.
     */
    private void initVungle() {
        String vungleAppId = getResources().getString(R.string.api_vungle_app_id);
        // This must equal the id used in showVungleVideo, because only this placement is
        // registered and loaded.
        final String placementId = "DEFAULT79655";
        vunglePub.init(getActivity(), vungleAppId, new String[]{placementId}, new VungleInitListener() {
            @Override
            public void onSuccess() {
                // Loads the ad and attaches listeners only once initialization has confirmed
                // success; clearAndSetEventListeners drops any listener set earlier.
                final VunglePub vunglePub = VunglePub.getInstance();
                vunglePub.loadAd(placementId);
                vunglePub.clearAndSetEventListeners(vungleListener);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Failure is only printed. showVungleVideo then finds no playable ad and silently
                // does nothing.
                System.out.println("Vungle Load Failed");
            }
        });
    }

    /**
     * Shows the opt-in banner until "alertsopted" is true. Both banner buttons and both
     * disable-dialog buttons set that flag, so any answer hides the banner for good.
     */
    public void updateAlertVisibility() {
        Boolean optedin = PreferenceUtil.getBoolean(context, "alertsopted", false);
        if (!optedin) {
            if (layoutAlert.getVisibility() == View.GONE)
                layoutAlert.setVisibility(View.VISIBLE);
        } else {
            if (layoutAlert.getVisibility() == View.VISIBLE)
                layoutAlert.setVisibility(View.GONE);
        }
    }

    public void updateBonusTexts() {
        // Defaults of 5, 50 and 50 apply when the server values were never stored. For example,
        // with nothing stored the invite text reads "50" followed by the premium suffix.
        int daily = PreferenceUtil.getInt(context, "dailybonus", 5);
        int invite = PreferenceUtil.getInt(context, "invitebonus", 50);
        int codeBonus = PreferenceUtil.getInt(context, "codebonus", 50);

        textDailyBonus.setText(daily + "");
        textInviteBonus.setText(invite + getResources().getString(R.string.text_premium));
        textCodeBonus.setText(codeBonus + getResources().getString(R.string.text_premium));
    }

    /**
     * Sets the offerwall listener and the user id before init, so offerwall events come back to
     * this fragment and are tied to the stored wallet id, or to an empty id if none is stored.
     */
    private void initIronSource() {
        String walletId = PreferenceUtil.getString(context, "walletid", "");
        String appKey = getResources().getString(R.string.api_super_sonic_app_key);
        IronSource.setOfferwallListener(this);
        IronSource.setUserId(walletId);
        IronSource.init(getActivity(), appKey, IronSource.AD_UNIT.OFFERWALL);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * NativeX reward callback. It adds up the int each item of rewards.b() yields and sends the
     * total as one award: items of 10 and 15 become a single award of "25" labelled "NativeX".
     */
    @Override
    public void a(com.nativex.monetization.b.b rewards) {
        int coinValue = 0;
        for (com.nativex.monetization.a.a.b reward : rewards.b()) {
            coinValue += (reward.a());
        }
        this.nativeXCoins = coinValue;
        awardCoins(0, String.valueOf(this.nativeXCoins), "NativeX");
    }

    /**
     * Single funnel for every provider's reward. Each call starts a new CoinUpdateTask, so two
     * quick rewards produce two independent server posts.
     */
    public void awardCoins(int type, String amount, String advert) {
        new CoinUpdateTask(type, amount, advert).execute();
    }

    @Override
    public void onOfferwallAvailable(boolean available) {

    }

    @Override
    public void onOfferwallOpened() {

    }

    @Override
    public void onOfferwallShowFailed(IronSourceError ironSourceError) {

    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        return false;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {

    }

    @Override
    public void onOfferwallClosed() {

    }

    @Override
    public void b(com.applovin.sdk.AppLovinAd applovinAd) {

    }

    /**
     * AppLovin display callback: every call awards a fixed 5 coins labelled "Applovin", whatever
     * the ad.
     */
    @Override
    public void a(com.applovin.sdk.AppLovinAd applovinAd) {
        awardCoins(0, "5", "Applovin");
    }

    /**
     * Awards a fixed 5 coins per AdColony reward callback and ignores the contents of the reward
     * object.
     */
    @Override
    public void onReward(com.adcolony.sdk.AdColonyReward adColonyReward) {
        awardCoins(0, "5", "ADColony");
    }

    /**
     * Uses the activity context stored in onViewCreated; the task updates videoButton, so a video
     * dialog must already be open.
     */
    private void startVideoCheck(String provider) {
        new VideoCheckTask(context, provider).execute();
    }

    /**
     * Child screens are swapped in through the host activity. If the host is not ActivityMain, the
     * click has no effect.
     */
    private void openFragment(Fragment fragment, String fragmentTag) {
        if (getActivity() != null && getActivity() instanceof ActivityMain) {
            ((ActivityMain) getActivity()).loadFragment(fragment, fragmentTag);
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

    /**
     * NativeX session callback, triggered by the call made in onResume. On success it marks
     * NativeX ready and makes a follow-up call for the Main_Menu_Screen placement; any exception
     * from that call is logged and swallowed, and nativeXReady stays true.
     */
    @Override
    public void a(boolean success, boolean offerWallEnabled, String sessionId) {
        if (success) {
            nativeXReady = true;
            try {
                com.nativex.monetization.b_2.b(getActivity(), NativeXAdPlacement.Main_Menu_Screen, EarnFragment.this);
            } catch (Exception exception) {
                Log.d("NativeX Crash Saved", exception.toString());
            }
        } else {
            nativeXReady = false;
        }
    }

    /**
     * Only asks NativeX to show the placement once the session callback has reported success;
     * otherwise it just logs the tap.
     */
    public void showNativeX() {
        if (nativeXReady) {
            com.nativex.monetization.b_2.a(getActivity(), NativeXAdPlacement.Main_Menu_Screen, this);
        } else {
            Log.d("ShowAd", "Can't show ads but still button clicked");
        }
    }

    /**
     * Unlike the other walls, the wallet id falls back to "Weltaren" when none is stored. The
     * static setup call runs before the wall object is fetched, and the wallet id is then passed
     * to that object.
     */
    private void initWeltaren() {
        String walletId = PreferenceUtil.getString(context, "walletid", "Weltaren");
        String appId = getResources().getString(R.string.weltaren_app_id);
        com.weltaren.a_2.a(context, appId, null);
        this.weltarenWall = com.weltaren.a_2.a(getActivity(), appId);
        this.weltarenWall.a(walletId);
    }

    @Override
    public void onPause() {
        super.onPause();

        //  Super Sonic
        IronSource.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        //  NativeX
        com.nativex.monetization.b_2.a(getActivity(), getResources().getString(R.string.api_nativex_app_id), EarnFragment.this);
        // Runs on every resume, so the NativeX session is started again each time and its result
        // arrives in a(boolean, boolean, String). The IronSource onResume call below pairs with
        // the onPause call above.
        com.nativex.monetization.b_2.a(EarnFragment.this);

        //  Super Sonic
        IronSource.onResume(getActivity());
    }

    @Override
    public void a(AdEvent adEvent, com.nativex.monetization.mraid.a_2 mraidAd, String message) {

    }

    @Override
    public void onClick(View view) {
        // Read on every click, so a wallet id saved after this screen was built is still passed to
        // whichever wall is opened.
        final String walletId = PreferenceUtil.getString(context, "walletid", "");

        switch (view.getId()) {
            case R.id.layout_big:
                com.pelnofen.PelnoFen.openOffers(getActivity(), "Coins", walletId);
                break;
            // The ABC row and the lock row share one dialog.
            case R.id.layout_abcmouse:
            case R.id.layout_lock:
                showAbcmouseDialog(walletId);
                break;
            case R.id.layout_nativex:
                showNativeX();
                break;
            case R.id.layout_ss:
                // The IronSource offerwall is shown only when the SDK reports it available;
                // otherwise the user sees the not-ready message.
                if (IronSource.isOfferwallAvailable()) {
                    IronSource.showOfferwall();
                } else {
                    String text = getResources().getString(R.string.fragmentmain_not_ready);
                    AppUtils.showMessage(text, context);
                }
                break;
            // Starts a Fyber request with fyberCallback, which launches the returned intent when
            // offers are available.
            case R.id.layout_fyber:
                com.fyber.requesters.b
                        .a(fyberCallback)
                        .a(true)
                        .a(context);
                break;
            // The package name and hash come from resources, and the wallet id identifies the user
            // to the wall.
            case R.id.layout_sr:
                String pckg = getResources().getString(R.string.api_super_rewards_app_package_name);
                String apiKey = getResources().getString(R.string.api_super_rewards_hash);
                com.playerize.superrewards.e superRewards = new com.playerize.superrewards.e(this.getResources(), pckg);
                superRewards.a(this.getActivity(), apiKey, walletId);
                break;
            // Builds the offers intent from publisher id, adwall id and wallet id, then starts it
            // as an activity.
            case R.id.layout_am:
                String publisherId = getResources().getString(R.string.api_ascendmedia_publisher_id);
                String ascendmediaKey = getResources().getString(R.string.api_ascendmedia_adwall_id);
                Intent intent = OffersActivity.a(
                        this.getActivity(), publisherId, ascendmediaKey, walletId
                );
                startActivity(intent);
                break;
            // Web walls add the wallet id to the URL as user or sub id. openCustomTab falls back
            // to a plain view intent when the helper cannot use a custom tab.
            case R.id.layout_wannads:
                openCustomTab(Uri.parse("https://wall.wannads.com/wall?apiKey=YOUR_WANNADS_API_KEY&userId=" + walletId));
                break;
            case R.id.layout_cpalead:
                openCustomTab(Uri.parse("https://trklvs.com/list/YOUR_CPALEAD_LIST_ID&subid=" + walletId));
                break;
            case R.id.layout_adwork:
                openCustomTab(Uri.parse("http://lockwall.xyz/wall/YOUR_WALL_ID/" + walletId));
                break;
            case R.id.layout_kiwi:
                openCustomTab(Uri.parse("https://www.kiwiwall.com/wall/YOUR_KIWIWALL_APP_ID/" + walletId));
                break;
            case R.id.layout_kickass:
                openCustomTab(Uri.parse("http://wall.kickassoffers.com/offer-wall.html?affId=YOUR_AFF_ID&userId=" + walletId));
                break;
            // Uses the application context rather than the activity context.
            case R.id.layout_ayet:
                AyetSdk.showOfferwall(getActivity().getApplicationContext());
                break;
            // This wall opens inside the app's WebActivity, with the URL passed as intent data,
            // instead of in a custom tab.
            case R.id.layout_adgate:
                String adgateUrl = "http://wall.adgaterewards.com/YOUR_ADGATE_WALL_CODE/" + walletId;
                Intent webActIntent = new Intent(context, WebActivity.class);
                webActIntent.setData(Uri.parse(adgateUrl));
                startActivity(webActIntent);
                break;
            case R.id.layout_hangmyads:
                String hangmyadsPubid = getResources().getString(R.string.hangmyads_pubid);
                openCustomTab(Uri.parse("https://offerwall.hangmyads.com/offerwall.php?type=incent&curr=coins&pubid=" + hangmyadsPubid + "&subid=" + walletId));
                break;
            // Internal screens are swapped in through openFragment, each with its own fragment
            // tag.
            case R.id.layout_daily:
                openFragment(new DailyRewardFragment(), "DailyRewardFragment");
                break;
            case R.id.layout_code:
                openFragment(new EnterCodeFragment(), "InputInvitationCodeFragment");
                break;
            case R.id.layout_invite:
                openFragment(new InviteFriendsFragment(), "FragInvitedFriends");
                break;
            case R.id.layout_video:
                openFragment(new VideosFragment(), "FragVideo");
                break;
            case R.id.layout_survey:
                openFragment(new SurveysFragment(), "FragSurbey");
                break;
            case R.id.alert_ok:
                // Turns alerts on and stores "alertsopted", so updateAlertVisibility keeps the
                // banner hidden from then on.
                OneSignal.c(true);
                Toast.makeText(context, getResources().getString(R.string.earn_coins_alerts_toast_active), Toast.LENGTH_SHORT).show();
                PreferenceUtil.setBoolean(context, "alertsopted", true);
                layoutAlert.setVisibility(View.GONE);
                break;
            // Declining does not take effect at once; it opens a confirmation dialog.
            case R.id.alert_cancel:
                showDisableAlertDialog();
                break;
            // Video rows never play directly. They open a dialog labelled with the provider
            // string, and that string must match one of the cases in VideoCheckTask.onPostExecute
            // for a video to play.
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
            case R.id.layout_weltaren:
                weltarenWall.a();
                break;
            // Passes the stored wallet id to the shared Persona instance before calling h().
            case R.id.layout_ps:
                ly.persona.sdk.a_2.a().a(PreferenceUtil.getString(context, "walletid", ""));
                ly.persona.sdk.a_2.h();
                break;
        }
    }

    /**
     * Both buttons set "alertsopted" and hide the banner, so it is not offered again. OK passes
     * false to OneSignal.c and also writes alert=false into the CASHWALLET preferences; Cancel
     * passes true.
     */
    private void showDisableAlertDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.disable_alert_dialog);

        RobotoTextView btnOk = (RobotoTextView) dialog.findViewById(R.id.btnOk);
        RobotoTextView btnCancel = (RobotoTextView) dialog.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneSignal.c(false);
                layoutAlert.setVisibility(View.GONE);
                PreferenceUtil.setBoolean(context, "alertsopted", true);
                context.getSharedPreferences("CASHWALLET", Context.MODE_PRIVATE).edit().putBoolean("alert", false).apply();
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneSignal.c(true);
                layoutAlert.setVisibility(View.GONE);
                PreferenceUtil.setBoolean(context, "alertsopted", true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a fixed "900" reward line. Tapping anywhere on the dialog's main layout opens the
     * affiliate landing page in the browser and dismisses the dialog.
     */
    private void showAbcmouseDialog(final String walletId) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.abc_dialog);

        LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.main);
        TextView rewardsText = (TextView) dialog.findViewById(R.id.rewards);

        String abcmCoins = getResources().getString(R.string.text_premium_coins_initspace);
        rewardsText.setText("900" + abcmCoins);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is in seconds, so a wallet id of "AbC12" gives an affiliate id of
                // the form "abcm_abc12_" followed by the current epoch seconds, which makes each
                // tap's id different.
                String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                String affiliateId = "abcm_" + walletId.toLowerCase() + "_" + timeStamp;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.abcmouse.com/landing/YOUR_AFFILIATE_CODE?aff_id=" + affiliateId + "&sub_id=" + walletId)));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a custom tab styled with the app's primary colours and slide animations. The
     * CustomTabOpener helper opens it, and when the helper uses its fallback, openUri sends the
     * same URI to any app that can view it.
     */
    private void openCustomTab(Uri uri) {
        android.support.customtabs.CustomTabsIntent.Builder intentBuilder = new android.support.customtabs.CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(context, R.color.material_color_primary))
                .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.material_color_primary_dark))
                .setShowTitle(true)
                .addDefaultShareMenuItem()
                .setStartAnimations(context, R.anim.push_right_in, R.anim.push_right_out)
                .setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        android.support.customtabs.CustomTabsIntent customTab = intentBuilder.build();
        this.customTabsHelper.open(EarnFragment.this.getActivity(), customTab, uri, new CustomTabOpener.FallbackCallback() {
            @Override
            public void onFallback(Activity activity, Uri uri) {
                openUri(uri);
            }
        });
    }

    /**
     * Started from the activity context, so no new-task flag is needed.
     */
    private void openUri(Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Rewards only views Vungle reports as successful; a skipped or failed view awards nothing,
     * and a call-to-action click does not matter.
     */
    private final VungleAdEventListener vungleListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            if (wasSuccessfulView) {
                awardCoins(0, "5", "Vungle VN");
            }
        }

        @Override
        public void onAdStart(String placementId) {

        }

        @Override
        public void onUnableToPlayAd(String placementId, String reason) {

        }

        @Override
        public void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {

        }
    };

    /**
     * On success the intent from Fyber is stored and started at once; on failure the intent is
     * cleared and the error is only logged.
     */
    com.fyber.requesters.c fyberCallback = new com.fyber.requesters.c() {
        @Override
        public void a(Intent intent) {
            offerIntent = intent;
            startActivity(offerIntent);
            Log.d("Fyber", "Offers are available");
        }

        @Override
        public void a(RequestError requestError) {
            offerIntent = null;
            Log.d("Fyber", "Something went wrong with the request: " + requestError.a());
        }
    };

    /**
     * Plays only if a rewarded video is already cached at "Default"; otherwise nothing happens,
     * though VideoCheckTask still closes the dialog.
     */
    private void showChartboostVideo() {
        if (Chartboost.hasRewardedVideo("Default")) {
            Chartboost.showRewardedVideo("Default");
        }
    }

    /**
     * Grants a fixed 5 coins for each completed rewarded video, ignoring the reward amount
     * Chartboost passes; a load failure is ignored.
     */
    private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            awardCoins(0, "5", "Chartboost");
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {

        }
    };

    /**
     * Requests an interstitial for the configured zone, and the listener calls a() on the ad it
     * receives. Coins are not granted here but in onReward, through the reward listener set in
     * initAdColony.
     */
    private void showAdColonyVideo() {
        com.adcolony.sdk.AdColonyInterstitialListener listener = new com.adcolony.sdk.AdColonyInterstitialListener() {
            @Override
            public void a(com.adcolony.sdk.AdColonyInterstitial ad) {
                ad.a();
            }
        };

        com.adcolony.sdk.AdColony.requestInterstitial(adColonyZoneId, listener);
    }

    public void showAppLovinVideo() {
        // When b() on the ad dialog returns false, a not-ready toast is shown instead.
        if (applovinAdView.b()) {
            applovinAdView.a();
        } else {
            Toast.makeText(getActivity(), context.getResources().getString(R.string.video_not_ready), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same placement id that initVungle registered and loaded; if that ad is not
     * playable, the call does nothing.
     */
    public void showVungleVideo() {
        String defaultId = "DEFAULT79655";
        AdConfig globalConfig = vunglePub.getGlobalAdConfig();
        if (vunglePub.isAdPlayable(defaultId)) {
            vunglePub.playAd(defaultId, globalConfig);
        }
    }

    /**
     * Each call builds a new dialog and overwrites videoDialog and videoButton. The button does
     * not play anything; it starts the server check that decides whether a video may play.
     */
    private void showVideoDialog(final String provider) {
        videoDialog = new Dialog(context);
        videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        videoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        videoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        videoDialog.setContentView(R.layout.dialog_video);

        videoButton = (ActionProcessButton) videoDialog.findViewById(R.id.btnCheckin);
        TextView titleText = (TextView) videoDialog.findViewById(R.id.title);
        titleText.setText(provider);

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoCheck(provider);
            }
        });

        videoDialog.show();
    }

    // Reports earned coins for the given advertiser to the server.
    public class CoinUpdateTask extends AsyncTask<Void, Void, Void> {
        /**
         * response stays null if the request threw, which makes doInBackground skip parsing.
         */
        private String response = null;
        private Boolean hasError = true;
        private String errorMessage = "Connection Error";
        private Integer status = 0;
        /**
         * The context and wallet id are taken from the fragment when the task is created, not when
         * it runs.
         */
        Context context = EarnFragment.this.context;
        String walletId = PreferenceUtil.getString(EarnFragment.this.context, "walletid", "");
        int type;
        String amount;
        String advert;

        public CoinUpdateTask(int type, String amount, String advert) {
            this.type = type;
            this.amount = amount;
            this.advert = advert;
        }

        @Override
        protected Void doInBackground(Void... arg) {
            // Sends type, advert and amount as a form POST to the user's coins endpoint, with the
            // wallet id in the path and the auth token as a header, using one-minute timeouts for
            // connect, write and read.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient okClient = builder.build();

                FormBody formBody = new FormBody.Builder().add("type", String.valueOf(this.type)).add("advert", this.advert).add("amount", String.valueOf(this.amount)).build();

                Request request = new Request.Builder()
                        .url(AppUtils.API_URL + "/easyearn/api/v1/user/coins/" + walletId)
                        .post(formBody)
                        .addHeader("X-Authorization", AppUtils.getAuthToken(context))
                        .build();

                response = okClient.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                // On a network failure status is set to 0, so onPostExecute shows the
                // connection-error text, and the failure is reported through the host activity.
                errorMessage = context.getResources().getString(R.string.text_connection_error);
                ((ActivityMain) context).reportError("ERROR_UPDATING_COINS", response);
            }

            // Only the status field decides the outcome. A reply that parses with status 0 shows
            // errorMessage, which is still the initial "Connection Error" text because no
            // exception replaced it.
            if (response != null) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    hasError = jObj.getBoolean("error");
                    status = jObj.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                    errorMessage = context.getResources().getString(R.string.text_connection_error);
                    ((ActivityMain) context).reportError("ERROR_UPDATING_COINS", response);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. Status 0 shows the message and status 1 passes silently; any
            // other status value shows nothing.
            switch (status) {
                case 0:
                    AppUtils.showMessage(errorMessage, context);
                    errorMessage = "failed";
                    break;
                case 1:
                    errorMessage = "success";
                    break;
            }
        }
    }

    // Asks the server how many videos were credited for the provider and plays one if the limit allows.
    public class VideoCheckTask extends AsyncTask<Void, Void, Void> {
        private String response = null;
        private Boolean hasError = true;
        private String creditsText;
        Context context;
        String walletId;
        private int maxVideos;
        private String provider;

        /**
         * Reads the wallet id and the "maximumvideo" limit once, at construction. The limit
         * defaults to 0, and since the credited count is never below 0, no video plays until the
         * server has stored a limit.
         */
        public VideoCheckTask(Context context, String provider) {
            this.context = context;
            this.walletId = PreferenceUtil.getString(context, "walletid", "");
            this.maxVideos = PreferenceUtil.getInt(context, "maximumvideo", 0);
            this.provider = provider;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Puts the dialog's button into its loading state before the network call starts;
            // onPostExecute resets the progress to 0.
            videoButton.setProgress(1);
            videoButton.setText(context.getResources().getString(R.string.loading_videos));

        }

        @Override
        protected Void doInBackground(Void... arg) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient okClient = builder.build();

                Request request = new Request.Builder()
                        .get()
                        .url(AppUtils.API_URL + "/easyearn/api/v1/video/" + walletId + "/valid?provider=" + this.provider)
                        .addHeader("X-Authorization", AppUtils.getAuthToken(context))
                        .build();

                response = okClient.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
                // Any network failure counts as an error with zero credits.
                videoCredits = 0;
            }

            if (response != null) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    hasError = jObj.getBoolean("error");
                    creditsText = jObj.getString("videos_credits");
                    // The server sends the credit count as a string; it is parsed to an int and
                    // stored in the fragment's videoCredits field.
                    videoCredits = Integer.parseInt(creditsText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hasError = true;
                    videoCredits = 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. With a limit of 10, a count of 3 plays a video and closes the
            // dialog, while a count of 10 leaves the dialog open with a "no videos from" message
            // and the provider name.
            videoButton.setProgress(0);
            if (hasError) {
                AppUtils.showMessage(context.getResources().getString(R.string.text_connection_error), context);
            } else if (videoCredits < maxVideos) {
                // The labels here must match exactly the strings passed to showVideoDialog in
                // onClick. An unmatched label plays nothing but still closes the dialog.
                switch (this.provider) {
                    case "Vungle VN":
                        showVungleVideo();
                        break;
                    case "ADColony":
                        showAdColonyVideo();
                        break;
                    case "Chartboost":
                        showChartboostVideo();
                        break;
                    case "Applovin":
                        showAppLovinVideo();
                        break;
                }
                videoDialog.dismiss();
            } else {
                videoButton.setText(context.getResources().getString(R.string.no_videos_from) + this.provider);
            }
        }
    }
}
