/*
 * Static helpers that screens call to check connectivity and location before acting, and to show
 * alert dialogs. The two settings dialogs share one private builder, whose positive button starts
 * the matching system settings screen. Each dialog is shown at once on the given Context, so that
 * Context must be able to host a window, such as an Activity.
 */
package garvelin.com.garvelin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class Util {

    // True when a network of one of the given ConnectivityManager types is connected.
    public static boolean isNetworkAvailable(Context context, int[] types) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty array gives false. A type the device lacks yields null info and is skipped
        // rather than failing.
        for (int type : types) {
            NetworkInfo info = cm.getNetworkInfo(type);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough; no other provider, such as the passive one, is
        // consulted.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void showIntDialog(Context context) {
        showSettingsDialog(context, "No internet connection. Please turn on mobile data or wifi.",
                Settings.ACTION_WIRELESS_SETTINGS);
    }

    public static void showLocDialog(Context context) {
        showSettingsDialog(context, "Location is off. Please turn on location.",
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static void showErrDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    private static void showSettingsDialog(final Context context, String msg, final String action) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only when Settings is tapped; Cancel has no listener and just
                        // dismisses the dialog.
                        context.startActivity(new Intent(action));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
