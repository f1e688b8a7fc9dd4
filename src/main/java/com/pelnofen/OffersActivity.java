/*
 * Shows PelnoFen offers in a list. onCreate attaches an OffersAdapter subclass that sets a click
 * listener on each bind, then fetchOffers builds a GET URL from the "pelnofen" preferences and the
 * "vc" extra and sends it through the application's Volley queue. The response is parsed into
 * OffersModel rows, appended to the list the adapter shares, and the adapter is notified. A tap
 * saves an InstallModel with status "pending" through InstallDbHelper before opening the offer's
 * URL. The static reportInstallAsync posts an install and, if the answer's error flag is false,
 * calls markCredited for that package.
 */
package com.pelnofen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galtarex.MainApplication;
import com.galtarex.R;
import com.pelnofen.app.ApiUrls;
import com.pelnofen.app.InstallDbHelper;
import com.pelnofen.app.InstallModel;
import com.pelnofen.app.OffersAdapter;
import com.pelnofen.app.OffersModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the offers of the connected PelnoFen account for the user; a tap records a pending install
 * of the offer and opens the offer.
 */
public class OffersActivity extends AppCompatActivity {

    private static final String TAG = OffersActivity.class.getSimpleName();
    /**
     * This class only reads this preferences file, for the API key, user id, ad id and app id.
     */
    private static final String PREFS_NAME = "pelnofen";

    /**
     * The adapter is given this same list, so rows appear by appending here and then notifying the
     * adapter.
     */
    private final ArrayList<OffersModel> offers = new ArrayList<>();
    private OffersAdapter adapter;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnofen_offers);
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.offers_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous subclass lets the click listener reach openOffer, which is private to this
        // activity.
        adapter = new OffersAdapter(this, offers) {
            @Override
            public void onBindViewHolder(OfferViewHolder holder, int position) {
                // The superclass binds the views first. The listener is then set on every bind, so
                // a recycled row opens its current offer and not the one it showed before.
                super.onBindViewHolder(holder, position);
                final OffersModel offer = offers.get(position);
                holder.wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOffer(offer);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        // Runs on every create, including recreation; the offers list is a new empty list then, so
        // rows are not doubled.
        fetchOffers();
    }

    private void fetchOffers() {
        // The API key is appended to the path, and the rest become encoded query parameters.
        // Missing preferences become "", and a missing "vc" extra becomes the text "null" through
        // String.valueOf.
        String url = Uri.parse(ApiUrls.OFFERS_URL + prefs.getString("pelnofen_api_key", "")).buildUpon()
                .appendQueryParameter("user_id", prefs.getString("pelnofen_user_id", ""))
                .appendQueryParameter("google_ad_id", prefs.getString("google_ad_id", ""))
                .appendQueryParameter("vc", String.valueOf(getIntent().getStringExtra("vc")))
                .build().toString();
        StringRequest offersReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject answer = new JSONObject(response);
                    // getBoolean throws if "error" is missing, and the catch then adds nothing.
                    if (answer.getBoolean("error")) {
                        Log.e(TAG, "ERROR IN FETCHING OFFERS: " + answer.optString("message"));
                        return;
                    }
                    JSONArray list = answer.getJSONArray("offers");
                    // A missing required field (id, title, url, credits, app_package or type)
                    // throws and ends the loop in the catch. notifyDataSetChanged is then not
                    // reached for the rows already added.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject offerJson = list.getJSONObject(i);
                        OffersModel offer = new OffersModel();
                        offer.setId(offerJson.getInt("id"));
                        offer.setTitle(offerJson.getString("title"));
                        // The opt fields fall back to "" or 0 when absent.
                        offer.setDescription(offerJson.optString("description"));
                        offer.setImageUrl(offerJson.optString("image_url"));
                        offer.setUrl(offerJson.getString("url"));
                        offer.setTrackingUrl(offerJson.optString("tracking_url"));
                        offer.setCredits(offerJson.getInt("credits"));
                        offer.setPriority(offerJson.optInt("priority"));
                        offer.setDailyLimit(offerJson.optInt("daily_limit"));
                        offer.setRank(offerJson.optInt("rank"));
                        offer.setAppPackage(offerJson.getString("app_package"));
                        offer.setType(offerJson.getString("type"));
                        offers.add(offer);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e(TAG, "JSON_ERROR: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Offers Error: " + error.getMessage());
            }
        });
        MainApplication.getInstance().addToRequestQueue(offersReq, "req_offers");
    }

    private void openOffer(OffersModel offer) {
        InstallModel install = new InstallModel();
        install.setOfferId(offer.getId());
        install.setPackageName(offer.getAppPackage());
        install.setInstallName(offer.getTitle());
        // An absent user or app id is stored as null here, whereas the request URL uses "" for
        // missing values.
        install.setUserId(prefs.getString("pelnofen_user_id", null));
        install.setAppId(prefs.getString("pelnofen_app_id", null));
        install.setCredits(offer.getCredits());
        // The row starts as "pending". reportInstallAsync later calls markCredited with the
        // package name once the server accepts the install.
        install.setStatus("pending");
        // The row is written before the offer opens, so it already exists even if the user never
        // comes back to this screen.
        new InstallDbHelper(this).insertInstall(install);
        // ACTION_VIEW names no component, so the system picks the app that handles the offer URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getUrl())));
    }

    /**
     * Reports an install to the PelnoFen server off the main thread; when the server accepts it,
     * the install's row is marked credited.
     */
    public static void reportInstallAsync(final Context context, final String packageName, final String pubId, final int offerId,
                                          final String installName, final String appId, final String userId, final int credits) {
        // Static, so it needs no instance of this activity; the context is used only to open
        // InstallDbHelper after a successful answer.
        StringRequest installReq = new StringRequest(Request.Method.POST, ApiUrls.INSTALL_ADD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject answer = new JSONObject(response);
                    if (!answer.getBoolean("error")) {
                        // Only an answer whose error flag is false reaches markCredited. An error
                        // answer, bad JSON or a network failure leaves the row as it was.
                        new InstallDbHelper(context).markCredited(packageName);
                    } else {
                        Log.e(TAG, "INSTALL NOT CREDITED: " + answer.optString("message"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON_ERROR: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Install Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body and sends the map
                // form-encoded.
                Map<String, String> params = new HashMap<>();
                params.put("package", packageName);
                // String.valueOf turns a null String into the text "null", so an absent id is sent
                // as that text. packageName is put in as it is.
                params.put("pub_id", String.valueOf(pubId));
                params.put("offer_id", String.valueOf(offerId));
                params.put("install_name", String.valueOf(installName));
                params.put("app_id", String.valueOf(appId));
                params.put("user_id", String.valueOf(userId));
                params.put("credits", String.valueOf(credits));
                return params;
            }
        };
        // Sent through the application's single queue under its own tag.
        MainApplication.getInstance().addToRequestQueue(installReq, "req_install_add");
    }
}
