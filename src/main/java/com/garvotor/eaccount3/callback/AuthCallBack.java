/*
 * Receives the outcome of a linked factor check: progress toward login, a request to bind the
 * device, or an error with code and content.
 */
package com.garvotor.eaccount3.callback;

/**
 * <p>Des：关联验证回调接口</p>
 */
public interface AuthCallBack {
    /**
     * @param authList   登录需要的认证类型
     * @param authedList 已通过的认证类型
     */
    void doAuthSuccess(String authList, String authedList);

    /**
     * 需要绑定设备
     *
     * @param expectedAuth 绑定需要的认证类型
     */
    void needBindDevice(String expectedAuth);

    void error(String code, String content);
}
