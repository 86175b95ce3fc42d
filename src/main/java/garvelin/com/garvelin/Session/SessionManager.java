/*
 * Keeps the login flag and the signed-in user's id, user name, mobile number and name in one
 * private SharedPreferences file, so they survive app restarts. Each getter returns an empty
 * string, or false for the flag, until its setter has run. setLogin writes through the editor made
 * in the constructor and commits at once, while the other setters open a fresh editor and apply in
 * the background.
 */
package garvelin.com.garvelin.Session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();
    private static final String PREF_NAME = "MujalaLogin";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences.Editor editor;
    Context _context;
    SharedPreferences pref;

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit blocks until the value is written, so a following isLoggedIn call already sees
        // the new flag.
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public String getId() {
        return pref.getString("userId", "");
    }

    public void setId(String customerId) {
        pref.edit().putString("userId", customerId).apply();
    }

    public String getUserName() {
        return pref.getString("userNm", "");
    }

    /**
     * Stores the given value under the userNm key, which getUserName reads back.
     */
    public void setUserNm(String customerId) {
        pref.edit().putString("userNm", customerId).apply();
    }

    public String getMobNo() {
        return pref.getString("mobNo", "");
    }
    public void setMobNo(String mobNo) {
        pref.edit().putString("mobNo", mobNo).apply();
    }

    public String getName() {
        return pref.getString("name", "");
    }
    public void setName(String name) {
        pref.edit().putString("name", name).apply();
    }
}
