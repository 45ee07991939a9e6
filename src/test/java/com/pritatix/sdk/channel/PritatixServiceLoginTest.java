/*
 * Drives PritatixService's login the way a player would: each test seeds AccountServer with an
 * account, calls init and login, fills the login dialog and reads the JSON that the game's
 * loginCallBack received. Flags on the seeded account (showProtocol, realNameAuth, isSetPwd,
 * isFast, activateCode, userDestroyStatus, notice) each steer the flow into an extra dialog.
 * Several tests assert that no game callback arrives until that dialog is answered. Waiting always
 * goes through ServiceTestBase.waitFor, because server replies land on other threads and dialogs
 * appear only when the main looper runs.
 */
package com.pritatix.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.util.DbUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PritatixServiceLoginTest extends ServiceTestBase {

    @Test
    public void loginBeforeInitIsReplayedOnceConfigArrives() {
        service.initSDK(activity, game, ok -> inited = ok);
        service.login(game);
        waitForDialog("lt_common_title", "账号登录");
        assertTrue(inited);
    }

    @Test
    public void dialogLoginOfNewAccountAsksPrivacyThenCallsBackAndSaves() throws Exception {
        init();
        service.login(game);
        // An empty account name is rejected on the client: a toast is shown and no /sdk/login
        // request reaches the server.
        typeLogin("", "pw");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/sdk/login").isEmpty());

        // "alice" is not seeded, so the flow shows the privacy dialog first. After agreement it
        // forwards a register event (not a login one) to CallBackService, saves the account
        // locally and leaves WelcomeBar as the latest dialog.
        typeLogin("alice", "pw1");
        waitForDialog("lt_common_title", "用户协议与隐私政策");
        click("lt_common_submit");
        JSONObject result = lastLogin();
        assertEquals("1", result.getString("status"));
        assertEquals("alice", result.getString("userName"));
        assertEquals("PwdLogin", result.getString("loginMode"));
        assertEquals("0", result.getString("isGuest"));
        assertFalse(result.getString("userId").isEmpty());
        assertFalse(result.getString("token").isEmpty());
        assertEquals("alice", DbUtil.defaultDB().getSavedAccount(activity).get(0).getUsername());
        assertTrue(forwarded.get(0).startsWith("register:"));
        assertTrue(dialog() instanceof WelcomeBar);
    }

    @Test
    public void wrongPasswordReportsServerMessage() throws Exception {
        // The typed password differs from the seeded one, so the callback carries status "2" with
        // the server's message as memo. The same text is also toasted, which is polled for with
        // waitFor.
        JSONObject result = loginAs("{\"username\":\"bob\",\"password\":\"right\",\"showProtocol\":\"2\",\"realNameAuth\":\"1\",\"isSetPwd\":1}", "bob", "wrong");
        assertEquals("2", result.getString("status"));
        assertEquals("账号或密码错误", result.getString("memo"));
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autoLoginUsesCachedTokenAndFallsBackToDialogWhenRefused() throws Exception {
        // A registTime of 1700000000123 comes back in the callback as 1700000000: the reported
        // value drops the last three digits.
        loginAs("{\"username\":\"carl\",\"password\":\"pw\",\"showProtocol\":\"2\",\"realNameAuth\":\"1\",\"isSetPwd\":1,\"registTime\":\"1700000000123\"}", "carl", "pw");
        assertEquals("1700000000", lastLogin().getString("registTime"));
        // later() lets the fast-click guard pass. The second login then runs without the dialog
        // and sends the cached token, which is checked on the second recorded /sdk/login request.
        later();
        service.login(game);
        waitFor(() -> logins.size() == 2);
        assertEquals("AutoLogin", lastLogin().getString("loginMode"));
        assertTrue(server.received("/sdk/login").get(1).containsKey("token"));

        // A fresh AccountServer on the same port holds no seeded accounts or tokens, so the cached
        // token is refused. The game gets status "3", the login dialog reappears and the stored
        // auto-login user is cleared.
        server.stop();
        server = new com.pritatix.server.AccountServer(server.port());
        server.start();
        later();
        service.login(game);
        waitForDialog("lt_common_title", "账号登录");
        assertEquals("3", lastLogin().getString("status"));
        assertNull(com.pritatix.sdk.channel.pritatix.PritatixUserManager.getInstance().getAutoLoginUser(activity));
    }

    @Test
    public void guestGetsBindReminderWhoseContinueCompletesLogin() throws Exception {
        // isFast "1" seeds a guest account: login pauses on a reminder about guest accounts, and
        // its submit button finishes the login with isGuest "1".
        server.addAccounts("[{\"username\":\"g1\",\"password\":\"pw\",\"isFast\":\"1\",\"showProtocol\":\"2\",\"realNameAuth\":\"1\",\"isSetPwd\":1}]");
        init();
        service.login(game);
        typeLogin("g1", "pw");
        waitForDialog("lt_tv_dialog_message", "游客账号");
        click("lt_common_submit");
        assertEquals("1", lastLogin().getString("isGuest"));
    }

    @Test
    public void accountWithoutRealNameGetsRealNameReminder() throws Exception {
        // realNameAuth "0" raises a real-name reminder before any callback; logins stays empty
        // until submit is clicked.
        server.addAccounts("[{\"username\":\"r1\",\"password\":\"pw\",\"realNameAuth\":\"0\",\"showProtocol\":\"2\"}]");
        init();
        service.login(game);
        typeLogin("r1", "pw");
        waitForDialog("lt_tv_dialog_message", "实名认证");
        assertTrue(logins.isEmpty());
        click("lt_common_submit");
        assertEquals("1", lastLogin().getString("status"));
    }

    @Test
    public void accountWithoutPasswordIsRemindedOnItsSixthLoginOnly() throws Exception {
        // isSetPwd 0 brings up the set-password reminder only on the sixth login. The first five
        // complete normally, each waited for by count, and on the sixth the reminder shows while
        // logins stays at 5. Each round calls later() before logout and again before login so the
        // fast-click guard lets both through.
        server.addAccounts("[{\"username\":\"p1\",\"password\":\"pw\",\"realNameAuth\":\"1\",\"isSetPwd\":0,\"showProtocol\":\"2\"}]");
        init();
        for (int i = 1; i <= 6; i++) {
            later();
            service.logout(game);
            later();
            service.login(game);
            typeLogin("p1", "pw");
            if (i < 6) {
                final int n = i;
                waitFor(() -> logins.size() == n);
            }
        }
        waitForDialog("lt_tv_dialog_message", "设置密码");
        assertEquals(5, logins.size());
    }

    @Test
    public void status9NeedsActivationCode() throws Exception {
        // The seeded activateCode makes login return status "9". service.activate then opens the
        // activation dialog: a wrong code yields a second callback with an error memo, and the
        // seeded code yields a third with status "1".
        JSONObject result = loginAs("{\"username\":\"a1\",\"password\":\"pw\",\"activateCode\":\"ABC\",\"showProtocol\":\"2\",\"realNameAuth\":\"1\",\"isSetPwd\":1}", "a1", "pw");
        assertEquals("9", result.getString("status"));
        assertEquals("需要激活码激活", result.getString("memo"));

        service.activate(game);
        ((android.widget.TextView) view("lt_et_activate_code")).setText("XYZ");
        click("lt_common_submit");
        waitFor(() -> logins.size() == 2);
        assertEquals("激活码错误", lastLogin().getString("memo"));

        ((android.widget.TextView) view("lt_et_activate_code")).setText("ABC");
        click("lt_common_submit");
        waitFor(() -> logins.size() == 3);
        assertEquals("1", lastLogin().getString("status"));
    }

    @Test
    public void accountBeingDestroyedIsKeptOrRestoredByTheTip() throws Exception {
        // userDestroyStatus 2 shows a tip about an account being destroyed. Cancel ends the login
        // with a memo and clears the auto-login user, while submit on a later attempt continues to
        // status "1".
        String account = "{\"username\":\"d1\",\"password\":\"pw\",\"userDestroyStatus\":2,\"showProtocol\":\"2\",\"realNameAuth\":\"1\",\"isSetPwd\":1}";
        server.addAccounts("[" + account + "]");
        init();
        service.login(game);
        typeLogin("d1", "pw");
        waitForDialog("lt_tv_dialog_message", "正在注销中");
        click("lt_common_cancel");
        assertEquals("正在注销中的账号无法登录游戏", lastLogin().getString("memo"));
        assertNull(com.pritatix.sdk.channel.pritatix.PritatixUserManager.getInstance().getAutoLoginUser(activity));

        later();
        service.login(game);
        typeLogin("d1", "pw");
        waitForDialog("lt_tv_dialog_message", "正在注销中");
        click("lt_common_submit");
        waitFor(() -> logins.size() == 2);
        assertEquals("1", lastLogin().getString("status"));
    }

    @Test
    public void noticeIsShownAndConfirmedBeforeLoginCompletes() throws Exception {
        // The account's notice text is shown before any callback, and login completes only after
        // submit.
        server.addAccounts("[{\"username\":\"n1\",\"password\":\"pw\",\"noticeId\":\"7\",\"notice\":\"停服维护\",\"showProtocol\":\"2\",\"realNameAuth\":\"1\",\"isSetPwd\":1}]");
        init();
        service.login(game);
        typeLogin("n1", "pw");
        waitForDialog("lt_tv_dialog_message", "停服维护");
        assertTrue(logins.isEmpty());
        click("lt_common_submit");
        assertEquals("1", lastLogin().getString("status"));
    }

    @Test
    public void loginNotifyRunsLoginFlowOrFailsWithMinus3() throws Exception {
        init();
        // An empty string fails at once with status "-3". A full result JSON with status "1" then
        // runs the normal flow and reports its username.
        service.loginNotify("");
        assertEquals("-3", lastLogin().getString("status"));
        service.loginNotify("{\"status\":\"1\",\"username\":\"ext\",\"sid\":\"s1\",\"userId\":\"s1\",\"token\":\"t\",\"showProtocol\":\"2\",\"realNameAuth\":\"1\",\"isSetPwd\":1}");
        waitFor(() -> logins.size() == 2);
        assertEquals("ext", lastLogin().getString("userName"));
    }
}
