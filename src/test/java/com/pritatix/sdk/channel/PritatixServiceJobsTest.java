/*
 * Runs the Pritatix service end to end against the fake server from ServiceTestBase. It covers
 * logout, quit, account switching and account centres, pay failures, web pages, help and customer
 * service, adult info, resending failed device reports, battery sampling and the Tap channel
 * login. Network replies arrive on background threads and UI runs on the main looper, so most
 * tests wait for dialogs, toasts, callbacks or server records instead of checking right away.
 */
package com.pritatix.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.activity.SdkWebActivity;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.PropertiesUtil;
import com.taptap.sdk.TapLoginHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PritatixServiceJobsTest extends ServiceTestBase {
    /**
     * Fixture account used by loginAs; its adult value "1" is what the adult info test expects
     * back after login.
     */
    private static final String ALICE = "{\"username\":\"alice\",\"password\":\"pw\",\"showProtocol\":\"2\",\"realNameAuth\":\"1\",\"isSetPwd\":1,\"adult\":\"1\"}";

    @Test
    public void logoutCallsBackReportsDeviceAndNextLoginShowsDialog() throws Exception {
        loginAs(ALICE, "alice", "pw");
        service.logout(game);
        JSONObject result = last(logouts);
        assertEquals("1", result.getString("status"));
        assertEquals("注销成功", result.getString("memo"));
        // The logout is also forwarded, and the record starts with logout:.
        assertTrue(forwarded.get(forwarded.size() - 1).startsWith("logout:"));
        // The device report is sent asynchronously, so the test waits until the server has
        // received a post of type logout.
        waitFor(() -> server.received("/sdk/device").stream().anyMatch(p -> "logout".equals(p.get("type"))));
        later();
        service.login(game);
        // After logging out, a new login shows the login dialog instead of signing in again.
        waitForDialog("lt_common_title", "账号登录");
    }

    @Test
    public void quitCallsBackSuccess() throws Exception {
        init();
        service.quit(game);
        assertEquals("退出成功", last(quits).getString("memo"));
    }

    @Test
    public void switchAccountLogsOutThenShowsLoginDialog() throws Exception {
        loginAs(ALICE, "alice", "pw");
        service.switchAccount(game);
        // Switching ends on the login dialog, with a successful logout already reported.
        waitForDialog("lt_common_title", "账号登录");
        assertEquals("1", last(logouts).getString("status"));
    }

    @Test
    public void accountCenterShowsPanelWhoseLogoutClosesIt() throws Exception {
        loginAs(ALICE, "alice", "pw");
        service.accountCenter(game);
        waitForDialog("lt_tv_account_name", "alice");
        android.app.Dialog panel = dialog();
        click("lt_btn_logout");
        // The panel's logout button must both report the logout and dismiss the panel.
        waitFor(() -> !logouts.isEmpty() && !panel.isShowing());

        later();
        service.accountCenter(null);
        typeLogin("alice", "pw");
        waitFor(() -> logins.size() == 2);
        assertEquals(2, logouts.size());
    }

    @Test
    public void accountCenterOfGuestIsGuestCentre() throws Exception {
        // An account with isFast "1" counts as a guest. After it logs in, a message about the
        // guest account appears, and the account centre opens as the guest centre.
        server.addAccounts("[{\"username\":\"g\",\"password\":\"pw\",\"isFast\":\"1\",\"showProtocol\":\"2\"}]");
        init();
        service.login(game);
        typeLogin("g", "pw");
        waitForDialog("lt_tv_dialog_message", "游客账号");
        click("lt_common_submit");
        service.accountCenter(game);
        waitForDialog("lt_common_title", "游客中心");
    }

    @Test
    public void payIsNotEnabledAndPayFailuresMarkOnlyCancellation() throws Exception {
        init();
        service.pay("{}", game);
        waitFor(() -> "起舞sdk暂未开通充值功能".equals(ShadowToast.getTextOfLatestToast()));
        // A -1 failure carries its resultCode. A -13 failure is checked only after the second
        // callback arrives, and it has status "2" with no resultCode.
        service.payFailNotify("-1", "支付取消");
        assertEquals("-1", last(pays).getString("resultCode"));
        service.payFailNotify("-13", "网络异常");
        waitFor(() -> pays.size() == 2);
        assertEquals("2", last(pays).getString("status"));
        assertFalse(last(pays).has("resultCode"));
    }

    @Test
    public void protocolOpensWebPageWithUserJsonBridge() throws Exception {
        init();
        service.protocol(game);
        // The page URL is the configured accountUrl plus the protocol path, passed to
        // SdkWebActivity as an extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PropertiesUtil.getPropertiesValue("accountUrl") + "/mobile/sdk/protocol.html",
                intent.getStringExtra(SdkWebActivity.EXTRA_URL));
        SdkWebActivity page = Robolectric.buildActivity(SdkWebActivity.class, intent).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(intent.getStringExtra(SdkWebActivity.EXTRA_URL), shadowOf(web).getLastLoadedUrl());
        // The JavaScript bridge is registered under BaseObject.JS_NAME; with nobody logged in, its
        // data has no username.
        BaseObject bridge = (BaseObject) shadowOf(web).getJavascriptInterface(BaseObject.JS_NAME);
        assertFalse(new JSONObject(bridge.getData()).has("username"));
    }

    @Test
    public void helpPageShowsConfiguredNumberAndDialsIt() throws Exception {
        init();
        service.showHelpPage();
        // The number shown comes from configuration, and confirming the dialog starts a dial
        // intent with that number as a tel: URI.
        waitForDialog("lt_tv_dialog_message", "400-800-1234");
        click("lt_common_submit");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }

    @Test
    public void helperOpensConfiguredChatOrTellsWhatIsNotSupported() throws Exception {
        init();
        // Without a customer service plug, both the helper and guest registration answer with
        // toasts.
        service.helper("k", "game", "1", game);
        assertEquals("游戏暂不支持客服功能", toast());
        service.fastRegister(game);
        assertEquals("暂不支持游客注册", ShadowToast.getTextOfLatestToast());

        // A listed plug without its config gives the not-open toast; with an appKey and a
        // logged-in player, the chat dialog shows both.
        helperWith("{\"plugs\":[\"Sobot\"]}");
        assertEquals("游戏暂未开放客服功能", toast());
        loginAs(ALICE, "alice", "pw");
        helperWith("{\"plugs\":[\"Sobot\"],\"plugConfig\":{\"sobot\":{\"appKey\":\"sk1\"}}}");
        assertChat("Sobot", "appKey：sk1\n玩家：alice");
        helperWith("{\"plugs\":[\"Aihelp\"],\"plugConfig\":{\"aihelp\":{\"appKey\":\"ak2\"}}}");
        assertChat("AIHelp", "appKey：ak2\n玩家：alice");
    }

    /**
     * Swaps the server config and clears inited so init runs again and fetches it. It then idles
     * the main looper so the posted UI appears.
     */
    private void helperWith(String config) {
        server.setConfig(config);
        inited = false;
        init();
        service.helper("k", "game", "1", game);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The chat appears as the latest alert dialog; its title starts with the service name, and its
     * message lists the appKey and the player.
     */
    private static void assertChat(String service, String message) {
        AlertDialog chat = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chat.isShowing());
        assertTrue(shadowOf(chat).getTitle().toString().startsWith(service));
        assertEquals(message, shadowOf(chat).getMessage().toString());
    }

    private String toast() {
        // Idles the main looper first, because the toast is posted there.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void adultInfoComesFromServerWhenLoggedIn() throws Exception {
        init();
        List<String> answers = new ArrayList<>();
        service.getChannelExtInfo("", "adult", answers::add);
        // Before login, the answer comes back at once with adult -1; after login, it is fetched
        // from the server and arrives later.
        assertEquals("{\"adult\":\"-1\"}", answers.get(0));
        loginAs(ALICE, "alice", "pw");
        service.getChannelExtInfo("", "adult", answers::add);
        waitFor(() -> answers.size() == 2);
        assertEquals("1", new JSONObject(answers.get(1)).getString("adult"));
    }

    @Test
    public void failedLoginDeviceReportIsResentAtNextInitAndDropped() throws Exception {
        init();
        // A login reported from outside the SDK's account system sends a device report for sid s9.
        // The server cannot match that sid yet, so the report is saved under failed_login_policy.
        service.loginNotify("{\"status\":\"1\",\"username\":\"ext\",\"sid\":\"s9\",\"showProtocol\":\"2\",\"realNameAuth\":\"1\",\"isSetPwd\":1}");
        android.content.SharedPreferences saved = activity.getSharedPreferences("policy_report_file", 0);
        waitFor(() -> saved.getString("failed_login_policy", "").contains("s9"));
        server.addAccounts("[{\"username\":\"ext\",\"sid\":\"s9\"}]");
        // Once the account exists, the next initSDK resends the report. Success empties the list
        // to [], and the server has then seen two device posts, the failed one and the resend.
        service.initSDK(activity, game, null);
        waitFor(() -> saved.getString("failed_login_policy", "").equals("[]"));
        assertEquals(2, server.received("/sdk/device").size());
    }

    /** Runs an hour of battery sampling at the given level on a fresh install's first launch. */
    private List<String> hourOfBattery(int level, boolean destroy) throws Exception {
        // PhoneUtil.getBattery reads this sticky battery broadcast, so level n here means a
        // fraction of n/100.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        service.initSDK(activity, game, null);
        if (destroy) {
            service.onDestroy();
        }
        // Idling 61 minutes of main-looper time runs every sampling step scheduled within the
        // hour; the short sleep lets the background report posts reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        Thread.sleep(300);
        return batteryReports();
    }

    private List<String> batteryReports() {
        List<String> reports = new ArrayList<>();
        // Keeps only log posts whose data JSON has type battery, and returns the battery field of
        // each.
        for (Map<String, String> p : server.received("/api/sdk_log!addScreenLog.action")) {
            JsonObject data = JsonParser.parseString(p.get("data")).getAsJsonObject();
            if ("battery".equals(data.get("type").getAsString())) {
                reports.add(data.get("battery").getAsString());
            }
        }
        return reports;
    }

    @Test
    public void lowBatteryReadingsAreReportedAfterAnHour() throws Exception {
        hourOfBattery(3, false);
        waitFor(() -> !batteryReports().isEmpty());
        // At level 3, the readings come back comma-separated, starting with four 3.0 values.
        assertTrue(batteryReports().get(0).startsWith("3.0,3.0,3.0,3.0"));
    }

    @Test
    public void fullBatterySendsNoReadings() throws Exception {
        // At level 70, no battery report is sent within the hour.
        assertTrue(hourOfBattery(70, false).isEmpty());
    }

    @Test
    public void destroyStopsSampling() throws Exception {
        // Calling onDestroy right after init stops the sampling, so even a low level sends
        // nothing.
        assertTrue(hourOfBattery(3, true).isEmpty());
    }

    @Test
    public void channelLoginRunsThroughTapLoginPlug() throws Exception {
        activity.getSharedPreferences("protocol_exist_file", 0).edit().putBoolean("protocol_exist_type", true).commit();
        // Listing the TapLogin plug with a clientId sends login through the Tap helper, which
        // completes without any dialog input.
        server.setConfig("{\"plugs\":[\"TapLogin\"],\"plugConfig\":{\"taplogin\":{\"clientId\":\"c1\"}}}");
        init();
        service.login(game);
        JSONObject result = lastLogin();
        assertEquals("1", result.getString("status"));
        assertEquals("TaptapCampLogin", result.getString("loginMode"));
        String unionid = TapLoginHelper.getCurrentProfile().getUnionid();
        // The server login must carry the Tap union id as channelUid.
        assertEquals(unionid, server.received("/sdk/login").get(0).get("channelUid"));
        service.accountCenter(game);
        waitForDialog("lt_common_title", "TapTap账户中心");
        service.switchAccount(game);
        waitFor(() -> logins.size() == 2 && !logouts.isEmpty());
        // Switching signs in as a different Tap profile and reports one more login and a logout.
        assertNotEquals(unionid, TapLoginHelper.getCurrentProfile().getUnionid());
        service.logout(game);
        assertNull(TapLoginHelper.getCurrentProfile());
    }

    @Test
    public void channelLoginWithoutClientIdFails() throws Exception {
        server.setConfig("{\"plugs\":[\"TapLogin\"]}");
        init();
        service.login(game);
        // Without a clientId, the login fails with status "2" before anything is posted.
        assertEquals("2", lastLogin().getString("status"));
        assertTrue(server.received("/sdk/login").isEmpty());
    }
}
