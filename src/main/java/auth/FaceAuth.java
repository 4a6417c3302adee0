/*
 * Face factor: each public method routes a caller callback through an AuthManager wrapper into
 * FactorAuth's link, single or aux flow. Those flows take a photo with the camera and submit it as
 * a FaceAuthPara of type "face".
 */
package auth;

import android.content.Context;
import android.provider.MediaStore;

import com.garvotor.eaccount3.bean.FaceAuthPara;
import com.garvotor.eaccount3.bean.FingerAuthPara;
import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;

/**
 * 人脸认证：相机拍照后提交；gid 为应用代码
 */
public class FaceAuth extends FactorAuth {
    private static final FaceAuth INSTANCE = new FaceAuth();

    public static FaceAuth getInstance() {
        return INSTANCE;
    }

    private FaceAuth() {
        // The camera capture action makes the inherited collect open CaptureActivity, which
        // returns the photo as Base64 JPEG.
        super("face", MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @Override
    FingerAuthPara para(Object userInfo, String sessionId, String value) {
        // value is the Base64 photo; userInfo and sessionId come from the flow, for example "" and
        // the parsed session id in link mode.
        return new FaceAuthPara(userInfo, sessionId, value);
    }

    /**
     * 登录的首个因子，不需要会话
     */
    public void startFaceAuth(Context context, String gid, AuthCallBack callBack) {
        // first is true, so a missing stored session is allowed and the request goes out with an
        // empty session id; a null serverUrl keeps the stored URL.
        link(context, gid, null, true, AuthManager.wrap(callBack));
    }

    public void startFaceAuthByMessage(Context context, String gid, AuthCallBackByMessage callBack) {
        link(context, gid, null, true, AuthManager.wrap(callBack, "face"));
    }

    public void authSession(Context context, String gid, AuthCallBack callBack) {
        // first is false: if no session is stored, the callback gets error NoSession after the
        // photo has been taken.
        link(context, gid, null, false, AuthManager.wrap(callBack));
    }

    public void authSessionByMessage(Context context, String gid, AuthCallBackByMessage callBack) {
        link(context, gid, null, false, AuthManager.wrap(callBack, "face"));
    }

    public void authSessionByBind(Context context, String gid, AuthCallByBindBack callBack) {
        link(context, gid, null, false, AuthManager.wrap(callBack));
    }

    public void authSessionSingal(Context context, String gid, SingalAuthCallBack callBack) {
        // Needs a stored JWT; without one the callback gets NoJwt, but only after the photo has
        // been taken.
        single(context, gid, null, AuthManager.wrap(callBack));
    }

    public void authSessionSingalByMessage(Context context, String gid, SingalAuthCallBackByMessage callBack) {
        single(context, gid, null, AuthManager.wrap(context, callBack, "face"));
    }

    public void authSessionAux(Context context, String gid, AuxAuthCallBack callBack) {
        // Aux mode checks the JWT before opening the camera, so a logged-out user is never asked
        // for a photo.
        aux(context, gid, null, AuthManager.wrap(callBack));
    }

    public void authSessionAuxByMessage(Context context, String gid, AuxAuthCallBackByMessage callBack) {
        aux(context, gid, null, AuthManager.wrap(callBack, "face"));
    }
}
