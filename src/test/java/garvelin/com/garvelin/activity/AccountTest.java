/*
 * Drives registration and login end to end with Robolectric. Each test builds the real activities,
 * types into their EditTexts and taps their buttons, then runs the main looper so the request's
 * result lands before it asserts on toasts, dialogs, started intents and SessionManager values.
 * setUp routes HTTPS to a local ApiServer through JVM proxy properties and makes AsyncTask work
 * run inline, so every request finishes inside submit. A fresh server with an empty in-memory user
 * list starts for each test, so each test registers the accounts it needs.
 */
package garvelin.com.garvelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import garvelin.com.garvelin.R;
import garvelin.com.garvelin.Session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import service.example.ApiServer;

// Register and login through the screens' own views, against the API server stand-in reached
// through the JVM's proxy settings, as the README describes.
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back for the proxy
        // property.
        server = new ApiServer(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // The trust store must hold the server's certificate, or the app's TLS handshake through
        // the tunnel fails. The path is relative to the working directory.
        System.setProperty("javax.net.ssl.trustStore", "stubs/service-example.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The AsyncTask's background work runs at once; its result still goes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void tearDown() throws Exception {
        // Closing the proxy socket ends the server's accept loop; then the HTTPS server itself
        // stops.
        server.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void registersThenLogsInAndOpensMainScreen() {
        // The toast must match the msg the server returns for a new email. The register screen
        // must then hand off to login and finish.
        RegisterActivity register = register("asha@example.com", "secret");
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        Intent toLogin = shadowOf(register).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(register.isFinishing());

        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class, toLogin).setup().get();
        submit(login, R.id.custom_signin_button, "asha@example.com", "secret");

        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The session must hold what login returned: the typed email as user name, plus the
        // server's sr_id, sr_mobile_no and name. sr_id is 1 because this is the first user on the
        // fresh server (users.size() + 1 = 0 + 1).
        SessionManager session = new SessionManager(login);
        assertTrue(session.isLoggedIn());
        assertEquals("asha@example.com", session.getUserName());
        assertEquals("1", session.getId());
        assertEquals("9876543210", session.getMobNo());
        assertEquals("Asha", session.getName());
    }

    @Test
    public void registerErrors() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Sign-up with every field empty must flag the first field and open no dialog.
        register.findViewById(R.id.custom_signup_button).performClick();
        assertEquals("This field is required.", field(register, R.id.username_edittext).getError());
        assertNull(ShadowDialog.getLatestDialog());

        register.findViewById(R.id.custom_signin_button).performClick();
        assertEquals(MainLoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // The second registration of the same email gets status 0. The screen must show that msg
        // in an alert and stay open.
        register("asha@example.com", "secret");
        RegisterActivity again = register("asha@example.com", "other");
        assertEquals("Email already registered", errorMessage());
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginErrors() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        login.findViewById(R.id.custom_signin_button).performClick();
        assertEquals("This field is required.", field(login, R.id.email_edittext).getError());

        login.findViewById(R.id.custom_signup_button).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        register("asha@example.com", "secret");
        // With a wrong password the server answers status 0, so the screen must show an alert,
        // stay open and save no session.
        submit(login, R.id.custom_signin_button, "asha@example.com", "wrong");
        assertEquals("Invalid email or password", errorMessage());
        assertFalse(login.isFinishing());
        assertFalse(new SessionManager(login).isLoggedIn());

        new SessionManager(login).setLogin(true);
        MainLoginActivity loggedIn = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(loggedIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and wifi are both marked disconnected, so no connected network remains for the
        // screens' connectivity check.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        register("asha@example.com", "secret");
        // Each screen must stop at the no-internet dialog; the login screen also starts nothing.
        assertTrue(errorMessage().contains("internet"));
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        submit(login, R.id.custom_signin_button, "asha@example.com", "secret");
        assertTrue(errorMessage().contains("internet"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private RegisterActivity register(String email, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        submit(register, R.id.custom_signup_button, "Asha", email, "9876543210", password);
        return register;
    }

    // Types the values into the screen's EditTexts, in layout order, and taps the button.
    private static void submit(Activity activity, int button, String... values) {
        // Register has four fields and login two. Values must come in this order; extra values are
        // ignored, and too few throw ArrayIndexOutOfBoundsException.
        int[] ids = activity instanceof RegisterActivity
                ? new int[]{R.id.username_edittext, R.id.email_edittext, R.id.mobile_edittext, R.id.password_edittext}
                : new int[]{R.id.email_edittext, R.id.password_edittext};
        for (int i = 0; i < ids.length; i++) {
            field(activity, ids[i]).setText(values[i]);
        }
        activity.findViewById(button).performClick();
        // Idling the main looper delivers the inline task's result, so its toast, dialog or
        // started activity is there for the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String errorMessage() {
        // Gives the message of the most recently shown AlertDialog, which may come from an earlier
        // step of the same test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
