package com.garvotor.eaccount3.callback;

/**
 *<p>Des： 特殊验证回调接口，通过Message回调返回 </p>
 */
public interface SingalAuthCallBackByMessage {

    /**
     * 特殊验证，默认不跳转页面，请在回调中处理
     *
     * @param isSuccess  验证成功或失败或取消
     * @param content    回调信息
     * @param resultCode 返回代码，-1失败，0取消，1成功
     */
    void signalAuthSuccess(boolean isSuccess, String content, String resultCode);

    /**
     * 处理错误信息
     *
     * @param code
     * @param content
     */
    void error(String code, String content);


}
