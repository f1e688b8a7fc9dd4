/*
 * Lists rewards for the device's country and opens a redeem screen for a reward the user's stored
 * points can cover. onActivityCreated finds the views, starts LoadRewardsTask and adds a touch
 * listener. A tap compares the stored wallet points with the reward's cost and, if they suffice,
 * passes the reward's fields in a Bundle to RedeemFragment through ActivityMain. LoadRewardsTask
 * fetches the list in the background, fills the shared rewards field and, on status 1, sets a
 * RewardsAdapter on the RecyclerView. Tapping the header opens a dialog whose button runs
 * CheckCreditsTask, which fetches the wallet's valid credits and writes them into that dialog's
 * button.
 */
package com.galtarex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.RewardsAdapter;
import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.tornevia.CustomTabOpener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.model.RewardsModel;
import com.view.CircularProgressView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsFragment extends Fragment {

    /**
     * Held so that onCreateView returns the same tree each time and the setup done once in
     * onActivityCreated stays attached.
     */
    private View rootView = null;
    /**
     * Public, so code outside the class can also read or reset it; while it is false,
     * onActivityCreated repeats the full setup.
     */
    public boolean loaded = false;
    private RecyclerView rewardsList;
    private LinearLayout header;
    private CircularProgressView progressView;
    private AppUtils utils;
    /**
     * Null until the first response parses; the tap handler indexes into whatever list this field
     * holds at tap time.
     */
    ArrayList<RewardsModel> rewards = null;
    private TextView emptyView, refreshText;
    private ActionProcessButton checkButton;
    private CustomTabOpener customTabOpener;
    private Context context;
    /**
     * Read again from preferences on every tap, so a balance stored elsewhere is picked up without
     * reloading the list.
     */
    private int walletPoints;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call and afterwards returns the kept view.
        super.onCreate(savedInstanceState);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This setup also runs when there is saved state. It is skipped only once loaded is true
        // for this instance.
        if (!loaded) {
            loaded = true;
            context = getActivity();
            rootView = getView();
            utils = new AppUtils(context);
            customTabOpener = new CustomTabOpener();
            rewardsList = (RecyclerView) rootView.findViewById(R.id.dynamic_listview);
            header = (LinearLayout) rootView.findViewById(R.id.header);
            emptyView = (TextView) rootView.findViewById(R.id.errorView);
            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            // The fetch is started before the touch listener is added; a tap before the load ends
            // would read a null rewards list.
            loadRewards();
        // Once only: the kept view keeps its listener, and a second one would open Redeem twice.
        rewardsList.addOnItemTouchListener(new RecyclerTouchListener(context, rewardsList, new OnRewardClickListener() {

            @Override
            public void onItemClick(View view, final int position) {
                final RewardsModel rewardsModel = rewards.get(position);
                // Reads the key "walletpoin" with a default of 0, so with nothing stored, any
                // reward costing more than 0 is refused.
                walletPoints = PreferenceUtil.getInt(context, "walletpoin", 0);
                // Only a strict shortfall is refused: 400 stored points against a 500-point reward
                // shows the toast, while 500 against 500 opens the redeem screen.
                if (walletPoints < rewardsModel.getPoints()) {
                    Toast.makeText(RewardsFragment.this.context, RewardsFragment.this.getResources().getString(R.string.invitecode_insuff), Toast.LENGTH_LONG).show();
                } else {
                    // Each reward field is copied into these arguments under fixed keys and types,
                    // so the receiving fragment sees a snapshot taken at tap time.
                    Bundle bundle = new Bundle();
                    bundle.putInt("offerid", rewardsModel.getId());
                    bundle.putInt("type", rewardsModel.getType());
                    bundle.putString("title", rewardsModel.getTitle());
                    bundle.putString("amount", rewardsModel.getAmount());
                    bundle.putInt("coins", rewardsModel.getPoints());
                    bundle.putString("icon", rewardsModel.getIcon());
                    bundle.putString("country", rewardsModel.getCountry());
                    bundle.putInt("prem", rewardsModel.getPremium());
                    Fragment fragment = new RedeemFragment();
                    fragment.setArguments(bundle);
                    // Does nothing unless the host activity is an ActivityMain.
                    showFragment(fragment, "FragMyRewardsOffer");
                }
            }
        }
        ));
        }

        // Outside the loaded check, so this runs on every onActivityCreated call;
        // setOnClickListener replaces the previous listener, so one tap opens one dialog.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPremiumDialog();
            }
        });

    }

    public void loadRewards() {
        new LoadRewardsTask(context).execute();
    }

    private void showFragment(Fragment frag, String tag) {
        // Checks for a null activity first, since a tap can arrive while the fragment is
        // detaching.
        if (getActivity() != null && getActivity() instanceof ActivityMain) {
            ((ActivityMain) getActivity()).loadFragment(frag, tag);
        }
    }

    public class LoadRewardsTask extends AsyncTask<Void, Void, Void> {
        private String response = null;
        /**
         * Initialised when the task is constructed, so the fragment's context must already be set,
         * as it is when loadRewards is called from onActivityCreated.
         */
        private String errorMessage = RewardsFragment.this.context.getResources().getString(R.string.text_connection_error);
        private Integer status = 0;
        Context context;
        String countryCode;

        public LoadRewardsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner if it is GONE; the animation is restarted in both branches.
            if (progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {
                progressView.startAnimation();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // The country code forms the URL and becomes every reward's country.
            countryCode = AppUtils.getCountryCode(this.context);
            try {
                String url = AppUtils.API_URL + "/easyearn/api/v1/user/list/rewards/" + countryCode;
                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAuthToken(this.context))
                        .url(url)
                        .build();

                OkHttpClient.Builder client = new OkHttpClient.Builder();
                client.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);

                // Only IOException is caught here; response stays null when the call fails, which
                // onPostExecute uses to choose the connection-error text.
                response = client.build().newCall(request).execute().body().string();

            } catch (IOException e) {
                e.printStackTrace();
                status = 0;
                errorMessage = RewardsFragment.this.context.getResources().getString(R.string.text_connection_error);
            }
            if (response != null) {
                try {
                    JSONObject rewardsResponse = new JSONObject(response);
                    // The rewards array is read before the status, so a response without a rewards
                    // key becomes status 0 even when it carries a status.
                    JSONArray rewardsJson = rewardsResponse.getJSONArray("rewards");
                    status = rewardsResponse.getInt("status");
                    // Replaces the shared list on each parse; id, type and premium arrive as
                    // strings and are parsed with Integer.parseInt, while points is read with
                    // getInt.
                    rewards = new ArrayList<>();
                    for (int i = 0; i < rewardsJson.length(); i++) {
                        JSONObject currentReward = rewardsJson.getJSONObject(i);
                        RewardsModel currentRewardsModel = new RewardsModel();
                        currentRewardsModel.setId(Integer.parseInt(currentReward.getString("id")));
                        currentRewardsModel.setType(Integer.parseInt(currentReward.getString("type")));
                        currentRewardsModel.setPremium(Integer.parseInt(currentReward.getString("premium")));
                        currentRewardsModel.setIcon(currentReward.getString("icon"));
                        currentRewardsModel.setTitle(currentReward.getString("title"));
                        currentRewardsModel.setAmount(currentReward.getString("amount"));
                        currentRewardsModel.setPoints(currentReward.getInt("points"));
                        currentRewardsModel.setCountry(countryCode);
                        rewards.add(currentRewardsModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Any status other than 1 is handled as 0. A status of 1 with no rewards shows the
            // no-gifts text too; a failed request shows the connection error.
            switch (status) {
                default:
                case 0:
                    progressView.setVisibility(View.GONE);
                    // A null response means the request failed and shows errorMessage; a response
                    // that parsed to status 0 or failed parsing shows the no-gifts text.
                    emptyView.setText(response == null ? errorMessage : RewardsFragment.this.context.getResources().getString(R.string.fragment_rewards_no_gifts));
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    if (!rewards.isEmpty()) {
                        RewardsAdapter adapter = new RewardsAdapter(RewardsFragment.this.context, rewards);
                        // The layout manager, animator and adapter are set on each successful
                        // load, and the new adapter is built from the list just parsed.
                        rewardsList.setHasFixedSize(true);
                        rewardsList.setLayoutManager(new LinearLayoutManager(RewardsFragment.this.context));
                        rewardsList.setItemAnimator(new DefaultItemAnimator());
                        rewardsList.setAdapter(adapter);
                        progressView.setVisibility(View.GONE);
                    } else {
                        progressView.setVisibility(View.GONE);
                        emptyView.setText(RewardsFragment.this.context.getResources().getString(R.string.fragment_rewards_no_gifts));
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }


    /**
     * refreshText and checkButton are fields that point into the most recently shown dialog.
     * CheckCreditsTask updates those views.
     */
    private void showPremiumDialog() {
        // A new dialog is built on each header tap, and refreshText and checkButton are
        // overwritten with its views.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_what_is_premium);
        refreshText = (TextView) dialog.findViewById(R.id.refresh_txt);
        checkButton = (ActionProcessButton) dialog.findViewById(R.id.btnCheck);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts its own task, so clicks made during a request start more
                // requests in parallel.
                new CheckCreditsTask(RewardsFragment.this.context).execute();
            }
        });
        dialog.show();
    }


    public class CheckCreditsTask extends AsyncTask<Void, Void, Void> {
        private String response = null;
        /**
         * Starts true and turns false only when a response parses with an error value of false.
         */
        private Boolean error = true;
        private String creditsText;
        Context context;
        String walletId;
        int credits = 0;

        public CheckCreditsTask(Context context) {
            this.context = context;
            // The wallet id is read from preferences once, when the task is built on the UI
            // thread; an unset id gives an empty path segment.
            walletId = PreferenceUtil.getString(context, "walletid", "");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setProgress(1) here and setProgress(0) in onPostExecute bracket the request on the
            // button.
            checkButton.setProgress(1);
            // The refresh hint is hidden while the request runs and shown again once a result
            // arrives.
            if (refreshText.getVisibility() == View.VISIBLE)
                refreshText.setVisibility(View.GONE);
            checkButton.setText(RewardsFragment.this.context.getResources().getString(R.string.text_requesting));
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                // The wallet id forms this path, while the reward list is keyed by country code.
                String url = AppUtils.API_URL + "/easyearn/api/v1/user/" + walletId + "/valid";
                Request request = new Request.Builder()
                        .get()
                        .url(url)
                        .addHeader("X-Authorization", AppUtils.getAuthToken(this.context))
                        .build();

                OkHttpClient.Builder client = new OkHttpClient.Builder();
                client.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);

                response = client.build().newCall(request).execute().body().string();

            } catch (IOException e) {
                e.printStackTrace();
                error = true;
                credits = 0;
            }

            if (response != null) {
                try {
                    JSONObject creditsResponse = new JSONObject(response);
                    // Error is read first; if valid_credits is then missing, the JSONException
                    // resets error to true and credits to 0.
                    error = creditsResponse.getBoolean("error");
                    creditsText = creditsResponse.getString("valid_credits");
                    // The credits arrive as text and are parsed, so "250" becomes 250.
                    credits = Integer.parseInt(creditsText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = true;
                    credits = 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            checkButton.setProgress(0);
            // No spaces are added. With credits of 250, the text is desc1, then "250", then the
            // currency name. A failed request or an error answer shows the connection error.
            checkButton.setText(error ? RewardsFragment.this.context.getResources().getString(R.string.text_connection_error)
                    : RewardsFragment.this.context.getResources().getString(R.string.fragment_rewards_dialog_desc1) + credits
                    + RewardsFragment.this.context.getResources().getString(R.string.currency_name));
            // Shown after every result, whether credits or an error.
            refreshText.setVisibility(View.VISIBLE);
        }
    }

    public interface OnRewardClickListener {
        void onItemClick(View view, int position);
    }

    // Reports single taps on list items to the click listener
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private OnRewardClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final OnRewardClickListener listener) {
            this.listener = listener;
            // onSingleTapUp returns true, so the detector reports true for the event that ends a
            // single tap, and the click fires once per tap rather than on every down or move
            // event.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // A touch on empty space finds no child, so no click is reported.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                // Reports the adapter position of the tapped row, which the fragment uses to index
                // into its rewards list.
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves scrolling and other touch handling with the RecyclerView.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


}
