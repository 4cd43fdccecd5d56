// Stand-in for the Facebook SDK (com.facebook.share.model.ShareLinkContent): a link with a quote.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK's class, this stub has no getters for quote or contentUrl.
 */
public final class ShareLinkContent extends ShareContent {

    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        this.quote = builder.quote;
        this.contentUrl = builder.contentUrl;
    }

    public static final class Builder {
        private String quote;
        private Uri contentUrl;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
