/*
 * Voice-print authentication on top of the shared factor flow. A single instance registers the
 * factor name "voice" and the system sound-recorder intent action with FactorAuth. para turns the
 * captured value into a VoiceAuthPara. Each public entry point does two things: it picks one of
 * the inherited flows (link, single or aux), and it adapts the caller's callback through
 * AuthManager.wrap. The message variants also pass the factor name. The boolean given to link
 * separates the two session modes described on the methods below.
 */
package auth;

import android.content.Context;
import android.provider.MediaStore;

import com.garvotor.eaccount3.bean.FingerAuthPara;
import com.garvotor.eaccount3.bean.VoiceAuthPara;
import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;

/**
 * 声纹认证：录音机录音后提交；gid 为应用代码，authServerUrl 为服务器地址
 */
public class VoiceAuth extends FactorAuth {
    /**
     * Eager singleton; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final VoiceAuth INSTANCE = new VoiceAuth();

    public static VoiceAuth getInstance() {
        return INSTANCE;
    }

    private VoiceAuth() {
        super("voice", MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Builds the request parameters for this factor: the third argument becomes the voice field,
     * and userInfo and sessionId pass through unchanged to the base parameters.
     */
    @Override
    FingerAuthPara para(Object userInfo, String sessionId, String value) {
        return new VoiceAuthPara(userInfo, sessionId, value);
    }

    /**
     * 关联验证，需要会话
     */
    public void startVoiceAuth(Context context, String gid, String authServerUrl, AuthCallBack callBack) {
        link(context, gid, authServerUrl, false, AuthManager.wrap(callBack));
    }

    public void startVoiceAuthByMessage(Context context, String gid, String authServerUrl, AuthCallBackByMessage callBack) {
        link(context, gid, authServerUrl, false, AuthManager.wrap(callBack, "voice"));
    }

    /**
     * 登录的首个因子，不需要会话
     */
    public void startVoiceLegacyAuth(Context context, String gid, String authServerUrl, AuthCallBack callBack) {
        link(context, gid, authServerUrl, true, AuthManager.wrap(callBack));
    }

    public void startVoiceLegacyAuthByMessage(Context context, String gid, String authServerUrl, AuthCallBackByMessage callBack) {
        link(context, gid, authServerUrl, true, AuthManager.wrap(callBack, "voice"));
    }

    /**
     * Makes the same link call with the same flag as startVoiceAuth; only the callback type
     * differs, so the caller also receives the session when device binding is needed.
     */
    public void startVoiceLinkAuth(Context context, String gid, String authServerUrl, AuthCallByBindBack callBack) {
        link(context, gid, authServerUrl, false, AuthManager.wrap(callBack));
    }

    public void startVoiceSignalAuth(Context context, String gid, String authServerUrl, SingalAuthCallBack callBack) {
        single(context, gid, authServerUrl, AuthManager.wrap(callBack));
    }

    /**
     * Unlike the other wrap calls, this one also receives the context.
     */
    public void startVoiceSignalAuthByMessage(Context context, String gid, String authServerUrl, SingalAuthCallBackByMessage callBack) {
        single(context, gid, authServerUrl, AuthManager.wrap(context, callBack, "voice"));
    }

    public void startVoiceAuxAuth(Context context, String gid, String authServerUrl, AuxAuthCallBack callBack) {
        aux(context, gid, authServerUrl, AuthManager.wrap(callBack));
    }

    public void startVoiceAuxAuthByMessage(Context context, String gid, String authServerUrl, AuxAuthCallBackByMessage callBack) {
        aux(context, gid, authServerUrl, AuthManager.wrap(callBack, "voice"));
    }
}
