/*
 * Copies each incoming broadcast's extras into an intent for GCMIntentService and starts it
 * through startWakefulService, which takes a wake lock for the handoff, then reports RESULT_OK.
 */
package com.galtarex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, GCMIntentService.class);
		service.putExtras(intent.getExtras());
		startWakefulService(context, service);
		setResultCode(Activity.RESULT_OK);
	}
}
