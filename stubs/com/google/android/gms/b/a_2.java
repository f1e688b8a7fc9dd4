package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the Google+ share builder (a_3): a(type), a(text), a(url), then a() gives the share Intent. */
public class a_2 {

    public static class a_3 {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");
        private CharSequence text = "";
        private Uri url;

        public a_3(Context context) {
        }

        public a_3 a(String type) {
            intent.setType(type);
            return this;
        }

        public a_3 a(CharSequence text) {
            this.text = text;
            return this;
        }

        public a_3 a(Uri url) {
            this.url = url;
            return this;
        }

        public Intent a() {
            return intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        }
    }
}
