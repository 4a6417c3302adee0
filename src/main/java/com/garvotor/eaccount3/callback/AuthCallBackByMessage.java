package com.garvotor.eaccount3.callback;

/**
 * <p>Des：验证回调接口，通过Message回调返回 </p>
 */
public interface AuthCallBackByMessage {
    /**
     * doAuthSuccess
     * @param disPlay
     * @param tip
     * @param ebsPlay
     * @param isRight true 右边，false 左边
     */
    void doAuthSuccess(String disPlay, String tip, String ebsPlay,String isRight);

    /**
     * doAuthError
     * @param code
     * @param content
     */
    void error(String code, String content);

    /**
     * 需要绑定设备
     *
     * @param gUserName
     * @param gUserCad
     * @param iPAddress
     */
    void needBindDevice(String gUserName, String gUserCad, String iPAddress);


}
