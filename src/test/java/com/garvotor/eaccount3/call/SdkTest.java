/*
 * Base for the SDK tests. It starts one AuthServer that lives for the whole JVM run and gives each
 * test a fresh Robolectric activity whose settings point at that server. It records every callback
 * as a string in Rec. SDK calls return before their result, and next(), dialog() and answer() pump
 * the main looper until a callback or dialog appears. A test therefore goes: SDK call, then any
 * dialog answers, then next() for the event.
 */
package com.garvotor.eaccount3.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.SendSmsCallBack;
import com.garvotor.eaccount3.callback.SendSmsCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;
import com.garvotor.epassbase.sp.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import auth.CaptureActivity;
import stub.AuthServer;

/**
 * 经 EpassAuthSDK 对进程内的替身服务器运行各项任务；每个测试是一台新设备（设置为空）
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    static final String ALICE = "alice";
    static final String PWD = "alice-pass";
    static final String MOBILE = "13800000001";
    /**
     * Static, so it is created once and kept across tests and classes. Its sessions, device
     * bindings and SMS codes carry over between tests.
     */
    static AuthServer server;

    final EpassAuthSDK sdk = EpassAuthSDK.Builder();
    /**
     * 本测试所用的服务器
     */
    AuthServer target;
    /**
     * A single recorder passed to every call. The cast at each call site, such as (AuthCallBack)
     * rec, picks which SDK overload runs and so which callback form is recorded.
     */
    final Rec rec = new Rec();
    Activity activity;

    @Before
    public void setUp() throws IOException {
        if (server == null) {
            // A null key means plain JSON bodies.
            server = new AuthServer(0, "stubs/server/users.json", null);
        }
        // Reset each time because encryptedBodiesWithSharedKey replaces target with its own
        // server.
        target = server;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPUtils.put(activity, "bambooclound_server_url", url(server));
    }

    static String url(AuthServer authServer) {
        return "http://127.0.0.1:" + authServer.port();
    }

    String setting(String key) {
        // An unset key reads as "". The cast limits this to settings stored as strings.
        return (String) SPUtils.get(activity, key, "");
    }

    /**
     * 运行主线程，直到 done 成立；10 秒不成立则失败
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Checked before each pump, so a condition that never holds fails with the given
            // message after 10 s instead of hanging.
            assertTrue(what, System.currentTimeMillis() < end);
            // Work posted to the main looper runs only when it is idled here. The 5 ms sleep
            // leaves time for other threads, such as AuthServer answering the HTTP request.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * 下一个回调事件，如 "doAuthSuccess pwd pwd"
     */
    String next() throws InterruptedException {
        await("no callback", () -> !rec.events.isEmpty());
        // Events are taken first-in first-out, so a test must call next() even for an event it
        // ignores, or later asserts read the wrong one.
        return rec.events.remove(0);
    }

    AlertDialog dialog() throws InterruptedException {
        // Callers reset ShadowAlertDialog before clicking, so this waits for a dialog shown after
        // that reset, not a stale one.
        await("no dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * 在对话框中输入 text 并点确定；text 为 null 时点取消
     */
    void answer(String text) throws InterruptedException {
        AlertDialog dialog = dialog();
        // With null the view is left alone and never cast, so cancel also works on dialogs whose
        // view is not a TextView.
        if (text != null) {
            ((TextView) shadowOf(dialog).getView()).setText(text);
        }
        // The reset comes before the click, so that any dialog opened in response is the one the
        // next dialog() waits for.
        ShadowAlertDialog.reset();
        dialog.getButton(text == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * 等验证码对话框出现后，取服务器发给 mobile 的验证码
     */
    String sms(String mobile) throws InterruptedException {
        // Waiting for the code dialog means the code has already been requested, so lastSms
        // returns the fresh code and not null or an older one.
        dialog();
        // target, not server, so the encrypting server's codes are found too.
        return target.lastSms(mobile);
    }

    /**
     * 首次绑定本设备
     */
    void bind() throws InterruptedException {
        sdk.bindDevice(activity, ALICE, (AuthCallBack) rec);
        answer(sms(MOBILE));
        // A bind with no session gets only authedList 'sms' from AuthServer, so authList is null.
        assertEquals("doAuthSuccess null sms", next());
    }

    /**
     * 绑定后以密码登录（app_pwd），存下 JWT
     */
    void login() throws InterruptedException {
        bind();
        sdk.linkPasswordAuth(activity, PWD, "app_pwd", (AuthCallBack) rec);
        // app_pwd needs only pwd, so one step completes the login and the JWT is stored.
        assertEquals("doAuthSuccess pwd pwd", next());
    }

    /**
     * 换成同一用户的 JWT，payload 为 URL-safe Base64（含 '_'），如 JWT 通常所用
     */
    void urlSafeJwt() {
        byte[] payload = "{\"userid\":\"alice\",\"name\":\"小爱\"}".getBytes(StandardCharsets.UTF_8);
        // The header and the literal 'sig' are fixed. Only the payload, alice's id and a non-ASCII
        // name, carries meaning, encoded without '=' padding.
        SPUtils.put(activity, "bambooclound_jwt", "eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload) + ".sig");
    }

    /**
     * 采集页收到设备应用（相机、录音机、扫码）的结果
     */
    void capture(int resultCode, Intent data) {
        // The order matters: the intent the SDK started opens CaptureActivity, and the result is
        // delivered against the request that page has already made, so receiveResult has a request
        // to match.
        Intent start = shadowOf(activity).getNextStartedActivity();
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, resultCode, data);
    }

    /**
     * 记录 SDK 的回调
     */
    static class Rec implements AuthCallBack, AuthCallBackByMessage, AuthCallByBindBack, AuxAuthCallBack,
            AuxAuthCallBackByMessage, SingalAuthCallBack, SingalAuthCallBackByMessage, SendSmsCallBack, SendSmsCallBackByMessage {
        /**
         * Filled from callbacks on the main looper and drained from the front by next().
         */
        final List<String> events = new ArrayList<>();

        /**
         * Arguments go through StringBuilder.append(Object), so null becomes 'null' and booleans
         * 'true' or 'false'. For example, doAuthSuccess("pwd,sms", "pwd") records "doAuthSuccess
         * pwd,sms pwd".
         */
        void add(String name, Object... args) {
            StringBuilder event = new StringBuilder(name);
            for (Object arg : args) {
                event.append(' ').append(arg);
            }
            events.add(event.toString());
        }

        @Override
        public void doAuthSuccess(String authList, String authedList) {
            add("doAuthSuccess", authList, authedList);
        }

        /**
         * The wider overloads record more fields under the same name, which is how the tests tell
         * the callback forms apart, as in "doAuthSuccess pwd,fr pwd,fr null fr".
         */
        @Override
        public void doAuthSuccess(String authList, String authedList, String epSession, String auth) {
            add("doAuthSuccess", authList, authedList, epSession, auth);
        }

        @Override
        public void needBindDevice(String expectedAuth) {
            add("needBindDevice", expectedAuth);
        }

        @Override
        public void needBindDevice(String expectedAuth, String epSession) {
            add("needBindDevice", expectedAuth, epSession);
        }

        @Override
        public void needBindDevice(String expectedAuth, String epSession, String auth) {
            add("needBindDevice", expectedAuth, epSession, auth);
        }

        @Override
        public void auxAuthSuccess() {
            add("auxAuthSuccess");
        }

        @Override
        public void auxAuthSuccess(String epSession, String auth) {
            add("auxAuthSuccess", epSession, auth);
        }

        @Override
        public void signalAuthSuccess(boolean isSuccess) {
            add("signalAuthSuccess", isSuccess);
        }

        @Override
        public void signalAuthSuccess(boolean isSuccess, String resultCode, String content) {
            add("signalAuthSuccess", isSuccess, resultCode, content);
        }

        @Override
        public void getSmsSuccess(boolean isWait) {
            add("getSmsSuccess", isWait);
        }

        @Override
        public void getSmsSuccess(boolean isWait, String mobile, String tip) {
            add("getSmsSuccess", isWait, mobile, tip);
        }

        @Override
        public void error(String code, String content) {
            // The code comes first, e.g. 'error -1 已取消验证' or 'error auth.pwd.error 认证未通过：pwd'.
            add("error", code, content);
        }
    }
}
