// Stand-in for the Facebook SDK (com.facebook.share.Sharer).
package com.facebook.share;

public interface Sharer {

    /** The outcome of a completed share. */
    class Result {
    }
}
