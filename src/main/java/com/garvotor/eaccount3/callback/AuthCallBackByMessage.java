package com.garvotor.eaccount3.callback;

/**
 * <p>Des：验证回调接口，通过Message回调返回 </p>
 */
public interface AuthCallBackByMessage {
    /**
     * doAuthSuccess
     * @param authList
     * @param authedList
     * @param epSession
     * @param auth
     */
    void doAuthSuccess(String authList, String authedList, String epSession,String auth);

    /**
     * doAuthError
     * @param code
     * @param content
     */
    void error(String code, String content);

    /**
     * 需要绑定设备
     *
     * @param expectedAuth
     * @param epSession
     * @param auth
     */
    void needBindDevice(String expectedAuth, String epSession, String auth);


}
