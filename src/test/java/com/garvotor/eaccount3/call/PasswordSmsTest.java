/*
 * Covers the password and SMS factors: device binding by SMS, linked multi-factor login, single
 * checks, sending codes, and the errors that reach the callback. All run against the shared
 * AuthServer, except the last test, which uses an encrypting one. Codes are read straight from the
 * server with sms(), which waits for the code dialog so the code exists by then. Events are
 * compared as the space-joined strings that Rec records.
 */
package com.garvotor.eaccount3.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.SendSmsCallBack;
import com.garvotor.eaccount3.callback.SendSmsCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;
import com.garvotor.epassbase.sp.SPUtils;

import org.junit.Test;

import stub.AuthServer;

public class PasswordSmsTest extends SdkTest {

    @Test
    public void bindDeviceThenLinkPasswordLogsIn() throws Exception {
        login();
        // After login the settings hold a three-part JWT and a non-empty OTP key, and the stored
        // session is back to 'default'.
        assertEquals(3, setting("bambooclound_jwt").split("\\.").length);
        assertNotEquals("", setting("bambooclound_user_otpkey"));
        assertEquals("default", setting("bambooclound_request_ep_session"));
    }

    @Test
    public void bindDeviceByMessageThenLinkPasswordByBind() throws Exception {
        // Binding by user id with the ByMessage callback records authList null, authedList 'sms',
        // epSession null and auth 'sms'. AuthServer returns only authedList for a bind with no
        // session.
        sdk.bindDevice(activity, ALICE, (AuthCallBackByMessage) rec);
        answer(sms(MOBILE));
        assertEquals("doAuthSuccess null sms null sms", next());
        // AuthCallByBindBack is recorded through the two-argument form.
        sdk.linkPasswordAuth(activity, PWD, "app_pwd", (AuthCallByBindBack) rec);
        assertEquals("doAuthSuccess pwd pwd", next());
    }

    @Test
    public void unboundDeviceIsBoundWithItsSession() throws Exception {
        sdk.linkPasswordAuth(activity, PWD, "app_pwd", (AuthCallBack) rec);
        // The unknown device makes AuthServer refuse with devBindExpectAuthType 'sms' and a new
        // session, which the SDK reports as needBindDevice.
        assertEquals("needBindDevice sms", next());
        // This bindDevice overload asks for the mobile first and then for the code. The refused
        // login's session is reused, so the event is authList 'pwd', authedList 'sms', and the
        // login is not yet complete.
        sdk.bindDevice(activity, "app_pwd", url(server), (AuthCallBack) rec);
        answer(MOBILE);
        answer(sms(MOBILE));
        assertEquals("doAuthSuccess pwd sms", next());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd", (AuthCallBackByMessage) rec);
        // The session already holds sms, and LinkedHashSet keeps the order in which factors
        // passed, giving 'sms,pwd'. Every factor of app_pwd has now passed, so epSession is null.
        assertEquals("doAuthSuccess pwd sms,pwd null pwd", next());
    }

    @Test
    public void unboundDeviceIsBoundByMessage() throws Exception {
        sdk.linkPasswordAuth(activity, PWD, "app_pwd", (AuthCallBackByMessage) rec);
        // The ByMessage form is 'needBindDevice sms <session>', so the field at index 2 is the
        // session, which is also expected in settings.
        String session = next().split(" ")[2];
        assertEquals(session, setting("bambooclound_request_ep_session"));
        sdk.bindDevice(activity, "app_pwd", url(server), (AuthCallBackByMessage) rec);
        answer(MOBILE);
        answer(sms(MOBILE));
        // The same session id comes back because the login still lacks pwd after binding.
        assertEquals("doAuthSuccess pwd sms " + session + " sms", next());
    }

    @Test
    public void linkSmsCompletesPwdSmsLogin() throws Exception {
        bind();
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_sms", (AuthCallBack) rec);
        // app_pwd_sms needs both factors, so the password alone leaves 'pwd,sms' versus 'pwd'.
        assertEquals("doAuthSuccess pwd,sms pwd", next());
        sdk.linkSmsAuth(activity, "app_pwd_sms", MOBILE, (AuthCallBack) rec);
        answer(sms(MOBILE));
        assertEquals("doAuthSuccess pwd,sms pwd,sms", next());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_sms", (AuthCallBack) rec);
        next();
        sdk.linkSmsAuth(activity, "app_pwd_sms", MOBILE, (AuthCallBackByMessage) rec);
        answer(sms(MOBILE));
        assertEquals("doAuthSuccess pwd,sms pwd,sms null sms", next());
    }

    @Test
    public void singleChecksPassWithoutSession() throws Exception {
        login();
        // Single checks are expected to pass repeatedly after login, with no password step between
        // them as the link flow needs.
        sdk.singlePasswordAuth(activity, PWD, "app_pwd", (SingalAuthCallBack) rec);
        assertEquals("signalAuthSuccess true", next());
        sdk.singleSmsAuth(activity, "app_pwd", MOBILE, (SingalAuthCallBack) rec);
        answer(sms(MOBILE));
        assertEquals("signalAuthSuccess true", next());
        sdk.singleSmsAuth(activity, "app_pwd", MOBILE, (SingalAuthCallBackByMessage) rec);
        answer(sms(MOBILE));
        // The ByMessage form adds resultCode 'sms' and content '1'.
        assertEquals("signalAuthSuccess true sms 1", next());
    }

    @Test
    public void sendSmsToKnownMobileOnly() throws Exception {
        sdk.sendSms(activity, MOBILE, (SendSmsCallBack) rec);
        assertEquals("getSmsSuccess true", next());
        sdk.sendSms(activity, MOBILE, (SendSmsCallBackByMessage) rec);
        // isWait is true, and the ByMessage form adds the mobile and the tip text naming it.
        assertEquals("getSmsSuccess true " + MOBILE + " 验证码已发送至" + MOBILE, next());
        sdk.sendSms(activity, "13900000000", (SendSmsCallBack) rec);
        // The test expects this number to have no user, so AuthServer.sendSms refuses with
        // user.not.exist.
        assertEquals("error user.not.exist 用户不存在", next());
    }

    @Test
    public void refusalsAndCancelsReachTheCallback() throws Exception {
        login();
        sdk.linkPasswordAuth(activity, "wrong", "app_pwd", (AuthCallBack) rec);
        assertEquals("error auth.pwd.error 认证未通过：pwd", next());
        sdk.singleSmsAuth(activity, "app_pwd", MOBILE, (SingalAuthCallBack) rec);
        // The prefix makes seven characters, which can never equal the six-digit code the server
        // stored.
        answer("x" + sms(MOBILE));
        assertEquals("error auth.sms.error 认证未通过：sms", next());
        sdk.singleSmsAuth(activity, "app_pwd", MOBILE, (SingalAuthCallBack) rec);
        // A blank entry is expected to give signalAuthSuccess false, not the auth.sms.error that a
        // wrong code gives.
        answer(" ");
        assertEquals("signalAuthSuccess false", next());
        sdk.linkSmsAuth(activity, "app_pwd", MOBILE, (AuthCallBack) rec);
        answer(null);
        assertEquals("error -1 已取消验证", next());
        // The server never created this session, so it refuses with epsession.not.exist, and the
        // stored session is expected to be reset to 'default' afterwards.
        SPUtils.put(activity, "bambooclound_request_ep_session", "app_pwd:gone");
        sdk.linkPasswordAuth(activity, PWD, "app_pwd", (AuthCallBack) rec);
        assertEquals("error dispatchcentre.epsession.not.exist 会话不存在", next());
        assertEquals("default", setting("bambooclound_request_ep_session"));
        SPUtils.put(activity, "bambooclound_server_url", "http://127.0.0.1:1");
        sdk.linkPasswordAuth(activity, PWD, "app_pwd", (AuthCallBack) rec);
        // Only the 8-character prefix is compared, because the message after 'error -1' depends on
        // the connection failure.
        assertEquals("error -1", next().substring(0, 8));
    }

    @Test
    public void encryptedBodiesWithSharedKey() throws Exception {
        // The server needs every body encrypted with this key. target is switched so that sms()
        // reads codes from this server, not the shared one.
        target = new AuthServer(0, "stubs/server/users.json", "shared-key");
        SPUtils.put(activity, "bambooclound_server_url", url(target));
        // The flag and key are set before login, so every request in bind and login goes
        // encrypted.
        SPUtils.put(activity, "bambooclound_encrypt", true);
        SPUtils.put(activity, "bambooclound_key_encrypt", "shared-key");
        login();
        assertEquals(3, setting("bambooclound_jwt").split("\\.").length);
    }
}
