/*
 * Entry points for SMS authentication. Three methods wrap the phone number, verification code or
 * bind type in SmsAuthPara and submit an "sms" auth through AuthRequest.doAuth. Two of them mark
 * the request as device binding, which adds the device id to the body. sendSms calls the send-SMS
 * endpoint directly through ApiService, encrypted or plain according to the stored setting, and
 * reports either a success flag or the server's error code.
 */
package com.garvotor.eaccount3.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.garvotor.eaccount3.bean.SendSmsData;
import com.garvotor.eaccount3.bean.SmsAuthPara;
import com.garvotor.eaccount3.callback.DoOrCommonAuthCallBack;
import com.garvotor.eaccount3.callback.SendSmsCallBack;
import com.garvotor.eaccount3.http.ApiService;
import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.bean.BaseEncryptObserver;
import com.garvotor.epassbase.bean.BaseObserver;
import com.garvotor.epassbase.bean.EncrypteData;
import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;
import com.bambooclou.util.auth.V2SignUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SmsAuth {


    private SmsAuth() {
    }

    public static final SmsAuth authRequest = new SmsAuth();

    public static SmsAuth get() {
        return authRequest;
    }


    /**
     * 输入手机号和短信验证码进行绑定设备的认证
     */

    public void pwdIntoAuthForBind(Context mContext, String phone, String verCode, boolean isSimpleCheck, String epSession,
                                   String deviceBindType, DoOrCommonAuthCallBack mDoOrCommonAuthCallBack) {
        // A null bind type becomes an empty string, so the request body never holds null for it.
        if (deviceBindType == null) {
            deviceBindType = "";
        }
        SmsAuthPara para = new SmsAuthPara(phone, verCode, deviceBindType);
        // Passing true for device binding makes AuthRequest build the body that carries the device
        // id.
        AuthRequest.get().doAuth(mContext, para, isSimpleCheck, epSession, "sms", true, mDoOrCommonAuthCallBack);

    }

    /*
    返回需要绑定的短信验证码认证
     */
    public void smsIntoAuthForsBind(Context mContext, String epSession, String deviceBindType,
                                    DoOrCommonAuthCallBack mDoOrCommonAuthCallBack) {
        if (deviceBindType == null) {
            deviceBindType = "";
        }
        // Only the bind type is sent, with no phone number or code. The check is always full, so
        // the result arrives through doAuthSuccess, needBindDevice or error.
        SmsAuthPara para = new SmsAuthPara(deviceBindType);
        AuthRequest.get().doAuth(mContext, para, false, epSession, "sms", true, mDoOrCommonAuthCallBack);
    }


    public void smsAuth(Context mContext, String phone, String verCode, boolean isSimpleCheck, String epSession,
                        DoOrCommonAuthCallBack mDoOrCommonAuthCallBack) {

        SmsAuthPara para = new SmsAuthPara(phone, verCode);
        // Without device binding; when isSimpleCheck is true, success is reported only as
        // doCommonAuthSuccess(true).
        AuthRequest.get().doAuth(mContext, para, isSimpleCheck, epSession, "sms", false, mDoOrCommonAuthCallBack);

    }


    public void sendSms(Context mContext, String epsessionId, String mobile, SendSmsCallBack callBack) {
        // Read on every call, as in AuthRequest, so both branches below stay reachable at runtime.
        boolean isEncrypt = SPUtils.isEncrytContent(mContext);
        SendSmsData para = new SendSmsData(epsessionId, mobile);
        ApiService apiService = EpassBaseSDK.Builder().getAPi(mContext, ApiService.class);
        Observable request;
        Observer baseObserver;
        if (isEncrypt) {
            String data = JSON.toJSONString(para);
            // 加密请求体
            String authkey = (String) SPUtils.get(mContext, "bambooclound_key_encrypt", "default");
            // The same encryption as AuthRequest: serialize to JSON, encrypt with the stored key,
            // and wrap the result in EncrypteData.
            EncrypteData encrypteData = new EncrypteData(V2SignUtil.encryt(data, authkey));
            request = apiService.commonRequestByEncrypt(ApiService.sendSms, encrypteData);

            // Success is reported as true whatever the reply contains; the reply is only logged.
            baseObserver = new BaseEncryptObserver(mContext) {
                @Override
                protected void onSuccess(Object data) {

                    LogUtil.getInstance().i("请求成功：" + data);
                    if (callBack != null) {
                        callBack.getSmsSuccess(true);
                    }

                }

                // Every error code goes straight to the callback; unlike the auth requests, no
                // stored session is changed here.
                @Override
                protected void onCodeError(String code, String message, Object data) {
                    LogUtil.getInstance().d("请求失败：" + code);
                    if (callBack != null) {
                        callBack.error(code, message);
                    }
                }


            };

        } else {
            request = apiService.commonRequest(ApiService.sendSms, para);
            // The plain-mode observer has the same success and error behaviour as the encrypted
            // one above.
            baseObserver = new BaseObserver<Object>(mContext) {
                @Override
                protected void onSuccess(Object data) {

                    LogUtil.getInstance().i("请求成功：" + data);
                    if (callBack != null) {
                        callBack.getSmsSuccess(true);
                    }

                }

                @Override
                protected void onCodeError(String code, String message, Object data) {
                    LogUtil.getInstance().d("请求失败：" + code);
                    if (callBack != null) {
                        callBack.error(code, message);
                    }
                }


            };
        }
        // The request runs on an io thread and the callbacks on the main thread.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }


}
