/*
 * Decrypts responses whose body is an EncrypteData and hands the plain result to an inner
 * BaseObserver, so success and failure follow the same rules as unencrypted calls. The key is read
 * from the settings on every response, so a newly stored key applies to the next response. A
 * decrypt or parse failure takes the inner observer's network-error path.
 */
package com.garvotor.epassbase.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bambooclou.util.auth.V2SignUtil;
import com.garvotor.epassbase.sp.SPUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 加密应答：用存储的密钥解出 BaseResponse 后按 BaseObserver 的规则分发
 */
public abstract class BaseEncryptObserver implements Observer<EncrypteData> {
    /**
     * Inner observer whose two callbacks forward straight to this object's abstract methods.
     */
    private final BaseObserver<Object> plain;
    private final Context context;

    public BaseEncryptObserver(Context context) {
        this.context = context;
        plain = new BaseObserver<Object>(context) {
            @Override
            protected void onSuccess(Object data) {
                BaseEncryptObserver.this.onSuccess(data);
            }

            @Override
            protected void onCodeError(String code, String message, Object data) {
                BaseEncryptObserver.this.onCodeError(code, message, data);
            }
        };
    }

    protected abstract void onSuccess(Object data);

    protected abstract void onCodeError(String code, String message, Object data);

    @Override
    public void onNext(EncrypteData encrypteData) {
        BaseResponse<Object> response;
        try {
            // When no key is stored, a fixed fallback string is used instead.
            String key = (String) SPUtils.get(context, "bambooclound_key_encrypt", "default");
            response = JSON.parseObject(V2SignUtil.decrypt(encrypteData.data, key), new TypeReference<BaseResponse<Object>>() {
            });
        } catch (RuntimeException e) {
            plain.onError(e);
            return;
        }
        plain.onNext(response);
    }

    @Override
    public void onError(Throwable e) {
        plain.onError(e);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
