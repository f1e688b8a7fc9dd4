package com.facebook.share.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

/** Stand-in for Facebook's share dialog: a(content) sends the link to the Facebook app through an Intent. */
public class ShareDialog {

    static final String FACEBOOK_APP = "com.facebook.katana";

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void a(ShareLinkContent content) {
        // Hands the link to the Facebook app directly, with no web fallback or result callback as
        // Facebook's dialog has.
        fragment.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(FACEBOOK_APP)
                .putExtra(Intent.EXTRA_SUBJECT, content.title)
                .putExtra(Intent.EXTRA_TEXT, content.description + " " + content.url));
    }
}
