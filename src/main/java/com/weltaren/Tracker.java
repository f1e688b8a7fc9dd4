/*
 * Builds the package-mismatch URL with OfferBuilder, adds the installed package as one more field
 * and sends it as a GET whose answer or failure is only logged.
 */
package com.weltaren;

import android.content.Context;
import android.net.Uri;

/** Reports events to the weltaren server. */
public class Tracker {

    private static final String PACKAGE_MISMATCH_ENDPOINT = "/offer/package-mismatch";

    /** Tells the server that the APK installed for an ad carries another package name. */
    public static void reportPackageMismatch(Context context, String adId, String actualPackageName) {
        // The built URL is parsed again so actual_package can follow the fields OfferBuilder
        // added, after client_id and offer_id.
        String url = Uri.parse(new OfferBuilder(context, PACKAGE_MISMATCH_ENDPOINT).setOfferId(adId).build()).buildUpon()
                .appendQueryParameter("actual_package", actualPackageName).build().toString();
        Logger.log("package mismatch: " + url, 0);
        ConnectionUtils.sendRequest(context, url, new ConnectionUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                Logger.log("package mismatch reported: " + result, 0);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.logException(e, 0);
            }
        });
    }
}
