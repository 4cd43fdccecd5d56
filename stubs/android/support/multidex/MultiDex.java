// Stand-in for the support library's MultiDex (android.support.multidex.MultiDex, AAR-only): one class path here, nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
