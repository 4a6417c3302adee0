/*
 * Result of asking for an SMS code: whether to wait for it, or an error.
 */
package com.garvotor.eaccount3.callback;

/**
 * <p>Des：获取短信验证码的回调接口</p>
 */
public interface SendSmsCallBack {
    /**
     * @param isWait true，短信已发送，请等待验证码
     */
    void getSmsSuccess(boolean isWait);

    void error(String code, String content);
}
