// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android.tweetcomposer): builds a plain ACTION_SEND intent for the tweet.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

/**
 * The intent names no target app and has no web fallback, unlike Twitter Kit, whose createIntent
 * aims it at the Twitter app and otherwise opens a web tweet intent.
 */
public class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /** Text and link in EXTRA_TEXT; an image goes in EXTRA_STREAM, readable by the receiver. */
        public Intent createIntent() {
            StringBuilder body = new StringBuilder(text == null ? "" : text);
            if (url != null) {
                body.append(body.length() == 0 ? "" : " ").append(url);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            if (imageUri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }
    }
}
