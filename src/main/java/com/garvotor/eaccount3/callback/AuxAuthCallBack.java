/*
 * Auxiliary check outcome: success carries no data, and failures arrive as error with a code.
 */
package com.garvotor.eaccount3.callback;

/**
 * <p>Des：辅助验证回调接口</p>
 */
public interface AuxAuthCallBack {
    void auxAuthSuccess();

    void error(String code, String content);
}
