// Stand-in for AndroidX MultiDex (androidx.multidex.MultiDex, AAR-only): one class path here, nothing to install.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
