/*
 * Gives one entry point for face, fingerprint, gesture, password, QR, SMS and voiceprint
 * authentication. Each method passes its arguments unchanged to the matching api class, which it
 * gets through get(). The facade holds no state of its own, and callers reach it through the
 * shared eaccount instance. Every method returns void, so results come back only through the
 * callback that is supplied.
 */
package com.garvotor.eaccount3.call;

import android.content.Context;

import com.garvotor.eaccount3.api.FaceAuth;
import com.garvotor.eaccount3.api.FingerAuth;
import com.garvotor.eaccount3.api.GestureAuth;
import com.garvotor.eaccount3.api.PasswordAuth;
import com.garvotor.eaccount3.api.QrAuth;
import com.garvotor.eaccount3.api.SmsAuth;
import com.garvotor.eaccount3.api.VoiceAuth;
import com.garvotor.eaccount3.callback.DoOrCommonAuthCallBack;
import com.garvotor.eaccount3.callback.SendSmsCallBack;

public class EpassAuth {
    /**
     * Created eagerly when the class loads and shared by every caller that goes through Builder.
     */
    public static final EpassAuth eaccount=new EpassAuth();
    /**
     * Returns the same eaccount instance on every call; nothing new is built.
     */
    public static EpassAuth Builder(){
        return eaccount;
    }



    public void firstFaceAuth(Context ctx, String epSessionId, DoOrCommonAuthCallBack callBack){
        FaceAuth.get().firstFaceAuth(ctx,epSessionId,callBack);
    }
    public void faceSignalAuth(Context ctx, String epSessionId, DoOrCommonAuthCallBack callBack){
        FaceAuth.get().faceSignalAuth(ctx,epSessionId,callBack);
    }
    /**
     * Takes linkToken before epSessionId, the same order in which FaceAuth.facaLinkAuth receives
     * them.
     */
    public void facaLinkAuth(Context ctx, String linkToken, String epSessionId, DoOrCommonAuthCallBack callBack){
        FaceAuth.get().facaLinkAuth(ctx,linkToken,epSessionId,callBack);
    }
    public void faceAuxAuth(Context ctx, String epSessionId, DoOrCommonAuthCallBack callBack){
        FaceAuth.get().faceAuxAuth(ctx,epSessionId,callBack);
    }


    /**
     * The fingerprint methods take no session id, so only the context, the callback and, for link
     * auth, the token reach FingerAuth.
     */
    public void auxFrAuth(Context ctx, DoOrCommonAuthCallBack callBack){
        FingerAuth.get().auxFrAuth(ctx,callBack);
    }
    public void frSignalAuth(Context ctx, DoOrCommonAuthCallBack callBack){
        FingerAuth.get().frSignalAuth(ctx,callBack);
    }
    public void frLinkAuth(Context ctx, String linkToken,DoOrCommonAuthCallBack callBack){
        FingerAuth.get().frLinkAuth(ctx,linkToken,callBack);
    }




    public void signalGestureAuth(Context ctx, String epSessionId, DoOrCommonAuthCallBack callBack){
        GestureAuth.get().signalGestureAuth(ctx,epSessionId,callBack);
    }
    /**
     * Here epSessionId comes before linkToken, the reverse of facaLinkAuth, so check the argument
     * order when calling both.
     */
    public void linkGestureAuth(Context ctx, String epSessionId, String linkToken, DoOrCommonAuthCallBack callBack){
        GestureAuth.get().linkGestureAuth(ctx,epSessionId,linkToken,callBack);
    }
    public void auxGestureAuth(Context ctx, String epSessionId, DoOrCommonAuthCallBack callBack){
        GestureAuth.get().auxGestureAuth(ctx,epSessionId,callBack);
    }



    /**
     * The encryption flag is passed through untouched; PasswordAuth decides how pwd is treated
     * under it.
     */
    public void passwordAuth(Context ctx, String epSessionId, String pwd, boolean encryption,
                              String appid, DoOrCommonAuthCallBack callBack){
        PasswordAuth.get().passwordAuth(ctx,epSessionId,pwd,encryption,appid,callBack);
    }

    /**
     * 二维码扫码认证
     */
    public void authQR(Context ctx, String qrcodeData, DoOrCommonAuthCallBack callBack){
        QrAuth.get().authQR(ctx,qrcodeData,callBack);
    }


    /**
     * 短信认证（绑定）
     */
    public void pwdIntoAuthForBind(Context ctx, String appid, String pwd, boolean encryption,
                                    String epSessionId, String deviceBindType, DoOrCommonAuthCallBack callBack){
        // Unlike smsAuth, this also passes deviceBindType, and appid comes first.
        SmsAuth.get().pwdIntoAuthForBind(ctx,appid,pwd,encryption,epSessionId,deviceBindType,callBack);
    }


    /**
     * 短信认证（绑定）
     */
    public void smsIntoAuthForsBind(Context ctx, String epSessionId, String deviceBindType, DoOrCommonAuthCallBack callBack){
        // Unlike pwdIntoAuthForBind, this sends no appid or password, only the session and the
        // bind type.
        SmsAuth.get().smsIntoAuthForsBind(ctx,epSessionId,deviceBindType,callBack);
    }

    /**
     * 短信认证
     */
    public void smsAuth(Context ctx, String appid, String pwd, boolean encryption,
                                    String epSessionId, DoOrCommonAuthCallBack callBack){
        // Takes the same arguments as pwdIntoAuthForBind except deviceBindType.
        SmsAuth.get().smsAuth(ctx,appid,pwd,encryption,epSessionId,callBack);
    }


    /**
     * 发送短信验证码
     */
    public void sendSms(Context ctx, String appid, String phone, SendSmsCallBack callBack){
        // Reports through SendSmsCallBack rather than the DoOrCommonAuthCallBack used by every
        // other method here.
        SmsAuth.get().sendSms(ctx,appid,phone,callBack);
    }



    /**
     * 声纹认证
     */
    public void voiceAuth(Context ctx, String eventID, String content, DoOrCommonAuthCallBack callBack){
        // The voice methods take eventID and content instead of an epSessionId.
        VoiceAuth.get().voiceAuth(ctx,eventID,content,callBack);
    }


    /**
     * 一次声纹通知认证
     */
    public void voiceSignalAuth(Context ctx, String eventID, String content,DoOrCommonAuthCallBack callBack){
        VoiceAuth.get().voiceSignalAuth(ctx,eventID,content,callBack);
    }

    /**
     * 声纹短链认证
     */
    public void voiceLinkAuth(Context ctx, String linkToken , String eventID,String content, DoOrCommonAuthCallBack callBack){
        // linkToken comes first, then eventID and content, matching VoiceAuth.voiceLinkAuth.
        VoiceAuth.get().voiceLinkAuth(ctx,linkToken, eventID,content,callBack);
    }

    /**
     * 声纹辅助认证
     */
    public void voiceAuxAuth(Context ctx, String eventID, String content,DoOrCommonAuthCallBack callBack){
        VoiceAuth.get().voiceAuxAuth(ctx,eventID,content,callBack);
    }
}
