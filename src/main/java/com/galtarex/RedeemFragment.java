/*
 * Shows one reward offer whose details arrive in the fragment arguments, adapts the form to the
 * offer type and submits a redemption request to the server. onActivityCreated reads the arguments
 * and the stored wallet balance, calls setupRewardView to choose which input fields appear and to
 * set redeemCategory, then wires the redeem button. A tap goes straight to submitRedemption, or
 * for premium offers (prem == 1) through ValidityCheckTask, which fetches the user's valid credits
 * and then either shows a dialog or calls submitPreRedemption. Each network task runs its request
 * on an AsyncTask background thread and reports the outcome only through the redeem button's
 * progress, text and colour. The fields filled once in onActivityCreated are read later by the
 * click handlers and the inner tasks.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.dd.processbutton.iml.ActionProcessButton;
import com.fyber.requesters.RequestError;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.view.RobotoTextView;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemFragment extends Fragment {
	private Context context;

	/**
	 * Cached so that a second onCreateView call on the same instance returns the already inflated
	 * view instead of inflating a new one.
	 */
	private View rootView = null;
	/**
	 * Guards the one-time setup in onActivityCreated, so views are looked up and the click
	 * listener is attached a single time per instance.
	 */
	private boolean initialized = false;

	private RelativeLayout bgLayout;
	private ImageView rewardIcon;
	private RobotoTextView titleText, descText, costText;
	private MaterialEditText emailField, mobileField;
	private MaterialBetterSpinner operatorSpinner, circleSpinner;
	private ArrayList<String> operatorNames, circleNames;
	private ActionProcessButton redeemButton;

	private CardView globalCard, headerCard;
	private RobotoTextView globalLabel, paypalLabel, paytmLabel, rechargeLabel;
	private LinearLayout premiumLayout;

	/**
	 * title and amount are shown in the header and joined with a space into the description sent
	 * to the server.
	 */
	private String title, amount, country;
	/**
	 * coins is the offer cost compared with walletPoints and validCredits; redeemCategory is 1 for
	 * email, 2 for operator, circle and mobile, or 3 for mobile only, and stays 0 for an unknown
	 * type.
	 */
	private int offerId, coins, prem, type, walletPoints, redeemCategory;

	/**
	 * Written by ValidityCheckTask on its background thread and read in its onPostExecute on the
	 * main thread; reset to 0 whenever the credit request or its parsing fails.
	 */
	private int validCredits = 0;

	private AppUtils appUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflates only on the first call; attachToRoot is false because the fragment framework
		// adds the returned view to the container itself.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_redeem_reward,
					container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setup runs once per fragment instance, also when the fragment is restored from saved
		// state.
		if (!initialized) {
			initialized = true;

			context = getActivity();

			rootView = getView();

			appUtils = new AppUtils(context);

			// The caller must supply the arguments bundle; an absent int key reads as 0 and an
			// absent string key as null.
			offerId = getArguments().getInt("offerid");
			title = getArguments().getString("title");
			amount = getArguments().getString("amount");
			country = getArguments().getString("country");
			coins = getArguments().getInt("coins");
			type = getArguments().getInt("type");
			prem = getArguments().getInt("prem");

			// Defaults to 0 when no balance is stored, which disables the button below for any
			// offer costing more than 0 coins.
			walletPoints = PreferenceUtil.getInt(context, "walletpoin", 0);
			((ActivityMain) context).setToolbarTitle("Redeem");

			bgLayout = (RelativeLayout) rootView.findViewById(R.id.bg_apple);
			rewardIcon = (ImageView) rootView.findViewById(R.id.reward_icon);
			titleText = (RobotoTextView) rootView.findViewById(R.id.txt_title);
			descText = (RobotoTextView) rootView.findViewById(R.id.txt_desc);
			costText = (RobotoTextView) rootView.findViewById(R.id.txt_cost);
			globalCard = (CardView) rootView.findViewById(R.id.layout_global);
			headerCard = (CardView) rootView.findViewById(R.id.layout_header);
			premiumLayout = (LinearLayout) rootView.findViewById(R.id.premium);

			globalLabel = (RobotoTextView) rootView
					.findViewById(R.id.label_global);
			paypalLabel = (RobotoTextView) rootView
					.findViewById(R.id.label_paypal);
			paytmLabel = (RobotoTextView) rootView.findViewById(R.id.label_paytm);
			rechargeLabel = (RobotoTextView) rootView
					.findViewById(R.id.label_recharge);

			operatorSpinner = (MaterialBetterSpinner) rootView
					.findViewById(R.id.operatorSpinner);
			circleSpinner = (MaterialBetterSpinner) rootView
					.findViewById(R.id.circleSpinner);

			emailField = (MaterialEditText) rootView
					.findViewById(R.id.edit_txt_email);
			mobileField = (MaterialEditText) rootView
					.findViewById(R.id.edit_txt_mobile);

			redeemButton = (ActionProcessButton) rootView
					.findViewById(R.id.btnRedeem);
			titleText.setText(title);
			descText.setText(amount);
			// Concatenation with an empty string turns the int into text, e.g. coins 500 shows
			// "500".
			costText.setText("" + coins);

			// Must run after all views are looked up, because it changes their visibility and sets
			// the redeemCategory that the click listener reads.
			setupRewardView();

			// Only a strict shortfall disables the button: walletPoints 300 and coins 500 disable
			// it, while 500 and 500 keep it enabled.
			if (walletPoints < coins) {
				redeemButton.setEnabled(false);
				redeemButton.setText(getResources().getString(
						R.string.invitecode_insuff));
				redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(
						context, R.color.material_color_paytm));
			}

			if (prem == 1)
				premiumLayout.setVisibility(View.VISIBLE);

			redeemButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// redeemCategory is read at click time, so it reflects whatever
					// setupRewardView assigned for the offer type.
					if (prem == 1) {
						startRedeemByCategory(redeemCategory);
					} else
						submitRedemption(redeemCategory);
				}
			});
		}

	}

	/**
	 * Only validates the fields for the category before starting the credit check; the actual
	 * submission happens later in ValidityCheckTask.onPostExecute. An unknown category, including
	 * 0, does nothing.
	 */
	private void startRedeemByCategory(int category) {
		switch (category) {
		case 1: // email related
			if (validateEmail()) {
				new ValidityCheckTask(context, category).execute();
				}
			break;

		case 2: // mobile related
			if (validateOperatorAndMobile()) {
				new ValidityCheckTask(context, category).execute();
				}
			break;

		case 3: // paytm related
			if (validateMobile()) {
				new ValidityCheckTask(context, category).execute();
				}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request payload per category and starts RedemptionTask; validation failures only
	 * set a field error and send nothing.
	 */
	private void submitRedemption(int category) {
		switch (category) {
		case 1: // email related
			// validateEmail only rejects empty input, so AppUtils.isValidEmail is the format
			// check; a non-empty but malformed address shows the invalid-email error instead.
			if (validateEmail()) {
				String email = emailField.getText().toString().trim();
				String description = title + " " + amount;
				if (AppUtils.isValidEmail(email)) {
					new RedemptionTask(offerId, country, description, coins,
							email, "").execute();
				} else {
					emailField
							.setError(getResources()
									.getString(R.string.error_login_invalid_email));
				}

			}
			break;

		case 2: // mobile related
			if (validateOperatorAndMobile()) {
				// The mobile value sent is operator, circle and number joined by commas, e.g.
				// "Airtel,Kerala,12345", while the email comes from the stored username rather
				// than a field.
				String operator = operatorSpinner.getText().toString().trim();
				String circle = circleSpinner.getText().toString().trim();
				String mobile = mobileField.getText().toString().trim();
				String email = PreferenceUtil.getString(context, "username", "");
				String operatorData = operator + "," + circle + "," + mobile;
				String rechargeData = title + " " + amount;
				new RedemptionTask(offerId, country, rechargeData, coins, email,
						operatorData).execute();
			}
			break;

		case 3: // paytm related
			if (validateMobile()) {
				// For the mobile-only category the email also comes from the stored username, and
				// the trimmed mobile field is sent unchanged.
				String email = PreferenceUtil
						.getString(context, "username", "");
				String mobile = mobileField.getText().toString().trim();
				String description = title + " " + amount;
				new RedemptionTask(offerId, country, description, coins, email,
						mobile).execute();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Same validation and payload building as submitRedemption, but starts PreRedemptionTask;
	 * reached only from ValidityCheckTask when the valid credits cover the cost.
	 */
	private void submitPreRedemption(int category) {
		switch (category) {
		case 1: // email related
			if (validateEmail()) {
				String email = emailField.getText().toString().trim();
				String description = title + " " + amount;
				if (AppUtils.isValidEmail(email)) {
					new PreRedemptionTask(offerId, country, description, coins,
							email, "").execute();
				} else {
					emailField
							.setError(getResources()
									.getString(R.string.error_login_invalid_email));
				}

			}
			break;

		case 2: // mobile related
			if (validateOperatorAndMobile()) {
				String operator = operatorSpinner.getText().toString().trim();
				String circle = circleSpinner.getText().toString().trim();
				String mobile = mobileField.getText().toString().trim();
				String email = PreferenceUtil.getString(context, "username", "");
				String operatorData = operator + "," + circle + "," + mobile;
				String rechargeData = title + " " + amount;
				new PreRedemptionTask(offerId, country, rechargeData, coins, email,
						operatorData).execute();
			}
			break;

		case 3: // paytm related
			if (validateMobile()) {
				String email = PreferenceUtil
						.getString(context, "username", "");
				String mobile = mobileField.getText().toString().trim();
				String description = title + " " + amount;
				new PreRedemptionTask(offerId, country, description, coins, email,
						mobile).execute();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Maps the offer type to an icon, header colour, visible label and inputs, and the category
	 * used on submit: types 1 and 4 give category 1, type 2 gives 3, type 3 gives 2. Any other
	 * type leaves every optional input hidden and redeemCategory at 0.
	 */
	private void setupRewardView() {
		switch (type) {
		case 1: // international giftcard
			rewardIcon.setImageResource(R.drawable.gift_card);
			headerCard.setCardBackgroundColor(android.support.v4.content.ContextCompat
					.getColor(context, R.color.material_color_global));
			globalLabel.setVisibility(View.VISIBLE);
			emailField.setVisibility(View.VISIBLE);
			redeemCategory = 1;
			break;

		case 2: // paytm
			rewardIcon.setImageResource(R.drawable.ewallet);
			headerCard.setCardBackgroundColor(android.support.v4.content.ContextCompat
					.getColor(context, R.color.material_color_paytm));
			paytmLabel.setVisibility(View.VISIBLE);
			mobileField.setVisibility(View.VISIBLE);
			redeemCategory = 3;
			break;

		case 3: // phone recharge
			// Spinner adapters are set only for the recharge type, so operatorNames and
			// circleNames stay null for the other types.
			populateSpinners();
			rewardIcon.setImageResource(R.drawable.recharge);
			headerCard.setCardBackgroundColor(android.support.v4.content.ContextCompat
					.getColor(context, R.color.material_color_paytm));
			rechargeLabel.setVisibility(View.VISIBLE);
			operatorSpinner.setVisibility(View.VISIBLE);
			circleSpinner.setVisibility(View.VISIBLE);
			mobileField.setVisibility(View.VISIBLE);
			redeemCategory = 2;
			break;

		case 4: // paypal
			rewardIcon.setImageResource(R.drawable.paypal);
			headerCard.setCardBackgroundColor(android.support.v4.content.ContextCompat
					.getColor(context, R.color.material_color_paypal));
			paypalLabel.setVisibility(View.VISIBLE);
			emailField.setVisibility(View.VISIBLE);
			redeemCategory = 1;
			break;

		default:
			break;
		}
	}

	/**
	 * Checks that operator, circle and mobile number are filled in.
	 *
	 * @return Boolean
	 */
	public Boolean validateOperatorAndMobile() {
		// Checks operator, then circle, then mobile, and stops at the first empty one, so at most
		// one field shows an error per call. Input is trimmed first, so whitespace-only counts as
		// empty.
		Boolean status = false;
		String mobile = mobileField.getText().toString().trim();
		String operator = operatorSpinner.getText().toString().trim();
		String circle = circleSpinner.getText().toString().trim();

		if (operator.isEmpty()) {
			operatorSpinner.setError(getResources().getString(
					R.string.mobile_select_op));
		} else if (circle.isEmpty()) {
			circleSpinner.setError(getResources().getString(
					R.string.mobile_select_cir));
		} else if (mobile.isEmpty()) {
			mobileField.setError(getResources()
					.getString(R.string.mobile_enter_mobile));
		} else {
			status = true;
		}

		return status;
	}

	/**
	 * Checks that the mobile number is filled in.
	 *
	 * @return Boolean
	 */
	public Boolean validateMobile() {
		Boolean status = false;
		// Only emptiness is checked after trimming; there is no length or digit check on the
		// number.
		String mobile = mobileField.getText().toString().trim();

		if (mobile.isEmpty()) {
			mobileField.setError(getResources().getString(
					R.string.mobile_enter_mobile));
		} else {
			status = true;
		}

		return status;
	}

	/**
	 * Checks that the email is filled in.
	 *
	 * @return Boolean
	 */
	public Boolean validateEmail() {
		Boolean status = false;
		// Only emptiness is checked after trimming; callers that submit check the address format
		// separately.
		String email = emailField.getText().toString().trim();

		if (email.isEmpty()) {
			emailField.setError(getResources().getString(R.string.email_empty));
		} else {
			status = true;
		}

		return status;
	}

	/* Populate Spinners for Mobile Recharge */

	private void populateSpinners() {
		// The lists are rebuilt on every call and shown in insertion order; the chosen entry is
		// read back later as spinner text, not by position.
		operatorNames = new ArrayList<String>();
		circleNames = new ArrayList<String>();

		operatorNames.add("Aircel");
		operatorNames.add("Airtel");
		operatorNames.add("BSNL");
		operatorNames.add("BSNL");
		operatorNames.add("Idea");
		operatorNames.add("Jio");
		operatorNames.add("MTNL");
		operatorNames.add("MTS");
		operatorNames.add("Reliance GSM");
		operatorNames.add("Reliance CDMA");
		operatorNames.add("T24");
		operatorNames.add("Tata Docomo");
		operatorNames.add("Tata Indicom");
		operatorNames.add("Telenor");
		operatorNames.add("Vodafone");

		circleNames.add("Andhra Pradesh");
		circleNames.add("Assam");
		circleNames.add("Bihar Jharkhand");
		circleNames.add("Chennai");
		circleNames.add("Delhi NCR");
		circleNames.add("Haryana");
		circleNames.add("Himachal Pradesh");
		circleNames.add("Jammu Kashmir");
		circleNames.add("Karnataka");
		circleNames.add("Kerala");
		circleNames.add("Kolkata");
		circleNames.add("Madhya Pradesh Chhattisgarh");
		circleNames.add("Maharashtra");
		circleNames.add("Mumbai");
		circleNames.add("North East");
		circleNames.add("Orissa");
		circleNames.add("Punjab");
		circleNames.add("Rajasthan");
		circleNames.add("Tamil Nadu");
		circleNames.add("UP East");
		circleNames.add("UP West");
		circleNames.add("West Bengal");

		// Both adapters use the platform one-line dropdown item layout.
		ArrayAdapter<String> adapterCircle = new ArrayAdapter<String>(
				context, android.R.layout.simple_dropdown_item_1line,
				circleNames);

		ArrayAdapter<String> adapterOperator = new ArrayAdapter<String>(
				context, android.R.layout.simple_dropdown_item_1line,
				operatorNames);

		circleSpinner.setAdapter(adapterCircle);
		operatorSpinner.setAdapter(adapterOperator);
	}

	/* Premium Dialog */
	private void showPremiumDialog(int coins, int valid) {
		// coins is the offer cost and valid the user's valid credits; the dialog shows both and
		// the shortfall between them.
		final Dialog dialogInfo = new Dialog(context);
		dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogInfo.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Set before show() so the animation style applies when the dialog opens.
		dialogInfo.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialogInfo.setContentView(R.layout.dialog_premium);
		RobotoTextView cost, balance, desc, proceed;
		cost = (RobotoTextView) dialogInfo.findViewById(R.id.premium_cost);
		balance = (RobotoTextView) dialogInfo.findViewById(R.id.premium_balance);
		desc = (RobotoTextView) dialogInfo.findViewById(R.id.premium_short);

		proceed = (RobotoTextView) dialogInfo.findViewById(R.id.proceed);

		// The shortfall is coins minus valid, e.g. cost 500 and credits 120 give 380; the only
		// caller invokes this when valid is below coins, so the value is positive there.
		String premDesc = getResources().getString(
				R.string.redeem_dialog_prem_desc1)
				+ (coins - valid)
				+ getResources().getString(R.string.redeem_dialog_prem_desc2);
		cost.setText(getResources().getString(R.string.redeem_dialog_prem_sub1)
				+ coins);
		balance.setText(getResources().getString(
				R.string.redeem_dialog_prem_sub2)
				+ valid);
		desc.setText(premDesc);

		proceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the chained call below, which is given
				// offerCallback and the context.
				dialogInfo.dismiss();
				com.fyber.requesters.b.a(offerCallback)
						.a(true).a(context);
			}

		});

		dialogInfo.show();
	}

	///////////////////////////////////////////////////////////
	// Redeem Task
	///////////////////////////////////////////////////////////
	public class RedemptionTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Takes the fragment's context when the task is created; userId is read from the stored
		 * "userid" string at construction time.
		 */
		Context context = RedeemFragment.this.context;
		private String responseBody = null;
		int userId = Integer.parseInt(PreferenceUtil.getString(context,
				"userid", ""));
		int offerId;
		String country;
		String description;
		String amount;
		String firstName;
		String lastName;
		String email;
		String mobile;

		/**
		 * With these defaults, a request that yields no parsable body leaves responseStatus at 0,
		 * which onPostExecute shows as an error.
		 */
		private Boolean errorFlag = true;
		private String responseMessage = "Connection Error";
		private Integer responseStatus = 0;

		public RedemptionTask(int offerId, String country, String description, int coins, String email,
				String mobile) {
			this.offerId = offerId;
			this.country = country;
			this.description = description;
			// The amount sent is the coin cost as text, e.g. 500 becomes "500"; the offer's
			// displayed amount travels inside description instead.
			this.amount = String.valueOf(coins);
			this.firstName = PreferenceUtil.getString(context, "first_name",
					"");
			this.lastName = PreferenceUtil.getString(context, "last_name", "");
			this.email = email;
			this.mobile = mobile;
		}

		@Override
		protected void onPreExecute() {
			// Pre Code
			super.onPreExecute();

			// Progress is set to 1 here and back to 0 in every branch of onPostExecute, so the
			// button leaves its working state once the task finishes while the fragment is
			// attached.
			redeemButton.setProgress(1);

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Background Code
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			try {

				// Connect, write and read each allow up to one minute, so a slow server can keep
				// the button in progress for that long per phase.
				OkHttpClient.Builder client_builder = new OkHttpClient.Builder();
				client_builder.connectTimeout(1,TimeUnit.MINUTES);
				client_builder.writeTimeout(1,TimeUnit.MINUTES);
				client_builder.readTimeout(1,TimeUnit.MINUTES);
				OkHttpClient client = client_builder.build();
				FormBody formBody = new FormBody.Builder()
						.add("offer_id", "" + offerId).add("country", country)
						.add("description", description).add("amount", amount)
						.add("first_name", firstName).add("last_name", lastName)
						.add("email", email).add("mobile", mobile).build();
				// Posts the form to API_URL + "/easyearn/api/v1/user/<userId>/newredemption", e.g.
				// userId 42 gives ".../user/42/newredemption", with the token from AppUtils in the
				// X-Authorization header.
				Request request = new Request.Builder()
						.url(AppUtils.API_URL + "/easyearn/api/v1/"
								+ "user/" + userId + "/" + "newredemption")
						.post(formBody).addHeader("X-Authorization",AppUtils.getAuthToken(context))
						.build();
				// execute() blocks this background thread until the response arrives, and the
				// whole body is read into a string; network failures surface as IOException.
				responseBody = client.newCall(request).execute().body().string();
			} catch (IOException e) {
				e.printStackTrace();
				responseStatus = 0;
				responseMessage = context.getResources().getString(
						R.string.text_connection_error);
				((ActivityMain)context).reportError("ERROR_REDEEM",responseBody);
			}

			// Parsing runs only when a body was read; it needs boolean "error", string "message"
			// and int "status", and any missing or mistyped key falls into the JSONException
			// branch with status 0.
			if (responseBody != null) {
				try {
					JSONObject json = new JSONObject(responseBody);

					errorFlag = json.getBoolean("error");
					responseMessage = json.getString("message");
					responseStatus = json.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
					responseStatus = 0;
					responseMessage = context.getResources().getString(
							R.string.text_connection_error);
					((ActivityMain)context).reportError("ERROR_REDEEM",responseBody);
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Post Code
			if (!isAdded())
				return;
			// The isAdded check stops the update once the fragment has left its activity, since
			// getResources() needs an attached fragment. Status 0 shows error, 1 success, 2
			// failed, and any other value shows the insufficient-balance text.
			switch (responseStatus) {
			case 0:
				redeemButton.setProgress(0);
				redeemButton.setText(getResources().getString(
						R.string.text_error));
				redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat
						.getColor(context, R.color.material_color_paytm));
				break;

			case 1:
				redeemButton.setProgress(0);
				redeemButton.setText(getResources().getString(
						R.string.text_success));
				redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat
						.getColor(context, R.color.material_color_global));
				break;

			case 2:
				redeemButton.setProgress(0);
				redeemButton.setText(getResources().getString(
						R.string.text_failed));
				redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat
						.getColor(context, R.color.material_color_paytm));
				break;

			default:
				redeemButton.setProgress(0);
				redeemButton.setText(getResources().getString(
						R.string.invitecode_insuff));
				redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat
						.getColor(context, R.color.material_color_paytm));
				break;
			}

		}
	}

	///////////////////////////////////////////////////////////
	// Pre Redeem Task
	///////////////////////////////////////////////////////////
	public class PreRedemptionTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Mirrors RedemptionTask but posts to the pre-redemption endpoint and does not report
		 * errors to the activity.
		 */
		Context context = RedeemFragment.this.context;
		private String responseBody = null;
		int userId = Integer.parseInt(PreferenceUtil.getString(context, "userid", ""));
		int offerId;
		String country;
		String description;
		String amount;
		String firstName;
		String lastName;
		String email;
		String mobile;

		private Boolean errorFlag = true;
		/**
		 * The default message is looked up from resources when the task is constructed, so the
		 * fragment must be attached at that moment.
		 */
		private String responseMessage = getResources().getString(R.string.text_connection_error);
		private Integer responseStatus = 0;

		public PreRedemptionTask(int offerId, String country, String description, int coins, String email, String mobile) {
			this.offerId = offerId;
			this.country = country;
			this.description = description;
			this.amount = String.valueOf(coins);
			this.firstName = PreferenceUtil.getString(context, "first_name", "");
			this.lastName = PreferenceUtil.getString(context, "last_name", "");
			this.email = email;
			this.mobile = mobile;
		}

		@Override
		protected void onPreExecute() {
			// Pre Code
			super.onPreExecute();

			redeemButton.setProgress(1);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Background Code
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			try {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                		.connectTimeout(1,TimeUnit.MINUTES)
                        .writeTimeout(1,TimeUnit.MINUTES)
                        .readTimeout(1,TimeUnit.MINUTES);
                OkHttpClient client = clientBuilder.build();

                FormBody formBody = new FormBody.Builder()
                        .add("offer_id", "" + offerId)
				        .add("country", country)
                        .add("description", description)
                        .add("amount", amount)
                        .add("first_name", firstName)
                        .add("last_name", lastName)
                        .add("email", email)
                        .add("mobile", mobile)
                        .build();
                // The path ends in "/newpreredemption"; otherwise URL, header and form fields
                // match RedemptionTask.
                Request request = new Request.Builder()
                        .url(AppUtils.API_URL + "/easyearn/api/v1/user/" + userId + "/newpreredemption")
                        .post(formBody)
                        .addHeader("X-Authorization",AppUtils.getAuthToken(context))
                        .build();

                responseBody = client.newCall(request).execute().body().string();

                // Logs the raw response body at debug level under the given tag.
                Log.d("Cashwallet", responseBody);

			} catch (IOException e) {
				e.printStackTrace();
				responseStatus = 0;
				responseMessage = context.getResources().getString(R.string.text_connection_error);
			}

			// Same response contract as RedemptionTask: "error", "message" and "status" must all
			// be present, or status falls back to 0.
			if (responseBody != null) {
				try {
					JSONObject json = new JSONObject(responseBody);

					errorFlag = json.getBoolean("error");
					responseMessage = json.getString("message");
					responseStatus = json.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
					responseStatus = 0;
					responseMessage = context.getResources().getString(R.string.text_connection_error);
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Post Code
			if (!isAdded())
				return;
			// Same status-to-button mapping as RedemptionTask: 0 error, 1 success, 2 failed,
			// anything else insufficient balance.
			switch (responseStatus) {
			case 0:
				redeemButton.setProgress(0);
				redeemButton.setText(getResources().getString(R.string.text_error));
				redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_paytm));
				break;

			case 1:
				redeemButton.setProgress(0);
				redeemButton.setText(getResources().getString(R.string.text_success));
				redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_global));
				break;

			case 2:
				redeemButton.setProgress(0);
				redeemButton.setText(getResources().getString(R.string.text_failed));
				redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_paytm));
				break;

			default:
				redeemButton.setProgress(0);
				redeemButton.setText(getResources().getString(R.string.invitecode_insuff));
				redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.material_color_paytm));
				break;
			}

		}
	}

	///////////////////////////////////////////////////////////
	// Premium Credit Validity Check
	///////////////////////////////////////////////////////////
	public class ValidityCheckTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stores the context and the wallet id read from preferences at construction; the
		 * follow-up submission uses the fragment's redeemCategory field.
		 */
		Context context;
		private String responseBody = null;
		String walletId;

		private Boolean errorFlag = true;
		private String creditsText;

	    	public ValidityCheckTask(Context context, int category) {
			this.context = context;
			this.walletId = PreferenceUtil.getString(context, "walletid", "");
		}

		@Override
		protected void onPreExecute() {
			// Pre Code
			super.onPreExecute();

			// The text is replaced again in onPostExecute whatever the result, unless the screen
			// was left.
			redeemButton.setProgress(1);

			redeemButton.setText(getResources().getString(
					R.string.invitecode_check_prem));
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Background Code
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			try {

				OkHttpClient.Builder client_builder = new OkHttpClient.Builder();
				client_builder.connectTimeout(1,TimeUnit.MINUTES);
				client_builder.writeTimeout(1,TimeUnit.MINUTES);
				client_builder.readTimeout(1,TimeUnit.MINUTES);
				OkHttpClient client = client_builder.build();

				// A GET to API_URL + "/easyearn/api/v1/user/<walletId>/valid" with the same
				// authorization header as the other tasks.
				Request request = new Request.Builder()
						.get()
						.url(AppUtils.API_URL + "/easyearn/api/v1/"
								+ "user/" + walletId + "/valid")
						.addHeader("X-Authorization",AppUtils.getAuthToken(context))
						.build();
				responseBody = client.newCall(request).execute().body().string();

			} catch (IOException e) {
				// A network failure sets validCredits to 0, so onPostExecute shows the premium
				// dialog for any offer with a positive cost.
				e.printStackTrace();
				errorFlag = true;
				validCredits = 0;
			}

			// The response must carry "error" and "valid_credits", the latter as a string holding
			// an integer, e.g. "250" becomes 250; a missing key resets validCredits to 0.
			if (responseBody != null) {
				try {
					JSONObject json = new JSONObject(responseBody);

					errorFlag = json.getBoolean("error");
					creditsText = json.getString("valid_credits");
					validCredits = Integer.parseInt(creditsText);

				} catch (JSONException e) {
					e.printStackTrace();
					errorFlag = true;
					validCredits = 0;
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Post Code
			if (!isAdded())
				return;
			// The button first leaves its progress state with the insufficient-balance text. If
			// credits fall short the dialog opens and the button is recoloured; otherwise
			// submitPreRedemption revalidates the fields and starts PreRedemptionTask, whose own
			// result then replaces the text.
			redeemButton.setProgress(0);
			redeemButton.setText(getResources().getString(
						R.string.invitecode_insuff));
			// Equal values pass: cost 500 with 500 credits goes on to submit, while 499 credits
			// opens the dialog with a shortfall of 1.
			if(validCredits < coins)
			{
				showPremiumDialog(coins,validCredits);
                redeemButton.setBackgroundColor(android.support.v4.content.ContextCompat
                        .getColor(context, R.color.material_color_paytm));
			}
			else {
				submitPreRedemption(redeemCategory);
			}

		}
	}




	/////////////////////////////////////////////
	// Fyber Callback //
	/////////////////////////////////////////////

	Intent offerIntent = null;

	/**
	 * One override stores the returned intent and starts the activity it describes, logging that
	 * offers are available; the other clears offerIntent and writes the error to the debug log.
	 */
	com.fyber.requesters.c offerCallback = new com.fyber.requesters.c() {
		@Override
		public void a(Intent i) {
			// Handle the intent returned from Fyber SDK
			offerIntent = i;
			startActivity(offerIntent);
			Log.d("Fyber", "Offers are available");
		}

		@Override
		public void a(RequestError re) {
			offerIntent = null;
			// Handle the error returned from the Fyber SDK
			Log.d("Fyber",
					"Something went wrong with the request: " + re.a());
		}
	};

}
