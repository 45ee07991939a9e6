/*
 * Shared fixture for the service tests. Before each test it clears static state by reflection,
 * starts AccountServer with CONFIG, builds a Robolectric activity and wires a PritatixService to
 * recording callbacks. The callback stubs append raw result strings to lists, which tests read
 * through last and lastLogin. The helpers find views by resource name on the latest shown dialog
 * and poll with waitFor, which idles the main looper between checks.
 */
package com.pritatix.sdk.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.server.AccountServer;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Runs PritatixService as a game does, against the account-server stand-in on the settings' port.
// Robolectric keeps statics across tests, so the SDK's singletons are dropped before each test.
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    protected static final String CONFIG = "{\"channelConfig\":{\"pritatix\":{\"payLevel\":\"0\",\"gmPhoneNum\":\"400-800-1234\"}}}";
    /**
     * Each list keeps raw JSON strings in arrival order; tests compare sizes to tell how many
     * callbacks have come.
     */
    protected final List<String> logins = new ArrayList<>();
    protected final List<String> logouts = new ArrayList<>();
    protected final List<String> pays = new ArrayList<>();
    protected final List<String> quits = new ArrayList<>();
    protected final List<String> forwarded = new ArrayList<>();
    /**
     * Records what a game would receive; tests parse the entries with JSONObject.
     */
    protected final IPritaTixCallback game = new IPritaTixCallback() {
        public void loginCallBack(String r) { logins.add(r); }
        public void payCallBack(String r) { pays.add(r); }
        public void loginOutCallBack(String r) { logouts.add(r); }
        public void quitCallBack(String r) { quits.add(r); }
    };
    /**
     * Records events the service forwards, each prefixed by its kind ("login:", "register:", …) so
     * that one list keeps their relative order.
     */
    protected final CallBackService callBackService = new CallBackService() {
        public void loginCallBack(String r, IPritaTixCallback c) { forwarded.add("login:" + r); }
        public void registerCallBack(String r, IPritaTixCallback c) { forwarded.add("register:" + r); }
        public void payCallBack(String r, IPritaTixCallback c) { forwarded.add("pay:" + r); }
        public void logoutCallBack(String r, IPritaTixCallback c) { forwarded.add("logout:" + r); }
    };
    protected AccountServer server;
    protected Activity activity;
    protected PritatixService service;
    protected boolean inited;

    @Before
    public void setUpSdk() throws Exception {
        // Every listed singleton's field is named "instance", but DbUtil's is "_instance".
        // lastClickTime is reset to 0 so that a click time left by an earlier test cannot trip the
        // fast-click guard.
        for (Class<?> c : new Class<?>[]{SdkConfigManager.class, PritatixUserManager.class, DialogStack.class,
                PlugManager.class, PolicyReportUtil.class}) {
            set(c, "instance", null);
        }
        set(DbUtil.class, "_instance", null);
        set(BaseUtil.class, "lastClickTime", 0L);
        // The port is parsed from the accountUrl property so that the SDK's requests reach this
        // server; URI.getPort gives -1 when the URL names no port.
        server = new AccountServer(URI.create(PropertiesUtil.getPropertiesValue("accountUrl")).getPort());
        server.setConfig(CONFIG);
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built after the statics are cleared, so SdkConfigManager.getInstanse() creates a fresh
        // manager.
        service = new PritatixService(SdkConfigManager.getInstanse(), callBackService);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Blocks until the initSDK callback reports true; a false result makes waitFor time out after
     * 5 seconds.
     */
    protected void init() {
        service.initSDK(activity, game, ok -> inited = ok);
        waitFor(() -> inited);
    }

    /** Waits, running the main looper, until the condition holds (the server answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 5000 ms of real time. The condition is checked after each idle so that
        // work posted to the main looper, such as showing a dialog, has already run, and the 10 ms
        // sleep gives server threads time.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the fast-click guard pass before a second login. */
    protected static void later() {
        // Advances the main looper's clock by one second, running delayed tasks on the way,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected <T extends View> T view(String id) {
        // The id is looked up by name in the app's package; getIdentifier gives 0 for an unknown
        // name, and dialog() must not be null here.
        return dialog().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(String id) {
        view(id).performClick();
        // Idles after the click so that work the click posts is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the shown dialog's title or message to read as given. */
    protected void waitForDialog(String id, String expected) {
        // Checks for null and isShowing first because the latest dialog may be missing or already
        // dismissed; contains lets a longer title or message match.
        waitFor(() -> dialog() != null && dialog().isShowing() && view(id) != null && text(id).contains(expected));
    }

    protected void typeLogin(String account, String password) {
        // Waiting for the login dialog first also makes every typeLogin call check that the dialog
        // appeared.
        waitForDialog("lt_common_title", "账号登录");
        ((TextView) view("lt_et_account")).setText(account);
        ((TextView) view("lt_et_password")).setText(password);
        click("lt_common_submit");
    }

    protected JSONObject lastLogin() throws Exception {
        return last(logins);
    }

    /** Waits for a result, then gives the latest one. */
    protected static JSONObject last(List<String> results) throws Exception {
        // Waits for at least one result, not a new one: if the list already has an entry it
        // returns at once. That is why tests wait on logins.size() before reading a further
        // result.
        waitFor(() -> !results.isEmpty());
        return new JSONObject(results.get(results.size() - 1));
    }

    /** Inits, then logs in through the dialog with an account that skips the privacy dialog. */
    protected JSONObject loginAs(String accountJson, String user, String password) throws Exception {
        // addAccounts takes a JSON array, hence the brackets around the single account.
        server.addAccounts("[" + accountJson + "]");
        init();
        service.login(game);
        typeLogin(user, password);
        return lastLogin();
    }

    /**
     * Works on static fields only: set(null, value) passes no instance.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
