/*
 * Runs fingerprint authentication through the SDK against the in-process server, with Robolectric
 * shadows setting the sensor the device reports and resolving the biometric prompt. Each test
 * calls sensor() before the SDK call that needs it, and touch() succeeds the open prompt and then
 * waits for the callback. The tests cover the aux, single and link flows and how each callback
 * interface changes the recorded event. They also cover the errors for no sensor, no enrolled
 * finger, no session, and a failed or cancelled prompt.
 */
package com.garvotor.eaccount3.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;

import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;
import com.garvotor.epassbase.sp.SPUtils;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

public class FingerAuthTest extends SdkTest {

    /**
     * Sets what the shadowed FingerprintManager reports. With no call the first asserts of
     * sensorAndPromptErrors expect NoSupport, sensor(true, 0) is expected to give NoFinger, and
     * sensor(true, 1) lets the prompt open.
     */
    void sensor(boolean hardware, int fingers) {
        ShadowFingerprintManager manager = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(hardware);
        manager.setDefaultFingerprints(fingers);
    }

    /**
     * Must follow an SDK call that opened a prompt. It succeeds that session and only then reads
     * the next callback, so the event that was waiting on the finger is the one returned.
     */
    String touch() throws InterruptedException {
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        return next();
    }

    @Test
    public void auxFrAuthNeedsLogin() throws Exception {
        sensor(true, 1);
        sdk.auxFrAuth(activity, (AuxAuthCallBack) rec);
        // With no JWT stored yet, the aux flow refuses before any prompt opens, so next() alone
        // reads the error.
        assertTrue(next().startsWith("error NoJwt "));
        login();
        sdk.auxFrAuth(activity, (AuxAuthCallBack) rec);
        assertEquals("auxAuthSuccess", touch());
        // The session field is expected to be 'app_pwd:' plus word characters, the appId-colon-hex
        // form that AuthServer.newSession creates.
        urlSafeJwt();
        sdk.auxFrAuth(activity, (AuxAuthCallBackByMessage) rec);
        assertTrue(touch().matches("auxAuthSuccess app_pwd:\\w+ fr"));
    }

    @Test
    public void frSignalAuthOnlineThenLocal() throws Exception {
        login();
        urlSafeJwt();
        sensor(true, 1);
        sdk.frSignalAuth(activity, (SingalAuthCallBack) rec);
        // The ByMessage form adds resultCode 'fr' and content '1' after the boolean.
        assertEquals("signalAuthSuccess true", touch());
        sdk.frSignalAuth(activity, (SingalAuthCallBackByMessage) rec);
        assertEquals("signalAuthSuccess true fr 1", touch());
        // Local mode is selected and the server URL is pointed at port 1, which PasswordSmsTest
        // uses as an unreachable address (it expects error -1 there), so this success shows the
        // local check does not need the server.
        SPUtils.put(activity, "bambooclound_global_auth_type", "global_auth_type_local");
        SPUtils.put(activity, "bambooclound_server_url", "http://127.0.0.1:1");
        sdk.frSignalAuth(activity, (SingalAuthCallBack) rec);
        assertEquals("signalAuthSuccess true", touch());
    }

    @Test
    public void frLinkAuthCompletesPwdFrLogin() throws Exception {
        bind();
        sensor(true, 1);
        // app_pwd_fr needs pwd and fr, so the password step alone gives authList 'pwd,fr' and
        // authedList 'pwd' and stores no JWT yet.
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_fr", (AuthCallBack) rec);
        assertEquals("doAuthSuccess pwd,fr pwd", next());
        sdk.frLinkAuth(activity, (AuthCallBack) rec);
        assertEquals("doAuthSuccess pwd,fr pwd,fr", touch());
        // Only after fr completes the list does the server return a JWT (three dot-separated
        // parts) and an OTP key from which a six-digit code is derived.
        assertEquals(3, setting("bambooclound_jwt").split("\\.").length);
        assertTrue(sdk.getOTPKey(activity).matches("\\d{6}"));
        // The completed login removed the server session (AuthServer.doAuth removes it once every
        // factor passed), so each variant repeats the password step and next() discards its event.
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_fr", (AuthCallBack) rec);
        next();
        sdk.frLinkAuth(activity, (AuthCallBackByMessage) rec);
        // The epSession is null because the login finished and no session is handed back, and auth
        // is 'fr'.
        assertEquals("doAuthSuccess pwd,fr pwd,fr null fr", touch());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_fr", (AuthCallBack) rec);
        next();
        // AuthCallByBindBack is recorded through the same two-argument doAuthSuccess as
        // AuthCallBack.
        sdk.frLinkAuth(activity, (AuthCallByBindBack) rec);
        assertEquals("doAuthSuccess pwd,fr pwd,fr", touch());
    }

    @Test
    public void sensorAndPromptErrors() throws Exception {
        sdk.frSignalAuth(activity, (SingalAuthCallBackByMessage) rec);
        assertEquals("error NoSupport 当前设备不支持指纹", next());
        sdk.frLinkAuth(activity, (AuthCallBack) rec);
        assertEquals("error NoSupport 当前设备不支持指纹", next());
        sensor(true, 0);
        sdk.frLinkAuth(activity, (AuthCallBack) rec);
        assertEquals("error NoFinger 当前设备未录入指纹", next());
        sdk.frLinkAuth(activity, (AuthCallBackByMessage) rec);
        assertEquals("error NoFinger 当前设备未录入指纹", next());
        sensor(true, 1);
        // AuthServer.doAuth treats 'default' as no session. The NoSession error is expected only
        // after the finger is accepted, hence touch() rather than next().
        SPUtils.put(activity, "bambooclound_request_ep_session", "default");
        sdk.frLinkAuth(activity, (AuthCallBack) rec);
        assertEquals("error NoSession 无Session参数，发生异常", touch());
        sdk.frLinkAuth(activity, (AuthCallBack) rec);
        // A single failed match is already expected to end the attempt with error -1.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        assertEquals("error -1 指纹验证失败，请重试", next());
        sdk.frLinkAuth(activity, (AuthCallBack) rec);
        // The cancel is reported with code -1 and the SDK's own text, not the "取消" message passed
        // to the prompt.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "取消");
        assertEquals("error -1 已取消验证", next());
    }
}
