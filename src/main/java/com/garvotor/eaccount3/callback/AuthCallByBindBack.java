/*
 * Same outcomes as AuthCallBack, except that needBindDevice also hands over the session string
 * needed to continue.
 */
package com.garvotor.eaccount3.callback;

/**
 * <p>Des：关联验证回调接口，需要绑定设备时带回会话</p>
 */
public interface AuthCallByBindBack {
    void doAuthSuccess(String authList, String authedList);

    void needBindDevice(String expectedAuth, String epSession);

    void error(String code, String content);
}
