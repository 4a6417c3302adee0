/*
 * Single-check outcome: pass or fail as a boolean, otherwise an error code and content.
 */
package com.garvotor.eaccount3.callback;

/**
 * <p>Des：单独验证回调接口</p>
 */
public interface SingalAuthCallBack {
    /**
     * @param isSuccess 验证成功，失败或取消为 false
     */
    void signalAuthSuccess(boolean isSuccess);

    void error(String code, String content);
}
