/*
 * Runs a QR-code authentication for a user who already holds a stored JWT. The user id comes from
 * the JWT payload and the scanned text is parsed into QrContentData. A full "qr" doAuth is then
 * submitted through AuthRequest, and every result is forwarded unchanged to the caller's callback.
 */
package com.garvotor.eaccount3.api;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.garvotor.eaccount3.bean.JwtDecodeData;
import com.garvotor.eaccount3.bean.QrAuthPara;
import com.garvotor.eaccount3.bean.QrContentData;
import com.garvotor.eaccount3.callback.DoOrCommonAuthCallBack;
import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;

public class QrAuth {

    private QrAuth() {
    }

    public static final QrAuth authRequest = new QrAuth();

    public static QrAuth get() {
        return authRequest;
    }


    public void authQR(Context mContext, String jsonData, DoOrCommonAuthCallBack mQrDoOrCommonAuthCallBack) {
        String jwt = (String) SPUtils.get(mContext, "bambooclound_jwt", "default");
        // "default" is the fallback read when no JWT is stored. In that case the user only sees a
        // toast and the callback is never invoked, so callers must not wait for a result.
        if ("default".equals(jwt)) {
            Toast.makeText(mContext, "请登录后，再进行二维码扫描", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.getInstance().w("Jwt:" + jwt);
        String[] parts = jwt.split("[.]");
        String jwtData = new String(Base64.decode(parts[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT));
        JwtDecodeData jwtDecodeData = JSON.parseObject(jwtData, JwtDecodeData.class);
        // The JWT's user id fills both of the first two fields, and the third is empty.
        QrAuthPara.UserInfoBean userInfoBean = new QrAuthPara.UserInfoBean(jwtDecodeData.getUserid(), jwtDecodeData.getUserid(), "");
        QrContentData qrContentData;
        // Unparseable text and a null parse result are treated the same way, reported as error
        // "-1" before any request is made.
        try {
            qrContentData = JSON.parseObject(jsonData, QrContentData.class);
        } catch (JSONException e) {
            qrContentData = null;
        }
        if (qrContentData == null) {
            mQrDoOrCommonAuthCallBack.error("-1", "二维码内容无法识别");
            return;
        }
        QrAuthPara qrAuthPara = new QrAuthPara(userInfoBean, qrContentData.getCont());
        // The code's cont value serves as both the session id and the request content. The call
        // uses a full check without device binding, so success arrives through doAuthSuccess.
        AuthRequest.get().doAuth(mContext, qrAuthPara, false, qrContentData.getCont(), "qr", false, new DoOrCommonAuthCallBack() {
            // Unlike AuthRequest, this wrapper and the error path above call the caller's callback
            // without a null check, so it must be non-null.
            @Override
            public void doAuthSuccess(String epSession, String authList, String authedList) {
                mQrDoOrCommonAuthCallBack.doAuthSuccess(epSession, authList, authedList);
            }

            @Override
            public void doCommonAuthSuccess(boolean isSuccess) {
                mQrDoOrCommonAuthCallBack.doCommonAuthSuccess(isSuccess);
            }

            @Override
            public void needBindDevice(String expectedauth, String epSession) {
                mQrDoOrCommonAuthCallBack.needBindDevice(expectedauth, epSession);
            }

            @Override
            public void error(String code, String message) {
                mQrDoOrCommonAuthCallBack.error(code, message);
            }
        });
    }


}
