package com.facebook.share.model;

/** Stand-in for a Facebook app invite: Builder a(appLinkUrl), b(previewImageUrl), a() builds. */
public class AppInviteContent {

    /**
     * These fields are public here, while Facebook's class exposes them only through getters.
     */
    public final String appLinkUrl;
    public final String previewImageUrl;

    private AppInviteContent(Builder builder) {
        appLinkUrl = builder.appLinkUrl;
        previewImageUrl = builder.previewImageUrl;
    }

    public static class Builder {
        private String appLinkUrl;
        private String previewImageUrl;

        public Builder a(String appLinkUrl) {
            this.appLinkUrl = appLinkUrl;
            return this;
        }

        public Builder b(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent a() {
            return new AppInviteContent(this);
        }
    }
}
