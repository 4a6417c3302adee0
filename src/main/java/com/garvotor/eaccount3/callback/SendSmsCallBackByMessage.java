package com.garvotor.eaccount3.callback;

/**
 * <p>Des：获取短信验证码的回调接口，请在回调中处理验证码文本框的倒计时60到0秒操作 ，通过Message回调返回</p>
 */

public interface SendSmsCallBackByMessage {
    /**
     * 获取短信结果处理
     *
     * @param isWait  true，接口调用正常，false，接口调用不正常，请关闭dialog后必须打开输入框
     * @param mobile  发送短信的手机号码，请显示到提示中
     * @param tip     获取短信结果提示，一般是手机号码+提示
     */
    void getSmsSuccess(boolean isWait, String mobile, String tip);



    /**
     * 处理错误信息
     *
     * @param code
     * @param content
     */
    void error(String code, String content);


}
