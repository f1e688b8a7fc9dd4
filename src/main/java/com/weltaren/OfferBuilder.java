/*
 * Collects an optional offer id, campaign id and duration through chained setters. build then
 * appends client_id, and each value that was set, as query fields to the origin plus endpoint, and
 * Uri.Builder percent-encodes them.
 */
package com.weltaren;

import android.content.Context;
import android.net.Uri;

import com.weltaren.util.ClientIdUtils;

/** Builds a request URL for an offer endpoint on the weltaren server (AppConfig.origin). */
public class OfferBuilder {

    private final Context context;
    private final String endpoint;
    private String offerId;
    private String campaignId;
    /**
     * A Long so that null can mean never set; a duration of 0 is still sent.
     */
    private Long duration;

    public OfferBuilder(Context context, String endpoint) {
        this.context = context;
        this.endpoint = endpoint;
    }

    public OfferBuilder setOfferId(String offerId) {
        this.offerId = offerId;
        return this;
    }

    public OfferBuilder setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public OfferBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** The endpoint's URL with the client id and the values that were set as query fields. */
    public String build() {
        // The origin is read at build time, so a later change to AppConfig.origin also reaches
        // builders made earlier.
        Uri.Builder uri = Uri.parse(AppConfig.origin + endpoint).buildUpon()
                .appendQueryParameter("client_id", ClientIdUtils.getClientId(context));
        if (offerId != null) {
            uri.appendQueryParameter("offer_id", offerId);
        }
        if (campaignId != null) {
            uri.appendQueryParameter("campaign_id", campaignId);
        }
        if (duration != null) {
            uri.appendQueryParameter("duration", String.valueOf(duration));
        }
        return uri.build().toString();
    }
}
