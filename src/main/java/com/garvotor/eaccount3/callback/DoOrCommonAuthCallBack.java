/*
 * One listener type serves both request kinds: per the method docs, doAuthSuccess and
 * needBindDevice answer doauth, doCommonAuthSuccess answers commonAuth, and error can come from
 * either.
 */
package com.garvotor.eaccount3.callback;

/**
 * <p>Des：AuthRequest 的应答回调，doauth 与 commonAuth 共用</p>
 */
public interface DoOrCommonAuthCallBack {
    /**
     * doauth 成功；登录未完成时 epSession 为后续认证要用的会话
     */
    void doAuthSuccess(String epSession, String authList, String authedList);

    /**
     * commonAuth 成功
     */
    void doCommonAuthSuccess(boolean isSuccess);

    /**
     * 非常用设备，需要按 expectedauth 验证后绑定
     */
    void needBindDevice(String expectedauth, String epSession);

    void error(String code, String message);
}
