// Stand-in for SafeDK (com.safedk.android.internal.DexBridge): SafeDK's application hook, nothing to do here.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {

    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context application) {
    }
}
