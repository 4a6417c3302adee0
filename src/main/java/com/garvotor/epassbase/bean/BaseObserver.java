/*
 * Maps a plain BaseResponse to two callbacks; onSubscribe and onComplete do nothing, so the
 * subscription is not kept for disposal here.
 */
package com.garvotor.epassbase.bean;

import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 明文应答：code 为 "0" 时 onSuccess，否则 onCodeError；网络失败为 onCodeError("-1", ...)
 */
public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    /**
     * The context is accepted but not used.
     */
    public BaseObserver(Context context) {
    }

    protected abstract void onSuccess(T data);

    protected abstract void onCodeError(String code, String message, Object data);

    @Override
    public void onNext(BaseResponse<T> response) {
        // The constant is compared first, so a null code takes the error branch instead of
        // throwing; for example, code "1001" with message "x" gives onCodeError("1001", "x",
        // data).
        if ("0".equals(response.code)) {
            onSuccess(response.data);
        } else {
            onCodeError(response.code, response.message, response.data);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Transport failures carry no data, and the message is whatever the throwable reports,
        // which can be null.
        onCodeError("-1", e.getMessage(), null);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
