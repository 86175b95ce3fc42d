// Stand-in for Fabric's SDK, which no registry reachable here serves: it starts no crash reporting,
// with() only lets the app's start-up run.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Ignores both arguments and returns a new object each call, unlike the real with(), which
     * keeps one singleton.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
