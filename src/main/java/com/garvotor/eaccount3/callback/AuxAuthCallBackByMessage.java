/*
 * Message form of the auxiliary callback; on success it also reports the session and the auth type
 * used.
 */
package com.garvotor.eaccount3.callback;

/**
 * <p>Des：辅助验证回调接口，通过Message回调返回</p>
 */
public interface AuxAuthCallBackByMessage {
    /**
     * @param epSession 会话
     * @param auth      此次认证的类型
     */
    void auxAuthSuccess(String epSession, String auth);

    void error(String code, String content);
}
