// Stand-in for the Crashlytics kit, which no registry reachable here serves: it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * No members here, while the real kit offers static logging calls.
 */
public class Crashlytics extends Kit {
}
