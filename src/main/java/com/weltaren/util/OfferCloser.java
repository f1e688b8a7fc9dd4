/*
 * Reports a closed offer to the server and does not wait for the reply. It builds a request URL
 * from the offer id, campaign id and display duration, then sends it asynchronously.
 */
package com.weltaren.util;

import android.content.Context;

import com.weltaren.AppConfig;
import com.weltaren.ConnectionUtils;
import com.weltaren.ErrorListenerHolder;
import com.weltaren.Logger;
import com.weltaren.OfferBuilder;
import com.weltaren.WeltarenError;

public class OfferCloser {

	public static void reportClosedOffer(Context context, String offerId, String cmpId, long duration) {
		OfferBuilder builder = new OfferBuilder(context, AppConfig.closeOfferEndpoint);
		builder.setOfferId(offerId).setCampaignId(cmpId);
		builder.setDuration(duration);
		String url = builder.build();
		Logger.log("closed offer: " + url, 0);

		// The request runs through a callback, so this method returns before any result arrives.
		sendOfferRequest(context, url);
	}

	private static void sendOfferRequest(Context context, String url) {
		ConnectionUtils.sendRequest(context, url, new ConnectionUtils.ResultCallback() {
			@Override
			public void onResult(String result) {
				try {
					if (result != null) {
						Logger.log("Result" + result, 0);
					}
				} catch (Exception e) {
					Logger.logException(e, 0);
				}
			}

			@Override
			public void onFailure(Exception e) {
				// A failure reaches the registered error listener, if there is one, as a server
				// error, and is logged either way.
				if(ErrorListenerHolder.getErrorListener() != null)
					ErrorListenerHolder.getErrorListener().onError(WeltarenError.API_ERROR_SERVER);
				
				Logger.logException(e, 0);
			}
		});
	}
}
