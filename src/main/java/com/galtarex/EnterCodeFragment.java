/*
 * Lets the user claim an invite code once their stored points reach a minimum, checking input
 * locally and then making two chained network calls. onActivityCreated reads preferences and binds
 * views, then shows the entry form or the "not available" card depending on whether a parent id is
 * already stored. A click on the claim button rechecks the stored points and the code length, then
 * runs ValidateCodeTask, which fetches the server's valid credit count. Only if that count reaches
 * the minimum does it start ClaimCodeTask, whose status decides the stored completion flags and
 * which card is shown. Both tasks write back into this fragment's fields and views, so they depend
 * on the views bound in onActivityCreated.
 */
package com.galtarex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelnofen.PelnoFen;
import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.dd.processbutton.iml.ActionProcessButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.view.RobotoTextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterCodeFragment extends Fragment implements View.OnClickListener {
    private Context context;
    public MaterialEditText inviteCodeInput;
    public RobotoTextView claimedText;
    public CardView notAvailableCard;
    public CardView availableCard;
    public RobotoTextView minimumPointsText;
    public ActionProcessButton claimButton;

    /**
     * Makes onActivityCreated do its setup only once per fragment instance, so preferences are not
     * reread and listeners are not rebound when the activity is created again.
     */
    private boolean initialized = false;
    private View rootView = null;
    public Boolean inviteCompleted;
    /**
     * Any value above zero means an invite has already been applied; a status-1 claim in
     * ClaimCodeTask stores 1 here through preferences.
     */
    private int parentId = 0;
    private int walletPoints = 0;
    /**
     * Written from ValidateCodeTask's background thread and read in its onPostExecute; every
     * failure path resets it to 0.
     */
    private int validCredits = 0;
    /**
     * Serves as both the local gate on stored points and the gate on the server's credit count; it
     * falls back to 200 when no preference is stored.
     */
    private int minimumInvite = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the view tree inflated on the first call, so a fragment that returns from the
        // back stack keeps its views and whatever text or visibility was set on them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_entercode, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!this.initialized) {
            this.initialized = true;
            this.context = getActivity();
            this.rootView = getView();
            this.inviteCompleted = PreferenceUtil.getBoolean(this.context, "inputinvitecodecompleted", false);
            this.parentId = PreferenceUtil.getInt(this.context, "parentid", 0);
            this.minimumInvite = PreferenceUtil.getInt(this.context, "minimuminvite", 200);
            this.walletPoints = PreferenceUtil.getInt(this.context, "walletpoin", 0);
            ((ActivityMain) this.context).setToolbarTitle(getResources().getString(R.string.default_screen_name));
            this.claimButton = (ActionProcessButton) this.rootView.findViewById(R.id.btnClaim);
            this.inviteCodeInput = (MaterialEditText) this.rootView.findViewById(R.id.et_invite_code);
            this.claimedText = (RobotoTextView) this.rootView.findViewById(R.id.txt_claimed);
            this.notAvailableCard = (CardView) this.rootView.findViewById(R.id.notAvailable);
            this.availableCard = (CardView) this.rootView.findViewById(R.id.available);
            this.minimumPointsText = (RobotoTextView) this.rootView.findViewById(R.id.minimum_points);
            // With nothing stored for "minimuminvite", this shows mini1 + "200" + mini2.
            this.minimumPointsText.setText(getResources().getString(R.string.fragment_invitecode_mini1) + this.minimumInvite + getResources().getString(R.string.fragment_invitecode_mini2));
            this.claimButton.setOnClickListener(this);
            // A stored parent id of 0, the default, shows the form; any positive id hides both the
            // form and the claim button.
            if (this.parentId > 0) {
                showNotAvailable();
            } else {
                showAvailable();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClaim:
                // The balance is reread on every click because it can change while this fragment
                // is open.
                this.walletPoints = PreferenceUtil.getInt(this.context, "walletpoin", 0);
                // With a minimum of 200, a balance of 150 stops here with a message; a balance of
                // exactly 200 passes.
                if (this.walletPoints < this.minimumInvite) {
                    AppUtils.showMessage(getResources().getString(R.string.invitecode_not_enough_coins), this.context);
                    return;
                }
                String code = this.inviteCodeInput.getText().toString();
                if (code.isEmpty()) {
                    this.inviteCodeInput.setError(getResources().getString(R.string.invitecode_enter_code));
                    return;
                } else if (code.trim().length() < 4 || code.trim().length() > 8) {
                    this.inviteCodeInput.setError(getResources().getString(R.string.invitecode_invalid_code));
                    return;
                } else {
                    // Each click that passes the checks starts a new task; the button enters its
                    // progress state in that task's onPreExecute.
                    new ValidateCodeTask(this.context, code).execute();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Also restores the claim button's label, which ValidateCodeTask replaces when credits are
     * insufficient.
     */
    public void showAvailable() {
        if (this.availableCard.getVisibility() == View.GONE) {
            this.availableCard.setVisibility(View.VISIBLE);
        }
        if (this.notAvailableCard.getVisibility() == View.VISIBLE) {
            this.notAvailableCard.setVisibility(View.GONE);
        }
        if (this.claimButton.getVisibility() == View.GONE) {
            this.claimButton.setVisibility(View.VISIBLE);
        }
        this.claimButton.setText(this.context.getResources().getString(R.string.text_claim_now));
    }

    /**
     * Called at startup when a parent id is stored, and after a claim that returns status 1 or 2.
     */
    public void showNotAvailable() {
        if (this.notAvailableCard.getVisibility() == View.GONE) {
            this.notAvailableCard.setVisibility(View.VISIBLE);
        }
        if (this.availableCard.getVisibility() == View.VISIBLE) {
            this.availableCard.setVisibility(View.GONE);
        }
        if (this.claimButton.getVisibility() == View.VISIBLE) {
            this.claimButton.setVisibility(View.GONE);
        }
    }

    // Shows how many credits are missing and lets the user open the wallet to earn more.
    private void showPremiumDialog(int required, int available) {
        Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_premium);
        RobotoTextView costView = (RobotoTextView) dialog.findViewById(R.id.premium_cost);
        RobotoTextView balanceView = (RobotoTextView) dialog.findViewById(R.id.premium_balance);
        RobotoTextView shortView = (RobotoTextView) dialog.findViewById(R.id.premium_short);
        String shortText = this.context.getResources().getString(R.string.invitecode_dialog_prem_desc1) + (required - available) + this.context.getResources().getString(R.string.invitecode_dialog_prem_desc2);
        costView.setText(this.context.getResources().getString(R.string.invitecode_dialog_prem_sub1) + required);
        balanceView.setText(this.context.getResources().getString(R.string.invitecode_dialog_prem_sub2) + available);
        shortView.setText(shortText);
        ((RobotoTextView) dialog.findViewById(R.id.proceed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the offers screen opens; an empty wallet id is
                // passed when none is stored.
                dialog.dismiss();
                PelnoFen.openOffers((ActivityMain) EnterCodeFragment.this.context, "Coins", PreferenceUtil.getString(EnterCodeFragment.this.context, "walletid", ""));
            }
        });
        dialog.show();
    }

    /**
     * Checks the user's credit count on the server before any claim is sent, and carries the
     * entered code through to ClaimCodeTask.
     */
    public class ValidateCodeTask extends AsyncTask<Void, Void, Void> {
        private String validCreditsText;
        private String responseBody = null;
        /**
         * Starts true so that a request that throws leaves it true, and onPostExecute then reports
         * a connection error.
         */
        private Boolean hasError = true;
        Context context;
        private String code;
        String walletId;

        public ValidateCodeTask(Context taskContext, String code) {
            this.context = taskContext;
            this.walletId = PreferenceUtil.getString(taskContext, "walletid", "");
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress 1 puts the button into its working state; onPostExecute sets it back to 0
            // on every path.
            EnterCodeFragment.this.claimButton.setProgress(1);
            EnterCodeFragment.this.claimButton.setText(EnterCodeFragment.this.context.getResources().getString(R.string.invitecode_check_prem));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each call builds a new client with one-minute connect, write and read timeouts.
                builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
                // GET to /user/{walletId}/valid with the auth header; the wallet id is read from
                // preferences when the task is constructed, and the whole body is read as a
                // string.
                this.responseBody = builder.build().newCall(new Request.Builder().get().url(AppUtils.API_URL + "/easyearn/api/v1/user/" + this.walletId + "/valid").addHeader("X-Authorization", AppUtils.getAuthToken(this.context)).build()).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                this.hasError = true;
                EnterCodeFragment.this.validCredits = 0;
            }
            // After an IOException the body is still null, so parsing is skipped and hasError
            // stays true.
            if (this.responseBody != null) {
                try {
                    JSONObject json = new JSONObject(this.responseBody);
                    this.hasError = json.getBoolean("error");
                    // valid_credits is read as a string and then parsed, so "350" becomes 350.
                    this.validCreditsText = json.getString("valid_credits");
                    EnterCodeFragment.this.validCredits = Integer.parseInt(this.validCreditsText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.hasError = true;
                    EnterCodeFragment.this.validCredits = 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EnterCodeFragment.this.claimButton.setProgress(0);
            // Every failure, including an error flag set by the server, ends with the same generic
            // connection message.
            if (this.hasError) {
                AppUtils.showMessage(EnterCodeFragment.this.context.getResources().getString(R.string.text_connection_error), this.context);
                return;
            }
            // For example, a minimum of 200 and 150 server credits opens the dialog with 200 and
            // 150, relabels and recolors the button, and sends no claim.
            if (EnterCodeFragment.this.validCredits < EnterCodeFragment.this.minimumInvite) {
                EnterCodeFragment.this.showPremiumDialog(EnterCodeFragment.this.minimumInvite, EnterCodeFragment.this.validCredits);
                EnterCodeFragment.this.claimButton.setText(EnterCodeFragment.this.context.getResources().getString(R.string.invitecode_insuff));
                EnterCodeFragment.this.claimButton.setBackgroundColor(ContextCompat.getColor(EnterCodeFragment.this.context, R.color.material_color_paytm));
                return;
            }
            // Reached only when the server's credits are at least the minimum; it starts from
            // onPostExecute, which runs on the UI thread.
            new ClaimCodeTask(this.code).execute();
        }
    }

    public class ClaimCodeTask extends AsyncTask<Void, Void, Void> {
        Context context;
        private String code;
        private Boolean hasError = true;
        /**
         * Stays as the connection-error text unless a server response parses, in which case the
         * server's message replaces it.
         */
        private String message = EnterCodeFragment.this.context.getResources().getString(R.string.text_connection_error);
        private String response = null;
        /**
         * 0 means there was no usable response, which sends onPostExecute to its default branch.
         */
        private Integer status = 0;
        String walletId;

        public ClaimCodeTask(String code) {
            this.context = EnterCodeFragment.this.context;
            this.walletId = PreferenceUtil.getString(EnterCodeFragment.this.context, "walletid", "");
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EnterCodeFragment.this.claimButton.setProgress(1);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();
                // POST to /invite/{walletId} with the code in the form field "ucode", together
                // with the same auth header.
                this.response = client.newCall(new Request.Builder().url(AppUtils.API_URL + "/easyearn/api/v1/user/invite/" + this.walletId).post(new FormBody.Builder().add("ucode", this.code).build()).addHeader("X-Authorization", AppUtils.getAuthToken(this.context)).build()).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                this.hasError = true;
                this.status = 0;
                this.message = EnterCodeFragment.this.context.getResources().getString(R.string.text_connection_error);
            }
            if (this.response != null) {
                try {
                    JSONObject json = new JSONObject(this.response);
                    // All three keys must be present; if any is missing, a JSONException resets
                    // status and message to the connection-error state, even when earlier keys had
                    // parsed.
                    this.hasError = json.getBoolean("error");
                    this.status = json.getInt("status");
                    this.message = json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.hasError = true;
                    this.status = 0;
                    this.message = EnterCodeFragment.this.context.getResources().getString(R.string.text_connection_error);
                }
            }
            return null;
        }

        // Status 1 and 2 mark the invite as done; 5, 6 and 7 report why the code was refused.
        @Override
        protected void onPostExecute(Void result) {
            // Cases are matched by value, so placing default before 5–7 has no effect; statuses 0,
            // 3, 4 or any other unlisted value fall to default.
            switch (this.status) {
                case 1:
                    EnterCodeFragment.this.claimButton.setProgress(0);
                    EnterCodeFragment.this.claimedText.setText(EnterCodeFragment.this.context.getResources().getString(R.string.invitebonus_claimed));
                    EnterCodeFragment.this.showNotAvailable();
                    // Status 1 also stores parentid 1, so the next onActivityCreated goes straight
                    // to showNotAvailable; status 2 sets only the completion flag and leaves the
                    // stored parent id as it was.
                    PreferenceUtil.setBoolean(EnterCodeFragment.this.context, "inputinvitecodecompleted", true);
                    PreferenceUtil.setInt(EnterCodeFragment.this.context, "parentid", 1);
                    return;
                case 2:
                    EnterCodeFragment.this.claimButton.setProgress(0);
                    PreferenceUtil.setBoolean(EnterCodeFragment.this.context, "inputinvitecodecompleted", true);
                    EnterCodeFragment.this.showNotAvailable();
                    return;
                default:
                    EnterCodeFragment.this.claimButton.setProgress(0);
                    // Shows the server's message for unlisted statuses, or the connection-error
                    // text when the request or the parsing failed.
                    AppUtils.showMessage(this.message, this.context);
                    return;
                case 5:
                    EnterCodeFragment.this.claimButton.setProgress(0);
                    AppUtils.showMessage(EnterCodeFragment.this.context.getResources().getString(R.string.invitecode_cannot_use_self), this.context);
                    return;
                case 6:
                    EnterCodeFragment.this.claimButton.setProgress(0);
                    AppUtils.showMessage(EnterCodeFragment.this.context.getResources().getString(R.string.invitecode_cannot_use_parent), this.context);
                    return;
                case 7:
                    EnterCodeFragment.this.claimButton.setProgress(0);
                    AppUtils.showMessage(EnterCodeFragment.this.context.getResources().getString(R.string.invitecode_invalid_code), this.context);
                    return;
            }
        }
    }
}
