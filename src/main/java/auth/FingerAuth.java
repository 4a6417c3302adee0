/*
 * Runs a fingerprint prompt and then, in most flows, a follow-up authentication through
 * AuthManager, reporting the outcome to one of seven listener types. Each public start method
 * reads a stored value through SPUtils (the JWT, the global auth type or the request session),
 * keeps its listener in its own field, and calls checkFingerprint. checkFingerprint rejects
 * unsupported or unenrolled devices through those stored fields and otherwise shows the prompt
 * through FingerprintHelper. On prompt success the flow builds a FingerAuthPara from the JWT
 * userid or from the session id and calls AuthManager.authenticate, or, for a non-online global
 * type, reports success at once. The context must be an Activity, because checkFingerprint casts
 * it.
 */
package auth;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.garvotor.eaccount3.bean.FingerAuthPara;
import com.garvotor.eaccount3.bean.JwtDecodeData;
import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;
import com.garvotor.epassbase.R;
import com.garvotor.epassbase.sp.SPUtils;

/**
 * 模块下使用指纹插件的接口类
 */
public class FingerAuth {

    /**
     * One shared instance serves every caller, so the callback fields below are shared too; each
     * start method overwrites its own field and checkFingerprint clears them all once it has checked.
     */
    public static final FingerAuth INSTANCE = new FingerAuth();

    public static FingerAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Inside this class these public fields are read only by checkFingerprint. A non-null field
     * means a start method has registered a listener that checkFingerprint has not yet reached.
     */
    public AuxAuthCallBack auxCallback;
    public SingalAuthCallBack singalCallback;
    public AuxAuthCallBackByMessage auxMessageCallback;
    public SingalAuthCallBackByMessage singalMessageCallback;
    public AuthCallBack authCallback;
    public AuthCallBackByMessage authMessageCallback;
    public AuthCallByBindBack authBindCallback;

    /**
     * 辅助授权认证，需要已登录（存在JWT）
     */
    public void startAuxAuth(Context context,AuxAuthCallBack authListener){
        // The default is "", so a missing key and a stored empty string both lead to the NoJwt
        // branch below.
        final String jwtData = (String) SPUtils.get(context, "bambooclound_jwt", "");
        if(!"".equals(jwtData)){
            // parseJwt reads only the second dot-separated segment. The userid from it is passed
            // as both of the first two UserInfoBean arguments, and the third is left empty.
            final String userid = parseJwt(jwtData).getUserid();
            FingerAuthPara.UserInfoBean userInfoBean = new FingerAuthPara.UserInfoBean(userid,userid,"");
            final FingerAuthPara para = new FingerAuthPara(userInfoBean,"");
            // This must be set before checkFingerprint, because that method reports NoSupport and
            // NoFinger only through the stored fields and never through the anonymous callback.
            auxCallback = authListener;
            checkFingerprint(context, new FingerprintHelper.BiometricCallback() {
                @Override
                public void onUsePassword() {
                    // authListener here is the captured parameter, not the field. It stays usable
                    // after checkFingerprint has nulled the fields, just before it shows the
                    // prompt.
                    authListener.error("UsePassword",context.getString(R.string.user_password_hint));
                }

                @Override
                public void onVerifySuccess() {
                    // This six-argument overload is given an empty session and the type "fr".
                    // doAuthSuccess becomes auxAuthSuccess with both list strings dropped, and
                    // error is forwarded with its code and text unchanged.
                    AuthManager.getInstance().authenticate(context,para,"","fr",false,new AuthCallBack(){
                        @Override
                        public void doAuthSuccess(String authList, String authedList) {
                            if(authListener!=null)
                                authListener.auxAuthSuccess();
                        }

                        @Override
                        public void needBindDevice(String expectedAuth) {

                        }

                        @Override
                        public void error(String code, String error) {
                            if(authListener!=null)
                                authListener.error(code,error);
                        }
                    });
                }

                @Override
                public void onVerifyFailed() {
                    // Failure and cancel both use code "-1" and differ only in the message
                    // resource, so a caller can tell them apart only by the text.
                    if(authListener!=null)
                        authListener.error("-1",context.getString(R.string.biometric_dialog_state_error));
                }

                @Override
                public void onVerifyError(int errorCode, String errString) {
                    // The platform error code is turned into a string by concatenation, so 7
                    // becomes "7".
                    if(authListener!=null)
                        authListener.error(errorCode+"",errString);
                }

                @Override
                public void onCancel() {
                    if(authListener!=null)
                        authListener.error("-1",context.getString(R.string.biometric_dialog_cancel_auth));
                }
            });
        }
        else{
            // Without a JWT no prompt is shown, and the listener gets "NoJwt" synchronously,
            // inside this call.
            authListener.error("NoJwt","当前内部无JWT数据，未登录，需要登录后才能调用此接口");
        }
    }

    /**
     * 辅助授权认证，回调带消息数据
     */
    public void startAuxAuthByMessage(final Context context, AuxAuthCallBackByMessage authListener){
        final String jwtData = (String) SPUtils.get(context, "bambooclound_jwt", "");
        if(!"".equals(jwtData)){
            final String userid = parseJwt(jwtData).getUserid();
            FingerAuthPara.UserInfoBean userInfoBean = new FingerAuthPara.UserInfoBean(userid,userid,"");
            final FingerAuthPara para = new FingerAuthPara(userInfoBean,"");
            // This follows the same path as startAuxAuth, but the listener is stored in the
            // message field so that checkFingerprint can reach it.
            auxMessageCallback = authListener;
            checkFingerprint(context, new FingerprintHelper.BiometricCallback() {
                @Override
                public void onUsePassword() {
                    authListener.error("UsePassword",context.getString(R.string.user_password_hint));
                }

                @Override
                public void onVerifySuccess() {
                    // The AuthCallBackByMessage overload is used so that epSession and auth reach
                    // auxAuthSuccess. The two list strings are still dropped.
                    AuthManager.getInstance().authenticate(context,para,"","fr",false,new AuthCallBackByMessage(){
                        @Override
                        public void doAuthSuccess(String authList, String authedList,String epSession,String auth) {
                            if(authListener!=null)
                                authListener.auxAuthSuccess(epSession,auth);
                        }

                        @Override
                        public void needBindDevice(String expectedAuth,String epSession,String auth) {

                        }

                        @Override
                        public void error(String code, String error) {
                            if(authListener!=null)
                                authListener.error(code,error);
                        }
                    });
                }

                @Override
                public void onVerifyFailed() {
                    if(authListener!=null)
                        authListener.error("-1", context.getString(R.string.biometric_dialog_state_error));
                }

                @Override
                public void onVerifyError(int errorCode, String errString) {
                    if(authListener!=null)
                        authListener.error(errorCode+"",errString);
                }

                @Override
                public void onCancel() {
                    if(authListener!=null)
                        authListener.error("-1", context.getString(R.string.biometric_dialog_cancel_auth));
                }
            });
        }
        else{
            authListener.error("NoJwt","当前内部无JWT数据，未登录，需要登录后才能调用此接口");
        }
    }

    /**
     * 根据配置的全局开关类型进行指纹认证
     */
    public void startAuthByGlobalType(final Context context, SingalAuthCallBack authListener){
        // The value is read before the prompt and captured by the callback, so a change stored
        // while the prompt is open is not seen.
        final String globalAuthType = (String) SPUtils.get(context, "bambooclound_global_auth_type", "");
        singalCallback = authListener;
        checkFingerprint(context, new FingerprintHelper.BiometricCallback() {
            @Override
            public void onUsePassword() {
                authListener.error("UsePassword",context.getString(R.string.user_password_hint));
            }

            @Override
            public void onVerifySuccess() {
                // Both "" and "global_auth_type_online" send the flow to authSingal, which needs a
                // JWT and calls AuthManager. Any other stored value takes the local prompt result
                // as final and reports signalAuthSuccess(true) with no further call.
                if("".equals(globalAuthType)||"global_auth_type_online".equals(globalAuthType))
                    authSingal(context,authListener);
                else{
                    if(authListener!=null)
                        authListener.signalAuthSuccess(true);
                }
            }

            @Override
            public void onVerifyFailed() {
                // In this flow a failure or a cancel is reported as signalAuthSuccess(false)
                // rather than through error. Only onUsePassword and onVerifyError reach error.
                if(authListener!=null)
                    authListener.signalAuthSuccess(false);
            }

            @Override
            public void onVerifyError(int errorCode, String errString) {
                if(authListener!=null)
                    authListener.error(errorCode+"",errString);
            }

            @Override
            public void onCancel() {
                if(authListener!=null)
                    authListener.signalAuthSuccess(false);
            }
        });
    }

    /**
     * 根据配置的全局开关类型进行指纹认证，回调带消息数据
     */
    public void startAuthByGlobalTypeMessage(final Context context, SingalAuthCallBackByMessage authListener){
        final String globalAuthType = (String) SPUtils.get(context, "bambooclound_global_auth_type", "");
        // This is the message variant of startAuthByGlobalType, with the same choice between
        // online and local results.
        singalMessageCallback = authListener;
        checkFingerprint(context, new FingerprintHelper.BiometricCallback() {
            @Override
            public void onUsePassword() {
                authListener.error("UsePassword",context.getString(R.string.user_password_hint));
            }

            @Override
            public void onVerifySuccess() {
                if("".equals(globalAuthType)||"global_auth_type_online".equals(globalAuthType))
                    authSingalByMessage(context,authListener);
                else{
                    // A local success passes a string resource text, with "-1" as the third
                    // argument. The failure and cancel cases below use the same "-1".
                    if(authListener!=null)
                        authListener.signalAuthSuccess(true,context.getString(R.string.biometric_dialog_state_succeeded),"-1");
                }
            }

            @Override
            public void onVerifyFailed() {
                if(authListener!=null)
                    authListener.signalAuthSuccess(false, context.getString(R.string.biometric_dialog_state_error),"-1");
            }

            @Override
            public void onVerifyError(int errorCode, String errString) {
                if(authListener!=null)
                    authListener.error(errorCode+"",errString);
            }

            @Override
            public void onCancel() {
                if(authListener!=null)
                    authListener.signalAuthSuccess(false, context.getString(R.string.biometric_dialog_state_error),"-1");
            }
        });
    }

    /**
     * 启动指纹认证
     */
    public void startAuth(final Context context, AuthCallBack authListener){
        // The session is read each time a start method runs, with "" as the default when nothing
        // is stored.
        String session = (String)SPUtils.get(context,"bambooclound_request_ep_session","");
        // The literal "default" is treated like no session. It becomes "", which authSession
        // rejects with NoSession only after the fingerprint has already been accepted.
        if("default".equals(session))
            session = "";
        authCallback = authListener;
        // A final copy is needed because session is reassigned above, and the anonymous class can
        // capture only effectively final locals.
        final String finalSession = session;
        checkFingerprint(context, new FingerprintHelper.BiometricCallback() {
            @Override
            public void onUsePassword() {
                authListener.error("UsePassword",context.getString(R.string.user_password_hint));
            }

            @Override
            public void onVerifySuccess() {
                // The session is validated and parsed only here, after the prompt succeeds. A
                // missing session is not detected before the user scans a finger.
                authSession(context, finalSession,authListener);
            }

            @Override
            public void onVerifyFailed() {
                if(authListener!=null)
                    authListener.error("-1",context.getString(R.string.biometric_dialog_state_error));
            }

            @Override
            public void onVerifyError(int errorCode, String errString) {
                if(authListener!=null)
                    authListener.error(errorCode+"",errString);
            }

            @Override
            public void onCancel() {
                if(authListener!=null)
                    authListener.error("-1",context.getString(R.string.biometric_dialog_cancel_auth));
            }
        });
    }

    /**
     * 启动指纹认证，回调带消息数据
     */
    public void startAuthByMessage(final Context context, AuthCallBackByMessage authListener){
        // This repeats startAuth's session handling, including mapping "default" to "", but the
        // flow ends in authSessionByMessage.
        String session = (String)SPUtils.get(context,"bambooclound_request_ep_session","");
        if("default".equals(session))
            session = "";
        authMessageCallback = authListener;
        final String finalSession = session;
        checkFingerprint(context, new FingerprintHelper.BiometricCallback() {
            @Override
            public void onUsePassword() {
                authListener.error("UsePassword",context.getString(R.string.user_password_hint));
            }

            @Override
            public void onVerifySuccess() {
                authSessionByMessage(context, finalSession,authListener);
            }

            @Override
            public void onVerifyFailed() {
                if(authListener!=null)
                    authListener.error("-1",context.getString(R.string.biometric_dialog_state_error));
            }

            @Override
            public void onVerifyError(int errorCode, String errString) {
                if(authListener!=null)
                    authListener.error(errorCode+"",errString);
            }

            @Override
            public void onCancel() {
                if(authListener!=null)
                    authListener.error("-1",context.getString(R.string.biometric_dialog_cancel_auth));
            }
        });
    }

    /**
     * 启动指纹认证，使用绑定设备回调
     */
    public void startAuthByBind(final Context context, AuthCallByBindBack authListener){
        // This repeats startAuth's session handling, but the flow ends in authSessionByBind with
        // the bind listener.
        String session = (String)SPUtils.get(context,"bambooclound_request_ep_session","");
        if("default".equals(session))
            session = "";
        authBindCallback = authListener;
        final String finalSession = session;
        checkFingerprint(context, new FingerprintHelper.BiometricCallback() {
            @Override
            public void onUsePassword() {
                authListener.error("UsePassword",context.getString(R.string.user_password_hint));
            }

            @Override
            public void onVerifySuccess() {
                // The AuthCallByBindBack goes to AuthManager unwrapped, so that listener receives
                // AuthManager's callbacks directly.
                authSessionByBind(context, finalSession,authListener);
            }

            @Override
            public void onVerifyFailed() {
                if(authListener!=null)
                    authListener.error("-1",context.getString(R.string.biometric_dialog_state_error));
            }

            @Override
            public void onVerifyError(int errorCode, String errString) {
                if(authListener!=null)
                    authListener.error(errorCode+"",errString);
            }

            @Override
            public void onCancel() {
                if(authListener!=null)
                    authListener.error("-1",context.getString(R.string.biometric_dialog_cancel_auth));
            }
        });
    }

    /**
     * 解析jwt数据
     */
    public final JwtDecodeData parseJwt(String jwt){
        // split takes a regex, so the dot is escaped. For "header.payload.signature", parts[1] is
        // the payload. A string with no dot makes parts[1] throw ArrayIndexOutOfBoundsException.
        String[] parts = jwt.split("\\.");
        String base64EncodedBody = parts[1];
        // JWTs use the URL-safe alphabet; it is mapped to the standard one, which is read as is.
        // The decoded bytes are turned into text with the platform default charset before fastjson
        // maps them onto JwtDecodeData.
        return JSON.parseObject(new String(Base64.decode(base64EncodedBody.replace('-','+').replace('_','/'),Base64.DEFAULT)),JwtDecodeData.class);
    }

    /**
     * 发起指纹认证
     */
    public final void checkFingerprint(final Context context, FingerprintHelper.BiometricCallback callback){
        // The cast requires an Activity context. An application or service context throws
        // ClassCastException before any listener is told.
        FingerprintHelper fingerprintHelper = FingerprintHelper.create((Activity) context);
        // Support is checked before enrollment, so a device without the hardware always gets
        // "NoSupport" and never "NoFinger".
        if(!fingerprintHelper.isSupported()){
            // The stored listeners are told here; the callback passed in is never called on this
            // path.
            if (auxCallback != null) {
                auxCallback.error("NoSupport", context.getString(R.string.current_device_no_support));
            }
            if (auxMessageCallback != null) {
                auxMessageCallback.error("NoSupport", context.getString(R.string.current_device_no_support));
            }
            if(singalCallback!=null)
                singalCallback.error("NoSupport",context.getString(R.string.current_device_no_support));
            if(authCallback!=null)
                authCallback.error("NoSupport",context.getString(R.string.current_device_no_support));
            if(authBindCallback!=null)
                authBindCallback.error("NoSupport",context.getString(R.string.current_device_no_support));
            if(singalMessageCallback!=null)
                singalMessageCallback.error("NoSupport",context.getString(R.string.current_device_no_support));
            if(authMessageCallback!=null)
                authMessageCallback.error("NoSupport",context.getString(R.string.current_device_no_support));
            // Every path through this method clears all seven fields. A listener registered by an
            // earlier start call that already reached this method is therefore not notified again.
            clearCallbacks();
            return;
        }
        // Enrollment is checked only once support has been confirmed. The same fan-out to every
        // non-null stored listener follows, using code "NoFinger".
        if(!fingerprintHelper.hasEnrolledFingerprint()){
            if (auxCallback != null) {
                auxCallback.error("NoFinger", context.getString(R.string.current_no_fr));
            }
            if (auxMessageCallback != null) {
                auxMessageCallback.error("NoFinger", context.getString(R.string.current_no_fr));
            }
            if(singalCallback!=null)
                singalCallback.error("NoFinger",context.getString(R.string.current_no_fr));
            if(authCallback!=null)
                authCallback.error("NoFinger",context.getString(R.string.current_no_fr));
            if(authBindCallback!=null)
                authBindCallback.error("NoFinger",context.getString(R.string.current_no_fr));
            if(singalMessageCallback!=null)
                singalMessageCallback.error("NoFinger",context.getString(R.string.current_no_fr));
            if(authMessageCallback!=null)
                authMessageCallback.error("NoFinger",context.getString(R.string.current_no_fr));
            clearCallbacks();
            return;
        }
        // The fields are cleared before the prompt appears. From here on, results travel only
        // through callback, whose listener was captured when it was created.
        clearCallbacks();
        fingerprintHelper.authenticate(callback);
    }

    /**
     * This nulls all seven listener fields. checkFingerprint calls it on each of its three exits,
     * so no stored listener outlives one check.
     */
    private void clearCallbacks() {
        auxCallback = null;
        singalCallback = null;
        auxMessageCallback = null;
        singalMessageCallback = null;
        authCallback = null;
        authMessageCallback = null;
        authBindCallback = null;
    }

    /**
     * 解析SessionID
     */
    public final String parseSessionId(String session){
        // Returns the text between the first and second ':'. For example, "a:b:c" gives "b". A
        // session without ':' throws ArrayIndexOutOfBoundsException.
        return session.split(":")[1];
    }

    /**
     * 单独的指纹认证，需要已登录（存在JWT）
     */
    public final void authSingal(Context context,SingalAuthCallBack singalAuthCallBack) {
        // The JWT is read again here rather than passed in, because this method is reached from
        // startAuthByGlobalType after the prompt, where no JWT was loaded.
        final String jwtData = (String) SPUtils.get(context, "bambooclound_jwt", "");
        if("".equals(jwtData)){
            singalAuthCallBack.error("NoJwt","当前内部无JWT数据，未登录，需要登录后才能调用此接口");
            return;
        }
        String[] parts = jwtData.split("\\.");
        String base64EncodedBody = parts[1];
        // This repeats parseJwt's decoding inline: the URL-safe characters are mapped and the
        // payload is decoded with the platform charset.
        JwtDecodeData data = JSON.parseObject(new String(Base64.decode(base64EncodedBody.replace('-','+').replace('_','/'),Base64.DEFAULT)),JwtDecodeData.class);
        FingerAuthPara.UserInfoBean userInfoBean = new FingerAuthPara.UserInfoBean(data.getUserid(),data.getUserid(),"");
        FingerAuthPara para = new FingerAuthPara(userInfoBean,"");
        // This is the five-argument overload, with no session. The SingalAuthCallBack is passed
        // through, so AuthManager reports to it directly.
        AuthManager.getInstance().authenticate(context, para, "fr",false, singalAuthCallBack);
    }

    /**
     * 单独的指纹认证，需要已登录（存在JWT），回调带消息数据
     */
    public final void authSingalByMessage(Context context,SingalAuthCallBackByMessage singalAuthCallBack) {
        // This matches authSingal except for the listener type, which goes to the message-aware
        // authenticate overload.
        final String jwtData = (String) SPUtils.get(context, "bambooclound_jwt", "");
        if("".equals(jwtData)){
            singalAuthCallBack.error("NoJwt","当前内部无JWT数据，未登录，需要登录后才能调用此接口");
            return;
        }
        String[] parts = jwtData.split("\\.");
        String base64EncodedBody = parts[1];
        JwtDecodeData data = JSON.parseObject(new String(Base64.decode(base64EncodedBody.replace('-','+').replace('_','/'),Base64.DEFAULT)),JwtDecodeData.class);
        FingerAuthPara.UserInfoBean userInfoBean = new FingerAuthPara.UserInfoBean(data.getUserid(),data.getUserid(),"");
        FingerAuthPara para = new FingerAuthPara(userInfoBean,"");
        AuthManager.getInstance().authenticate(context, para, "fr",false, singalAuthCallBack);
    }

    /**
     * 有session参数的方式进行认证
     */
    public final void authSession(Context context,String session, AuthCallBack authCallBack) {
        // "".equals(null) is false, so a null session passes the first test and is caught by the
        // second one before parseSessionId could dereference it.
        if("".equals(session)||session==null){
            authCallBack.error("NoSession","无Session参数，发生异常");
            return;
        }
        // For "x:abc" the para carries an empty first argument and the id "abc". The full "x:abc"
        // is still passed to authenticate as the session.
        FingerAuthPara para = new FingerAuthPara("", parseSessionId(session));
        AuthManager.getInstance().authenticate(context, para,session, "fr",false,authCallBack);
    }

    /**
     * 有session参数的方式进行认证，回调带消息数据
     */
    public final void authSessionByMessage(Context context,String session,AuthCallBackByMessage authCallBackByMessage) {
        // The same checks as authSession: "" and null both give "NoSession" before parseSessionId
        // can run.
        if("".equals(session)||session==null){
            authCallBackByMessage.error("NoSession","无Session参数，发生异常");
            return;
        }
        FingerAuthPara para = new FingerAuthPara("", parseSessionId(session));
        // The message listener is passed through, so epSession and auth data come straight from
        // AuthManager.
        AuthManager.getInstance().authenticate(context, para,session, "fr",false,authCallBackByMessage);
    }

    /**
     * 有session参数的方式进行认证，使用绑定设备回调
     */
    public final void authSessionByBind(Context context,String session,AuthCallByBindBack authCallByBindBack) {
        // The same "NoSession" check is applied before the bind flow parses the session.
        if("".equals(session)||session==null){
            authCallByBindBack.error("NoSession","无Session参数，发生异常");
            return;
        }
        FingerAuthPara para = new FingerAuthPara("", parseSessionId(session));
        // The full session and the bind listener go to AuthManager together, with the type "fr".
        AuthManager.getInstance().authenticate(context, para,session, "fr",false,authCallByBindBack);
    }

}
