/*
 * Submits an authentication step to the server and turns the reply into callbacks and stored
 * session state. doAuth builds the request body, sends it to the doAuth or commonAuth endpoint,
 * and encrypts the JSON first when the stored setting asks for it. It runs the call on an io
 * thread and delivers results on the main thread. Both observer variants pass success to
 * authSuccessHandler and sort error codes, and along the way they write the session id and JWT
 * that later requests read back from SPUtils. getUserInfoFromJWT decodes the payload of a stored
 * JWT.
 */
package com.garvotor.eaccount3.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.garvotor.eaccount3.bean.CommonAuthBaseData;
import com.garvotor.eaccount3.bean.DoAuthBaseData;
import com.garvotor.eaccount3.bean.DoAuthResponse;
import com.garvotor.eaccount3.bean.JwtDecodeData;
import com.garvotor.eaccount3.callback.DoOrCommonAuthCallBack;
import com.garvotor.eaccount3.http.ApiService;
import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.bean.BaseEncryptObserver;
import com.garvotor.epassbase.bean.BaseObserver;
import com.garvotor.epassbase.bean.EncrypteData;
import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.otp.OtpUtils;
import com.garvotor.epassbase.sp.SPUtils;
import com.bambooclou.util.auth.V2SignUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AuthRequest {
    private AuthRequest() {
    }

    /**
     * Eager singleton with no instance fields, so every caller shares one object without sharing
     * any mutable state.
     */
    public static final AuthRequest authRequest = new AuthRequest();

    public static AuthRequest get() {
        return authRequest;
    }


    /**
     * 提交认证
     *
     * @param isSimpleCheck 是否简单校验，true时提交到commonAuth，否则提交到doauth
     * @param epSession     会话ID
     * @param auth          此次认证的类型
     * @param isBindDevice  是否为绑定设备的认证
     */
    public <T> void doAuth(Context context, T bean, boolean isSimpleCheck, String epSession, String auth, boolean isBindDevice, DoOrCommonAuthCallBack mDoOrCommonAuthCallBack) {

        ApiService apiService = EpassBaseSDK.Builder().getAPi(context, ApiService.class);
        // The encryption flag is read on every call, so a change to the stored setting takes
        // effect with the next request.
        boolean isEncrypt = SPUtils.isEncrytContent(context);
        String appID = (String) SPUtils.get(context, "bambooclound_app_id", "default");
        DoAuthBaseData<T> doAuthBaseData;
        // Device-binding requests use the six-argument constructor, which carries an extra fixed
        // value besides the device id; ordinary requests use the five-argument form.
        if (isBindDevice) {
            doAuthBaseData = new DoAuthBaseData<T>(appID, bean, auth, epSession, "3", EpassBaseSDK.Builder().getDeviceID(context));
        } else {
            doAuthBaseData = new DoAuthBaseData<T>(appID, bean, auth, epSession, EpassBaseSDK.Builder().getDeviceID(context));
        }
        // Both bodies are built every time but only one is sent: the doAuth body when
        // isSimpleCheck is false, and otherwise this lighter body that carries only the bean and
        // the auth type.
        CommonAuthBaseData<T> mCommonAuthBaseData = new CommonAuthBaseData<>(bean, auth);
        // Raw types let one variable hold either endpoint call and either observer class from the
        // branches below.
        Observable request;
        Observer baseObserver;
        if (isEncrypt) {
            String data;
            if (!isSimpleCheck) {
                data = JSON.toJSONString(doAuthBaseData);
            } else {
                data = JSON.toJSONString(mCommonAuthBaseData);
            }

            // 加密请求体
            String authkey = (String) SPUtils.get(context, "bambooclound_key_encrypt", "default");
            // The body is serialized to the same JSON as in plain mode and then encrypted with the
            // stored key, so the server sees one payload shape in both modes, wrapped in
            // EncrypteData.
            EncrypteData encrypteData = new EncrypteData(V2SignUtil.encryt(data, authkey));
            if (!isSimpleCheck) {
                request = apiService.commonRequestByEncrypt(ApiService.doAuth, encrypteData);
            } else {
                request = apiService.commonRequestByEncrypt(ApiService.commonAuth, encrypteData);
            }

            // The encrypted-mode observer routes results exactly like the plain one below, so any
            // change to code handling must be made in both.
            baseObserver = new BaseEncryptObserver(context) {
                @Override
                protected void onSuccess(Object data) {
                    LogUtil.getInstance().i("请求成功：" + data);
                    authSuccessHandler(context, data, isSimpleCheck, mDoOrCommonAuthCallBack);
                }

                @Override
                protected void onCodeError(String code, String message, Object data) {
                    LogUtil.getInstance().d("请求失败：" + code);
                    // For a device that is not yet bound, the reply data is parsed as
                    // DoAuthResponse and needBindDevice receives the expected auth type and
                    // session id. The session is saved only after that callback returns, so a
                    // callback that reads the stored session at once still sees the old value.
                    // Nothing is saved when there is no callback.
                    if ("not.common.device.need.check".equals(code) || "not.common.device.no.check".equals(code)) {
                        if (mDoOrCommonAuthCallBack != null) {
                            DoAuthResponse doAuthResponse = JSON.parseObject(data.toString(), DoAuthResponse.class);
                            mDoOrCommonAuthCallBack.needBindDevice(doAuthResponse.getDevBindExpectAuthType(), doAuthResponse.getEpsessionId());
                            if (!TextUtils.isEmpty(doAuthResponse.getEpsessionId())) {
                                LogUtil.getInstance().d("存储Session");
                                SPUtils.put(context, "bambooclound_request_ep_session", doAuthResponse.getEpsessionId());
                            }
                        }
                    } else if ("dispatchcentre.epsession.not.exist".equals(code) || "dispatchcentre.epsession.state.error".equals(code)) {
                        LogUtil.getInstance().d("服务器发生异常，清除SESSION");
                        SPUtils.put(context, "bambooclound_request_ep_session", "default");
                        if (mDoOrCommonAuthCallBack != null) {
                            mDoOrCommonAuthCallBack.error(code, message);
                        }
                    } else {
                        if (mDoOrCommonAuthCallBack != null) {
                            mDoOrCommonAuthCallBack.error(code, message);
                        }
                    }

                }
            };

        } else {
            if (!isSimpleCheck) {
                request = apiService.commonRequest(ApiService.doAuth, doAuthBaseData);
            } else {
                request = apiService.commonRequest(ApiService.commonAuth, mCommonAuthBaseData);
            }

            // Plain-mode observer; it receives the unencrypted reply and routes it with the same
            // rules as the encrypted observer above.
            baseObserver = new BaseObserver<Object>(context) {
                @Override
                protected void onSuccess(Object data) {
                    LogUtil.getInstance().i("请求成功：" + data);
                    authSuccessHandler(context, data, isSimpleCheck, mDoOrCommonAuthCallBack);
                }

                @Override
                protected void onCodeError(String code, String message, Object data) {
                    LogUtil.getInstance().d("请求失败：" + code);
                    if ("not.common.device.need.check".equals(code) || "not.common.device.no.check".equals(code)) {
                        if (mDoOrCommonAuthCallBack != null) {
                            DoAuthResponse doAuthResponse = JSON.parseObject(data.toString(), DoAuthResponse.class);
                            mDoOrCommonAuthCallBack.needBindDevice(doAuthResponse.getDevBindExpectAuthType(), doAuthResponse.getEpsessionId());
                            if (!TextUtils.isEmpty(doAuthResponse.getEpsessionId())) {
                                LogUtil.getInstance().d("存储Session");
                                SPUtils.put(context, "bambooclound_request_ep_session", doAuthResponse.getEpsessionId());
                            }
                        }
                    } else if ("dispatchcentre.epsession.not.exist".equals(code) || "dispatchcentre.epsession.state.error".equals(code)) {
                        LogUtil.getInstance().d("服务器发生异常，清除SESSION");
                        SPUtils.put(context, "bambooclound_request_ep_session", "default");
                        if (mDoOrCommonAuthCallBack != null) {
                            mDoOrCommonAuthCallBack.error(code, message);
                        }
                    } else {
                        if (mDoOrCommonAuthCallBack != null) {
                            mDoOrCommonAuthCallBack.error(code, message);
                        }
                    }

                }
            };
        }


        // The network call runs on an io thread, and every callback arrives on the main thread, so
        // callers can update the UI directly.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 认证成功处理。
     */
    private void authSuccessHandler(Context context, Object data, boolean isSimpleCheck, DoOrCommonAuthCallBack mDoOrCommonAuthCallBack) {
        // With a null callback nothing happens at all, not even storing the JWT, the session or
        // the OTP key.
        if (mDoOrCommonAuthCallBack != null) {
            // A simple check ignores the reply body and always reports true.
            if (isSimpleCheck) {
                mDoOrCommonAuthCallBack.doCommonAuthSuccess(true);
            } else {
                DoAuthResponse doAuthResponse = JSON.parseObject(data.toString(), DoAuthResponse.class);
                // An empty or missing JWT means more auth steps are pending, so the new session id
                // is kept. A JWT means login is complete: it is stored and the session is reset to
                // the "default" fallback.
                if ("".equals(doAuthResponse.getJwt()) || doAuthResponse.getJwt() == null) {
                    if (!TextUtils.isEmpty(doAuthResponse.getEpsessionId())) {
                        LogUtil.getInstance().d("存储Session");
                        SPUtils.put(context, "bambooclound_request_ep_session", doAuthResponse.getEpsessionId());
                    }
                } else {
                    LogUtil.getInstance().d("存储JWT，清除SESSION");
                    SPUtils.put(context, "bambooclound_jwt", doAuthResponse.getJwt());
                    SPUtils.put(context, "bambooclound_request_ep_session", "default");
                }
                LogUtil.getInstance().w("存储OTPKey!");
                // The OTP key from the reply is applied on every full-check success, whether or
                // not a JWT came back.
                OtpUtils.initOtp(context, doAuthResponse.getOptkey());
                // The auth lists are passed through as the strings the server returned, without
                // parsing.
                mDoOrCommonAuthCallBack.doAuthSuccess(doAuthResponse.getEpsessionId(), doAuthResponse.getAuthList(), doAuthResponse.getAuthedList());

            }
        }
    }


    public JwtDecodeData getUserInfoFromJWT(String jwt) {
        // Only the second dot-separated segment, the payload, is decoded and parsed. A string with
        // no '.' throws ArrayIndexOutOfBoundsException. URL-safe and standard Base64 are both read.
        String[] parts = jwt.split("[.]");
        String jwtData = new String(Base64.decode(parts[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT));
        // QrAuth repeats this decoding inline instead of calling this method, so any change to the
        // parsing should be mirrored there.
        return JSON.parseObject(jwtData, JwtDecodeData.class);
    }


}
