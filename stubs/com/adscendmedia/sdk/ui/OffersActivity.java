package com.adscendmedia.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for AdscendMedia's offer wall, which can't be had here: a(...) gives the Intent that opens its page. */
public class OffersActivity {

    public static Intent a(Activity activity, String publisherId, String adwallId, String subId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://adscendmedia.com/offerwall?publisherId="
                + Uri.encode(publisherId) + "&wallId=" + Uri.encode(adwallId) + "&subId=" + Uri.encode(subId)));
    }
}
