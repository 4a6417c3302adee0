package com.garvotor.eaccount3.call;

import android.content.Context;
import android.view.View;

import com.garvotor.eaccount3.view.AnimUtil;
import auth.FaceAuth;
import auth.FingerAuth;
import auth.GestureAuth;
import auth.PasswordAuth;
import auth.QrAuth;
import auth.SmsAuth;
import auth.VoiceAuth;

import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.SendSmsCallBack;
import com.garvotor.eaccount3.callback.SendSmsCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;
import com.garvotor.epassbase.otp.Token;
import com.garvotor.epassbase.otp.TokenCode;
import com.garvotor.epassbase.otp.TokenPersistence;
import com.garvotor.epassbase.sp.SPUtils;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

/**
 * <p>Des：Building some basic functions to encapsulate the entity class </p>
 */
public class EpassAuthSDK {

    /**
     * The instance is created eagerly when the class loads. Builder always hands back this same
     * object, so state such as mCodes is shared by all callers.
     */
    public static final EpassAuthSDK eaccount = new EpassAuthSDK();
    //    单例
    public static EpassAuthSDK Builder(){
        return eaccount;
    }


    /**
     * 初始化操作
     * @param context
     */
    public void init(Context context) {
        // AutoSizeConfig is process-wide, so this turns off dp and sp adaptation and switches to
        // millimetre subunits for the whole app, not only for SDK screens. The context argument is
        // not used.
        AutoSizeConfig.getInstance()
                .getUnitsManager()
                .setSupportDP(false)
                .setSupportSP(false)
                .setSupportSubunits(Subunits.MM);
    }

    /**
     * 仅在后台采用人证算法时候使用
     * @param context
     * @param mGId
     * @param callBack
     */
    public void faceAuth(Context context, String mGId, AuthCallBack callBack) {
        // Overloads in this class differ only by callback interface type, so passing a bare null
        // callback fails to compile as ambiguous. Cast it to the wanted interface to pick the
        // path.
        FaceAuth.getInstance().startFaceAuth(context, mGId, callBack);
    }

    /**
     * 仅在后台采用人证算法时候使用
     * @param context
     * @param mGId
     * @param callBack
     */
    public void faceAuth(Context context, String mGId, AuthCallBackByMessage callBack) {
        FaceAuth.getInstance().startFaceAuthByMessage(context, mGId, callBack);
    }

    /**
     * 人脸关联验证
     * @param context 上下文
     * @param callBack 回调函数
     * @param mGId 应用代码
     */
    public void linkFaceAuth(Context context, String mGId, AuthCallBack callBack) {
        FaceAuth.getInstance().authSession(context, mGId, callBack);
    }
    /**
     * 人脸关联验证
     * @param context 上下文
     * @param callBack 回调函数
     * @param mGId 应用代码
     */
    public void linkFaceAuth(Context context, String mGId, AuthCallBackByMessage callBack) {
        FaceAuth.getInstance().authSessionByMessage(context, mGId, callBack);
    }

    /**
     * 人脸关联验证，通过绑定回调返回
     * @param context
     * @param gid
     * @param addFaceAuthCallBack
     */
    public void  linkFaceAuth(Context context, String gid,
                                     AuthCallByBindBack addFaceAuthCallBack) {
        FaceAuth.getInstance().authSessionByBind(context, gid, addFaceAuthCallBack);
    }
    /**
     * 人脸单独验证
     * @param context 上下文
     * @param gid 应用代码
     * @param callBack 回调函数
     */
    public void faceSignalAuth(Context context, String gid, SingalAuthCallBack callBack) {
        FaceAuth.getInstance().authSessionSingal(context, gid, callBack);
    }


    /**
     * 人脸单独验证
     * @param context 上下文
     * @param gid 应用代码
     * @param callBack 回调函数
     */
    public void faceSignalAuth(Context context,String gid, SingalAuthCallBackByMessage callBack) {
        FaceAuth.getInstance().authSessionSingalByMessage(context, gid, callBack);
    }

    /**
     * 人脸辅助验证
     * @param context 上下文
     * @param globalId 应用代码
     * @param callBack 回调函数
     */
    public void faceAuxAuth(Context context,String globalId,AuxAuthCallBack callBack){
        FaceAuth.getInstance().authSessionAux(context,globalId,callBack);
    }

    /**
     * 人脸辅助验证
     * @param context 上下文
     * @param globalId 应用代码
     * @param callBack 回调函数
     */
    public void faceAuxAuth(Context context,String globalId,AuxAuthCallBackByMessage callBack){
        FaceAuth.getInstance().authSessionAuxByMessage(context,globalId,callBack);
    }


    /**
     * 指纹验证
     */
    public void auxFrAuth(Context context, AuxAuthCallBack callBack) {
        FingerAuth.getInstance().startAuxAuth(context,callBack);
    }

    /**
     * Fingerprint entry points take no global id, unlike the face, gesture and voice ones.
     */
    public void auxFrAuth(Context context,AuxAuthCallBackByMessage callBack) {
        FingerAuth.getInstance().startAuxAuthByMessage(context,callBack);
    }

    /**
     * 指纹单独验证，后台指纹配置由mobileID控制
     *
     * @param context
     * @param callBack
     */
    public void frSignalAuth(Context context, SingalAuthCallBack callBack) {
        FingerAuth.getInstance().startAuthByGlobalType(context, callBack);
    }

    public void frSignalAuth(Context context, SingalAuthCallBackByMessage callBack) {
        FingerAuth.getInstance().startAuthByGlobalTypeMessage(context, callBack);
    }


    /**
     * 指纹关联验证
     * @param context 上下文
     * @param callBack 回调函数
     */
    public void frLinkAuth(Context context,AuthCallBack callBack){
        FingerAuth.getInstance().startAuth(context,callBack);
    }

    /**
     * 指纹关联验证
     * @param context 上下文
     * @param callBack 回调函数
     */
    public void frLinkAuth(Context context,AuthCallBackByMessage callBack){
        FingerAuth.getInstance().startAuthByMessage(context,callBack);
    }

    public void frLinkAuth(Context context,AuthCallByBindBack callBack) {
        FingerAuth.getInstance().startAuthByBind(context, callBack);
    }

        /**
         * 手势单独验证
         *
         * @param context
         * @param globalId
         * @param callBack
         */
        public void signalGestureAuth (Context context, String globalId, SingalAuthCallBack callBack){
            GestureAuth.getInstance().startSignalAuth(context, globalId, callBack);
        }
        /**
         * 手势单独验证
         *
         * @param context
         * @param globalId
         * @param callBack
         */
        public void signalGestureAuth (Context context, String globalId, SingalAuthCallBackByMessage callBack){
            GestureAuth.getInstance().startSignalAuthByMessage(context, globalId, callBack);
        }

        /**
         * 手势关联验证
         *
         * @param context
         * @param globalId
         * @param callBack
         */
        public void linkGestureAuth (Context context, String globalId, AuthCallBack callBack){
            GestureAuth.getInstance().startLinkAuth(context, globalId, callBack);
        }

        /**
         * 手势关联验证
         *
         * @param context
         * @param globalId
         * @param callBack
         */
        public void linkGestureAuth (Context context, String globalId, AuthCallBackByMessage callBack){
            GestureAuth.getInstance().startLinkAuthByMessage(context, globalId, callBack);
        }

    /**
     * 手势关联验证
     *
     * @param context
     * @param globalId
     * @param callBack
     */
    public void linkGestureAuth (Context context, String globalId, AuthCallByBindBack callBack){
        GestureAuth.getInstance().startLinkAuthByBind(context, globalId, callBack);
    }

        /**
         * 手势辅助验证，需要人脸验证通过后才可以调用本接口
         *
         * @param context
         * @param globalId
         * @param callBack
         */
        public void auxGestureAuth (Context context, String globalId, AuxAuthCallBack callBack){
            GestureAuth.getInstance().startAuxAuth(context, globalId, callBack);
        }

    /**
     * 手势辅助验证，需要人脸验证通过后才可以调用本接口
     *
     * @param context
     * @param globalId
     * @param callBack
     */
    public void auxGestureAuth (Context context, String globalId, AuxAuthCallBackByMessage callBack){
        GestureAuth.getInstance().startAuxAuthByMessage(context, globalId, callBack);
    }


    /**
     * 密码关联验证,如果没密码，请使用人脸关联验证或者其它关联验证
     *
     * @param context
     * @param mPass
     * @param pwdGlobalId 这里必填的是密码的应用代码，不是其它关联验证的应用代码
     * @param callBack
     */

    public void linkPasswordAuth (Context context, String mPass, String pwdGlobalId, AuthCallBack callBack){
        // All three linkPasswordAuth overloads call the same startLinkPasswordAuth name. The
        // static type of callBack picks which PasswordAuth overload runs.
        PasswordAuth.getInstance().startLinkPasswordAuth(context, mPass, pwdGlobalId, callBack);
    }
    /**
     * 密码关联验证,如果没密码，请使用人脸关联验证或者其它关联验证
     *
     * @param context
     * @param mPass
     * @param pwdGlobalId 这里必填的是密码的应用代码，不是其它关联验证的应用代码
     * @param callBack
     */
    public void linkPasswordAuth (Context context, String mPass, String pwdGlobalId, AuthCallBackByMessage callBack){
        PasswordAuth.getInstance().startLinkPasswordAuth(context, mPass, pwdGlobalId, callBack);
    }

    /**
     * 密码关联验证,如果没密码，请使用人脸关联验证或者其它关联验证
     *
     * @param context
     * @param mPass
     * @param pwdGlobalId 这里必填的是密码的应用代码，不是其它关联验证的应用代码
     * @param callBack
     */
    public void linkPasswordAuth(Context context, String mPass, String pwdGlobalId, AuthCallByBindBack callBack) {
        PasswordAuth.getInstance().startLinkPasswordAuth(context, mPass, pwdGlobalId, callBack);
    }


    /**
         * 密码单独验证
         *
         * @param context
         * @param pwd
         * @param gid
         * @param callBack
         */
        public void singlePasswordAuth (Context context, String pwd, String gid, SingalAuthCallBack callBack){
            PasswordAuth.getInstance().startSinglePasswordAuth(context, pwd, gid, callBack);
        }


        /**
         * 控件认证
         *
         * @param callBack
         */
        public void authQR (Context context, String authServerUrl, AuthCallBack callBack){
            QrAuth.getInstance().startQrAuth(context, authServerUrl, callBack);
        }

    /**
     * 控件认证
     *
     * @param context
     * @param authServerUrl 验证中心地址：http://IP:PORT
     * @param callBack
     */
    public void authQR(Context context, String authServerUrl, AuthCallBackByMessage callBack) {
        QrAuth.getInstance().startQrAuthByMessage(context, authServerUrl, callBack);
    }

    /**
     * 该方法用于已经添加设备的用户有其他手机绑定时使用验证并绑定
     * 该方法仅支持短信方式绑定设备
     *
     * @param globalId
     * @param authServerUrl 验证中心地址：http://IP:PORT
     * @param callBack
     */

    public void bindDevice(Context context, String globalId, String authServerUrl,
                           AuthCallBack callBack) {
        // Both overloads for a user who already has a device pass the same fixed false flag, and
        // only the callback type differs.
        SmsAuth.getInstance().startBindDevice(context, globalId, false,  authServerUrl, callBack);
    }
    /**
     * 该方法用于已经添加设备的用户有其他手机绑定时使用验证并绑定
     * 该方法仅支持短信方式绑定设备
     *
     * @param globalId
     * @param authServerUrl
     * @param callBack
     */

    public void bindDevice(Context context, String globalId, String authServerUrl,
                           AuthCallBackByMessage callBack) {
        SmsAuth.getInstance().startBindDeviceByMessage(context, globalId, false,  authServerUrl, callBack);
    }

    /**
         * 绑定设备操作
         * 该方法用于第一次添加设备时使用验证并绑定
         *
         * @param userName
         * @param callBack
         */
        public void bindDevice (Context context, String userName, AuthCallBack callBack){
            // First-time binding takes only a user name, with no global id or server address,
            // unlike the overloads above.
            SmsAuth.getInstance().startBind(context, userName, callBack);
        }

    /**
     * 绑定设备操作
     * 该方法用于第一次添加设备时使用验证并绑定
     *
     * @param userName
     * @param callBack
     */
    public void bindDevice(Context context, String userName, AuthCallBackByMessage callBack) {
        SmsAuth.getInstance().startBindByMessage(context, userName, callBack);
    }


    /**
         * 短信关联验证
         *
         * @param context
         * @param globalId
         * @param mobile
         * @param callBack
         */
        public void linkSmsAuth (Context context, String globalId, String mobile, AuthCallBack callBack){
            SmsAuth.getInstance().startLinkSms(context, globalId, mobile, callBack);
        }

        /**
         * 短信关联验证
         *
         * @param context
         * @param globalId
         * @param mobile
         * @param callBack
         */
        public void linkSmsAuth (Context context, String globalId, String mobile, AuthCallBackByMessage callBack){
            SmsAuth.getInstance().startLinkSmsByMessage(context, globalId, mobile, callBack);
        }


    public void singleSmsAuth(Context context, String globalId, String mobile, SingalAuthCallBack callBack) {
        SmsAuth.getInstance().startSingleSms(context,globalId,mobile,callBack);
    }

    public void singleSmsAuth(Context context, String globalId, String mobile, SingalAuthCallBackByMessage callBack) {
        SmsAuth.getInstance().startSingleSmsByMessage(context,globalId,mobile,callBack);
    }

        /**
         * 短信验证码辅助验证
         *
         * @param context
         * @param mobile
         * @param callBack
         */
        public void sendSms (Context context, String mobile, SendSmsCallBack callBack){
            // No global id is given when sending an SMS, so the first string argument is empty in
            // both sendSms overloads.
            SmsAuth.getInstance().startSendSms(context, "", mobile, callBack);
        }

        /**
         * 短信验证码辅助验证
         *
         * @param context
         * @param mobile
         * @param callBack
         */
        public void sendSms (Context context, String mobile, SendSmsCallBackByMessage callBack){
            SmsAuth.getInstance().startSendSmsByMessage(context, "", mobile, callBack);
        }


        /**
         * 关联验证
         */
        public void voiceAuth (Context context, String gid, String authServerUrl, boolean isMobile, AuthCallBack
                callBack){
            // isMobile selects startVoiceAuth when true and startVoiceLegacyAuth when false. The
            // message overload below branches the same way.
            if (isMobile) {
                VoiceAuth.getInstance().startVoiceAuth(context, gid, authServerUrl, callBack);
            } else {
                VoiceAuth.getInstance().startVoiceLegacyAuth(context, gid, authServerUrl, callBack);
            }
        }
        /**
         * 关联验证
         */
        public void voiceAuth (Context context, String gid, String authServerUrl, boolean isMobile, AuthCallBackByMessage callBack){
            if (isMobile) {
                VoiceAuth.getInstance().startVoiceAuthByMessage(context, gid, authServerUrl, callBack);
            } else {
                VoiceAuth.getInstance().startVoiceLegacyAuthByMessage(context, gid, authServerUrl, callBack);
            }
        }

        /**
         * 语音验证，需要录音权限，请务必开通录音操作
         * 方法用于关联验证
         *
         * @param gid
         * @param authServerUrl
         * @param callBack
         */
        public void voiceLinkAuth (Context context, String gid, String authServerUrl, AuthCallByBindBack callBack){
            VoiceAuth.getInstance().startVoiceLinkAuth(context, gid, authServerUrl, callBack);
        }
        /**
         * 语音验证，需要录音权限，请务必开通录音操作
         * @param context
         * @param gid 应用代码
         * @param authServerUrl 服务器地址，不含app_token.info
         * @param callBack
         */
        public void voiceSignalAuth (Context context, String gid, String authServerUrl, SingalAuthCallBack
                callBack){
            VoiceAuth.getInstance().startVoiceSignalAuth(context, gid, authServerUrl, callBack);
        }

    /**
     * 语音验证，需要录音权限，请务必开通录音操作
     * @param context
     * @param gid 应用代码
     * @param authServerUrl 服务器地址，不含app_token.info
     * @param callBack
     */
    public void voiceSignalAuth (Context context, String gid, String authServerUrl, SingalAuthCallBackByMessage
            callBack){
        VoiceAuth.getInstance().startVoiceSignalAuthByMessage(context, gid, authServerUrl, callBack);
    }

        /**
         * 声纹辅助验证，需要录音权限，请务必开通录音操作
         *
         * @param context
         * @param globalId
         * @param callBack
         */
        public void voiceAuxAuth (Context context, String globalId, String authServerUrl, AuxAuthCallBack
                callBack){
            VoiceAuth.getInstance().startVoiceAuxAuth(context, globalId, authServerUrl, callBack);
        }

    /**
     * 声纹辅助验证，需要录音权限，请务必开通录音操作
     *
     * @param context
     * @param globalId
     * @param callBack
     */
    public void voiceAuxAuth (Context context, String globalId, String authServerUrl, AuxAuthCallBackByMessage
            callBack){
        VoiceAuth.getInstance().startVoiceAuxAuthByMessage(context, globalId, authServerUrl, callBack);
    }

    /**
     * 启动卡片缩放动画
     *
     * @param view
     * @param isTouch
     */
    public void setCardScaleAnimation(View view, boolean isTouch) {
        AnimUtil.setCardScaleAnimation(view, isTouch);
    }

    /**
     * This field is public and lives on the shared singleton, so every caller sees the codes from
     * whichever getOTPKey call last generated them.
     */
    public TokenCode mCodes;
    /**
     * 获取otp密码
     */
    public String getOTPKey(Context context) {
       // A missing preference returns the empty default, so a missing key and a blank stored key
       // both end in the "000000" branch.
       String otpKey = (String) SPUtils.get(context, "bambooclound_user_otpkey", "");
        // The stored value is only tested for being non-empty. The code itself comes from the
        // first entry in TokenPersistence, not from this string.
        if (otpKey.equals("")){
            // Callers get the same six-zero string here as when no token is stored, so they cannot
            // tell the two cases apart from the result alone.
            return "000000";
        }else{
            TokenPersistence tp = new TokenPersistence(context);
            if (tp.length()>0){
                // Only the first stored token is used, and any further tokens are ignored.
                Token token = tp.get(0);
                // This assignment is the only place mCodes is set, and getOTPSwitchRemainingTime
                // reads it. Until getOTPKey has reached a stored token, the remaining time stays
                // 0.
                mCodes = token.generateCodes();
                // The token is written back after generateCodes. Any state that call changes on
                // the token is persisted before the code is returned.
                tp.save(token);
                return token.generateCodes().getCurrentCode();
            }else{
                return "000000";
            }
        }

    }

    /**
     * 获取otp密码切换时间间隔
     */
    public long getOTPSwitchRemainingTime() {
        // The value is not refreshed here. It reflects the codes captured at the last getOTPKey
        // call that reached a token.
        if (mCodes!=null){
            return mCodes.getCurrentSecond();
        }
        // Zero means getOTPKey has never generated codes on this instance. A later "000000" return
        // from getOTPKey leaves the earlier mCodes in place, so it does not reset this to zero.
        return 0;
    }
}
