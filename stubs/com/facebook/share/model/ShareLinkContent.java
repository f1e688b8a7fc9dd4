package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for a Facebook link share: Builder e(title), d(description), a(url), a() builds. */
public class ShareLinkContent {

    /**
     * These fields are public here, where Facebook's class offers getters such as getContentUrl
     * instead.
     */
    public final String title;
    public final String description;
    public final Uri url;

    private ShareLinkContent(Builder builder) {
        title = builder.title;
        description = builder.description;
        url = builder.url;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri url;

        public Builder e(String title) {
            this.title = title;
            return this;
        }

        public Builder d(String description) {
            this.description = description;
            return this;
        }

        public Builder a(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent a() {
            return new ShareLinkContent(this);
        }
    }
}
