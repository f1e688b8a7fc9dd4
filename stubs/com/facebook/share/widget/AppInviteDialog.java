package com.facebook.share.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.share.model.AppInviteContent;

/** Stand-in for Facebook's app invite dialog: show(...) sends the invite to the Facebook app through an Intent. */
public class AppInviteDialog {

    public static boolean canShow() {
        // Always true here, while Facebook's check depends on what the device supports.
        return true;
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        fragment.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(ShareDialog.FACEBOOK_APP)
                .putExtra(Intent.EXTRA_TEXT, content.appLinkUrl)
                .putExtra("preview_image_url", content.previewImageUrl));
    }
}
