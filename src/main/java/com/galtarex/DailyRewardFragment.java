/*
 * Runs the daily check-in screen. It reads the last check-in time from preferences, works out
 * whether 24 hours have passed, and shows either a claim button or a countdown card. A tap first
 * runs ValidateCheckinTask, which asks the server for valid credits, and only a positive count
 * starts CheckinTask. CheckinTask's reply message is saved as the new last check-in and passed
 * back into refreshCheckinState. Times arrive as UTC "yyyy-MM-dd HH:mm:ss" strings, are shifted to
 * the device zone, then reformatted to "dd MMM yyyy HH:mm:ss" for display and for the countdown
 * arithmetic. Both tasks and the view-state methods share the view fields that onActivityCreated
 * looks up once.
 */
package com.galtarex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.dd.processbutton.iml.ActionProcessButton;
import com.view.RobotoTextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRewardFragment extends Fragment implements
        View.OnClickListener {

    private View rootView = null;
    /**
     * Guards the one-time setup in onActivityCreated, so the views are looked up and the listener
     * is attached only once per fragment instance.
     */
    private boolean initialized = false;
    private Context activity;
    public ActionProcessButton checkinButton;
    public TextView lastCheckinView;
    public TextView nextCheckinView;
    public String lastCheckin;
    public CardView notAvailableCard;
    public CardView availableCard;
    /**
     * Holds the running validation task so onPause and onDestroy can cancel it.
     */
    private AsyncTask checkinTask;
    /**
     * Written on the background thread in ValidateCheckinTask.doInBackground and read in its
     * onPostExecute. Every run overwrites it, with 0 on network or JSON failure.
     */
    private int validCredits = 0;
    /**
     * Kept so onDestroy can stop the ticking timer, whose callbacks write to this fragment's
     * views.
     */
    private CountDownTimer countdownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only once and then returns the same tree, so the view references found in
        // onActivityCreated stay valid when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daily_reward,
                    container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            activity = getActivity();
            rootView = getView();
            // Falls back to this literal when no check-in has been stored yet.
            lastCheckin = PreferenceUtil.getString(activity, "last_checkin", "0000-00-00 00:00:00");
            ((ActivityMain) activity).setToolbarTitle(getResources().getString(R.string.default_screen_name));
            checkinButton = (ActionProcessButton) rootView.findViewById(R.id.btnCheckin);
            lastCheckinView = (TextView) rootView.findViewById(R.id.txtLastCheckinDate);
            nextCheckinView = (TextView) rootView.findViewById(R.id.txtnxtCheckinHours);
            notAvailableCard = (CardView) rootView.findViewById(R.id.notAvailable);
            availableCard = (CardView) rootView.findViewById(R.id.available);
            checkinButton.setOnClickListener(this);
            // Chooses the initial claim or wait state from the stored time.
            refreshCheckinState(lastCheckin);
        }
    }

    @Override
    public void onDestroy() {
        // AsyncTask runs onCancelled instead of onPostExecute after cancel, so a cancelled
        // validation never touches the views of a destroyed fragment.
        if (checkinTask != null && checkinTask.getStatus() != AsyncTask.Status.FINISHED)
            checkinTask.cancel(true);
        if (countdownTimer != null)
            countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheckin:
                // The task is stored so the lifecycle methods can cancel it.
                checkinTask = new ValidateCheckinTask(activity).execute();
                break;
        }
    }

    public class ValidateCheckinTask extends AsyncTask<Void, Void, Void> {
        private String responseBody = null;
        private Boolean hasError = true;
        String walletId;
        Context context;
        private String creditsText;

        public ValidateCheckinTask(Context context) {
            this.context = context;
            // The wallet id is read once, on the UI thread, when the task is built, and becomes
            // part of the request path.
            walletId = PreferenceUtil.getString(context, "walletid", "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress 1 here and 0 in onPostExecute bracket the request on the button.
            checkinButton.setProgress(1);
            checkinButton.setText(activity.getResources().getString(R.string.text_validating));
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                try {
                    OkHttpClient.Builder clientbuilder = new OkHttpClient.Builder();
                    clientbuilder.connectTimeout(1, TimeUnit.MINUTES);
                    clientbuilder.writeTimeout(1, TimeUnit.MINUTES);
                    clientbuilder.readTimeout(1, TimeUnit.MINUTES);
                    OkHttpClient client = clientbuilder.build();
                    Request.Builder builder = new Request.Builder();
                    // Plain GET with the wallet id in the path and the auth token in the
                    // X-Authorization header.
                    Request request = builder.get().url(AppUtils.API_URL + "/easyearn/api/v1/user/" + walletId + "/validcheckin").addHeader("X-Authorization", AppUtils.getAuthToken(context)).build();
                    // Blocks this worker thread. On IOException responseBody stays null, so the
                    // parsing block below is skipped.
                    responseBody = client.newCall(request).execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    hasError = true;
                    validCredits = 0;
                }

                if (responseBody != null)
                    try {
                        JSONObject response = new JSONObject(responseBody);
                        hasError = response.getBoolean("error");
                        creditsText = response.getString("valid_credits");
                        // The server sends the count as a string. For example "3" gives 3 and
                        // leads to CheckinTask, while "0" leads to the no-check-in dialog.
                        validCredits = Integer.parseInt(creditsText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hasError = true;
                        validCredits = 0;
                    }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            checkinButton.setProgress(0);
            // A positive count starts the actual check-in. Otherwise the dialog is shown and the
            // button is relabeled and recolored.
            if (validCredits > 0) {
                new CheckinTask(PreferenceUtil.getString(activity, "walletid", ""))
                        .execute();
            } else if (!isCancelled()) {
                showNoCheckinDialog();
                checkinButton.setText(activity.getResources().getString(R.string.bonus_not_available));
                checkinButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.material_color_paytm));
            }
        }
    }

    public class CheckinTask extends AsyncTask<Void, Void, Void> {
        private String responseBody = null;
        private Boolean hasError = true;
        /**
         * Starts as a literal and is replaced by a string resource on failure or by the server's
         * "message" on success.
         */
        private String message = "Connection Error";
        /**
         * Stays 0 on any network or JSON failure; onPostExecute saves nothing in that case.
         */
        private Integer statusCode = 0;
        private Integer retryCount = 0;
        /**
         * Captured from the fragment field when the task is created, before any background work.
         */
        Context context = activity;
        String walletId;

        public CheckinTask(String walletId) {
            this.walletId = walletId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checkinButton.setProgress(1);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                OkHttpClient.Builder clientbuilder = new OkHttpClient.Builder();
                clientbuilder.connectTimeout(1, TimeUnit.MINUTES);
                clientbuilder.writeTimeout(1, TimeUnit.MINUTES);
                clientbuilder.readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = clientbuilder.build();
                // OkHttp's post() needs a non-null body, so an empty byte array is sent.
                RequestBody body = RequestBody.create(null, new byte[0]);
                Request.Builder builder = new Request.Builder();
                Request request = builder.url(AppUtils.API_URL + "/easyearn/api/v1/user/checkin/" + walletId).post(body).addHeader("X-Authorization", AppUtils.getAuthToken(context)).build();
                responseBody = client.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                statusCode = 0;
                message = activity.getResources().getString(R.string.text_connection_error);
            }

            if (responseBody != null) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    hasError = response.getBoolean("error");
                    message = response.getString("message");
                    // On success "message" carries the check-in time string that onPostExecute
                    // stores and displays.
                    statusCode = response.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    statusCode = 0;
                    message = activity.getResources().getString(R.string.text_connection_error);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Status 0 only stops the progress. Any other value, 2 included, stores the message as
            // last_checkin and redraws the state from it.
            switch (statusCode) {
                case 0:
                    checkinButton.setProgress(0);
                    break;
                case 2:
                    checkinButton.setProgress(0);
                    PreferenceUtil.setString(activity, "last_checkin", message);
                    refreshCheckinState(message);
                    break;
                default:
                    checkinButton.setProgress(0);
                    PreferenceUtil.setString(activity, "last_checkin", message);
                    refreshCheckinState(message);
                    break;
            }
        }
    }

    /**
     * Converts the stored UTC string for display. While time remains it shows that time, starts
     * the countdown and switches to the wait card; otherwise it shows the claim card.
     */
    public void refreshCheckinState(String lastCheckin) {
        String last = toDisplayFormat(lastCheckin);
        if (getRemainingMillis(last) > 0) {
            lastCheckinView.setText(last);
            startCountdown(last);
            showWaitState();
        } else {
            showClaimState();
        }
    }

    /**
     * Touches each view only when its visibility differs, and restores the upper-cased claim label
     * that the validation step may have replaced.
     */
    public void showClaimState() {
        if (availableCard.getVisibility() == View.GONE)
            availableCard.setVisibility(View.VISIBLE);
        if (notAvailableCard.getVisibility() == View.VISIBLE)
            notAvailableCard.setVisibility(View.GONE);
        if (checkinButton.getVisibility() == View.GONE)
            checkinButton.setVisibility(View.VISIBLE);
        checkinButton.setText(activity.getResources().getString(R.string.text_claim_now).toUpperCase());
    }

    /**
     * Mirror of showClaimState; also hides the button so no check-in can start during the wait.
     */
    public void showWaitState() {
        if (notAvailableCard.getVisibility() == View.GONE)
            notAvailableCard.setVisibility(View.VISIBLE);
        if (availableCard.getVisibility() == View.VISIBLE)
            availableCard.setVisibility(View.GONE);
        if (checkinButton.getVisibility() == View.VISIBLE)
            checkinButton.setVisibility(View.GONE);
    }

    /**
     * Returns the input unchanged when UTC conversion fails, so callers always get a string back.
     */
    public String toDisplayFormat(String lastCheckin) {
        String result = convertToLocalTime(lastCheckin);
        if (result != null)
            result = formatDisplay(result);
        else
            result = lastCheckin;
        return result;
    }

    /**
     * Expects the display pattern that toDisplayFormat produces. For example, last 10:00 and now
     * 15:30 the same day give an elapsed 19,800,000 ms, so the result is 86,400,000 − 19,800,000 =
     * 66,600,000 ms (18.5 h).
     */
    public long getRemainingMillis(String lastCheckin) {
        long remainingMillis = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        long lastCheckinTime = 0;
        try {
            // On a parse failure lastCheckinTime stays 0, the elapsed time is the whole epoch
            // offset, the result is negative, and 0 is returned, which means claimable.
            lastCheckinTime = sdf.parse(lastCheckin).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long now = calendar.getTimeInMillis();
        // 24 h expressed as 86,400,000 ms.
        long afterTwenty4Hours = (24 * 60 * 60 * 1000);
        remainingMillis = afterTwenty4Hours - (now - lastCheckinTime);
        if (remainingMillis > 0)
            return remainingMillis;
        else
            return 0;
    }

    public void startCountdown(String lastCheckin) {
        // Counts down from the remaining milliseconds, ticking once per second.
        final long remaining = getRemainingMillis(lastCheckin);
        CountDownTimer timer = new CountDownTimer(remaining, 1000) {

            @Override
            public void onTick(long millis) {
                // Splits millis into h/m/s by subtracting the larger units already shown. For
                // example 3,723,000 ms gives 1 h, 62 − 60 = 2 min and 3723 − 3720 = 3 sec, shown
                // as "1 hrs : 2 min : 3 sec".
                nextCheckinView.setText("" + String.format("%d hrs : %d min : %d sec",

                        TimeUnit.MILLISECONDS.toHours(millis),

                        TimeUnit.MILLISECONDS.toMinutes(millis)
                                - TimeUnit.HOURS
                                .toMinutes(TimeUnit.MILLISECONDS
                                        .toHours(millis)),

                        TimeUnit.MILLISECONDS.toSeconds(millis)
                                - TimeUnit.MINUTES
                                .toSeconds(TimeUnit.MILLISECONDS
                                        .toMinutes(millis))));
            }

            @Override
            public void onFinish() {
                // Zero reached, so the claim card and button come back without a reload.
                showClaimState();
            }
        };

        countdownTimer = timer.start();

    }

    /**
     * Parses the string as UTC and reformats it in the device zone with the same pattern. For
     * example 10:00:00 becomes 15:30:00 in a UTC+5:30 zone. Returns null if parsing fails.
     */
    public String convertToLocalTime(String lastCheckin) {
        String result = null;
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date lastCheckinDt = null;
        try {
            lastCheckinDt = sdf.parse(lastCheckin);
            // Changing the zone on the same formatter between parse and format is what performs
            // the conversion.
            sdf.setTimeZone(TimeZone.getDefault());
            result = sdf.format(lastCheckinDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Both formatters use the default locale and zone, matching the parser in getRemainingMillis,
     * so the month abbreviation it reads back is the one written here.
     */
    public String formatDisplay(String lastCheckin) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        String result = null;
        try {
            result = targetFormat.format(sourceFormat.parse(lastCheckin));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Borderless custom dialog. Proceed dismisses it first, then hands control to
     * ActivityMain.onNoCheckinProceed.
     */
    private void showNoCheckinDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Window attributes are set before setContentView and show so the animation applies on
        // first display.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_nocheckin);
        RobotoTextView proceedView = (RobotoTextView) dialog.findViewById(R.id.proceed);
        proceedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((ActivityMain) activity).onNoCheckinProceed();
            }
        });
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also cancels on pause, so leaving the screen mid-validation drops the result. The task
        // is not restarted on resume.
        if (checkinTask != null && checkinTask.getStatus() != AsyncTask.Status.FINISHED)
            checkinTask.cancel(true);
    }
}
