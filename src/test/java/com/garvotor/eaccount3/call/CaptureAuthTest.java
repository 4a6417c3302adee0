/*
 * Drives the face, voice and QR factors end to end. Each test starts a check through sdk, supplies
 * the capture result itself with capture, and reads the next recorded callback line with next().
 * Each line is the callback name followed by its arguments. Tests whose checks need a JWT start
 * with login(); the first-factor flows and the checks that must fail for lack of a JWT start with
 * bind().
 */
package com.garvotor.eaccount3.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 人脸、声纹、扫码：测试代替设备应用交回结果。alice 的人脸样本总是 4×4 的照片，声纹总是 "alice"
 */
public class CaptureAuthTest extends SdkTest {

    /**
     * Builds a blank square ARGB bitmap of the given side and returns it with RESULT_OK in the
     * "data" extra; side 4 matches the stored sample and side 8 does not.
     */
    void photo(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        capture(Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    }

    /**
     * Writes the text as the bytes of a temporary .amr file and returns its file URI as the intent
     * data, so "alice" passes and "bob" fails.
     */
    void record(String sound) throws Exception {
        File file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), sound.getBytes(StandardCharsets.UTF_8));
        capture(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void faceSampleIsKeptAndCompared() throws Exception {
        login();
        // Each check is repeated with a different cast of the same recorder rec; the cast chooses
        // the overload, and with it the output format.
        sdk.faceSignalAuth(activity, "app_pwd_face", (SingalAuthCallBack) rec);
        photo(4);
        assertEquals("signalAuthSuccess true", next());
        sdk.faceSignalAuth(activity, "app_pwd_face", (SingalAuthCallBackByMessage) rec);
        photo(4);
        assertEquals("signalAuthSuccess true face 1", next());
        sdk.faceAuxAuth(activity, "app_pwd_face", (AuxAuthCallBack) rec);
        photo(4);
        assertEquals("auxAuthSuccess", next());
        sdk.faceAuxAuth(activity, "app_pwd_face", (AuxAuthCallBackByMessage) rec);
        // An 8×8 photo differs from the sample, so the message-form aux check ends in error with
        // the auth.face.error code.
        photo(8);
        assertEquals("error auth.face.error 认证未通过：face", next());
    }

    @Test
    public void faceFirstThenLinkFaceCompletesLogin() throws Exception {
        bind();
        // After bind() alone, this face check starts the login: the required list is pwd,face and
        // only face is done.
        sdk.faceAuth(activity, "app_pwd_face", (AuthCallBack) rec);
        photo(4);
        assertEquals("doAuthSuccess pwd,face face", next());
        sdk.faceAuth(activity, "app_pwd_face", (AuthCallBackByMessage) rec);
        photo(4);
        // The message form adds a session made of the app id, a colon and word characters, then
        // the factor name.
        assertTrue(next().matches("doAuthSuccess pwd,face face app_pwd_face:\\w+ face"));
        sdk.linkFaceAuth(activity, "app_pwd_face", (AuthCallBack) rec);
        photo(4);
        assertEquals("doAuthSuccess pwd,face face", next());
        // A password linked after the face completes both required factors.
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_face", (AuthCallBack) rec);
        assertEquals("doAuthSuccess pwd,face face,pwd", next());
        // The bare next() drains the password's output, so the following assertion reads the face
        // result; because the password came first, the authed list reads pwd,face.
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_face", (AuthCallBack) rec);
        next();
        sdk.linkFaceAuth(activity, "app_pwd_face", (AuthCallBackByMessage) rec);
        photo(4);
        // Once both factors are done, the message form shows null where the session appeared
        // above.
        assertEquals("doAuthSuccess pwd,face pwd,face null face", next());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_face", (AuthCallBack) rec);
        next();
        sdk.linkFaceAuth(activity, "app_pwd_face", (AuthCallByBindBack) rec);
        photo(4);
        assertEquals("doAuthSuccess pwd,face pwd,face", next());
    }

    @Test
    public void voiceLinkJobs() throws Exception {
        bind();
        // With false, voice alone starts the login; with true, below, voice is linked after the
        // preceding password.
        sdk.voiceAuth(activity, "app_pwd_voice", url(server), false, (AuthCallBack) rec);
        record("alice");
        assertEquals("doAuthSuccess pwd,voice voice", next());
        sdk.voiceAuth(activity, "app_pwd_voice", url(server), false, (AuthCallBackByMessage) rec);
        record("alice");
        assertTrue(next().matches("doAuthSuccess pwd,voice voice app_pwd_voice:\\w+ voice"));
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_voice", (AuthCallBack) rec);
        assertEquals("doAuthSuccess pwd,voice voice,pwd", next());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_voice", (AuthCallBack) rec);
        next();
        sdk.voiceAuth(activity, "app_pwd_voice", url(server), true, (AuthCallBack) rec);
        record("alice");
        assertEquals("doAuthSuccess pwd,voice pwd,voice", next());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_voice", (AuthCallBack) rec);
        next();
        sdk.voiceAuth(activity, "app_pwd_voice", url(server), true, (AuthCallBackByMessage) rec);
        record("alice");
        assertEquals("doAuthSuccess pwd,voice pwd,voice null voice", next());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_voice", (AuthCallBack) rec);
        next();
        sdk.voiceLinkAuth(activity, "app_pwd_voice", url(server), (AuthCallByBindBack) rec);
        record("alice");
        assertEquals("doAuthSuccess pwd,voice pwd,voice", next());
    }

    @Test
    public void voiceSingleAndAux() throws Exception {
        login();
        sdk.voiceSignalAuth(activity, "app_pwd_voice", url(server), (SingalAuthCallBack) rec);
        record("alice");
        assertEquals("signalAuthSuccess true", next());
        sdk.voiceSignalAuth(activity, "app_pwd_voice", url(server), (SingalAuthCallBackByMessage) rec);
        // A recording of "bob" fails the voice comparison, and the message form reports it as an
        // error.
        record("bob");
        assertEquals("error auth.voice.error 认证未通过：voice", next());
        sdk.voiceAuxAuth(activity, "app_pwd_voice", url(server), (AuxAuthCallBack) rec);
        record("alice");
        assertEquals("auxAuthSuccess", next());
        sdk.voiceAuxAuth(activity, "app_pwd_voice", url(server), (AuxAuthCallBackByMessage) rec);
        record("alice");
        // As with face, the message form of aux reports the session and the factor.
        assertTrue(next().matches("auxAuthSuccess app_pwd_voice:\\w+ voice"));
    }

    @Test
    public void authQrApprovesWebLogin() throws Exception {
        login();
        sdk.authQR(activity, url(server), (AuthCallBack) rec);
        // The scanned text is JSON whose cont names the web session; afterwards the server records
        // alice as that session's approved user.
        capture(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"cont\":\"web-1\"}"));
        assertEquals("doAuthSuccess null qr", next());
        assertEquals(ALICE, server.approvedUser("web-1"));
        sdk.authQR(activity, url(server), (AuthCallBack) rec);
        // Scanned text that is not that JSON yields error -1.
        capture(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.com/login"));
        assertEquals("error -1 二维码内容无法识别", next());
        urlSafeJwt();
        sdk.authQR(activity, url(server), (AuthCallBackByMessage) rec);
        capture(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"cont\":\"web-2\"}"));
        assertEquals("doAuthSuccess null qr null qr", next());
        assertEquals(ALICE, server.approvedUser("web-2"));
    }

    @Test
    public void cancelledCaptureAndMissingJwt() throws Exception {
        bind();
        sdk.faceAuxAuth(activity, "app_pwd_face", (AuxAuthCallBack) rec);
        // Without a JWT, the face aux check fails with NoJwt before any capture is supplied, while
        // the voice single check below is given a recording first.
        assertTrue(next().startsWith("error NoJwt "));
        sdk.voiceSignalAuth(activity, "app_pwd_voice", url(server), (SingalAuthCallBack) rec);
        record("alice");
        assertTrue(next().startsWith("error NoJwt "));
        sdk.linkFaceAuth(activity, "app_pwd_face", (AuthCallBack) rec);
        // Cancelling the capture gives a linked check error -1.
        capture(Activity.RESULT_CANCELED, null);
        assertEquals("error -1 已取消验证", next());
        sdk.faceSignalAuth(activity, "app_pwd_face", (SingalAuthCallBack) rec);
        capture(Activity.RESULT_CANCELED, null);
        // A single check reports cancellation as a plain false rather than an error.
        assertEquals("signalAuthSuccess false", next());
    }
}
