/*
 * Generic commonAuth request body that pairs a factor's parameter object with the auth string; T
 * is that factor's parameter class.
 */
package com.garvotor.eaccount3.bean;

/**
 * commonAuth 的请求体：只校验因子本身
 */
public class CommonAuthBaseData<T> {
    public T authData;
    public String auth;

    public CommonAuthBaseData(T authData, String auth) {
        this.authData = authData;
        this.auth = auth;
    }
}
