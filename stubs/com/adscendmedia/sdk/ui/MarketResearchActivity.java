package com.adscendmedia.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for AdscendMedia's survey wall, which can't be had here: a(...) gives the Intent that opens its page. */
public class MarketResearchActivity {

    public static Intent a(Activity activity, String publisherId, String surveyId, String subId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://adscendmedia.com/surveys?publisherId="
                + Uri.encode(publisherId) + "&surveyId=" + Uri.encode(surveyId) + "&subId=" + Uri.encode(subId)));
    }
}
