/*
 * Holds the doauth reply as public string fields, each also returned unchanged by a getter;
 * nothing is checked or converted here, so a field absent from the reply stays null.
 */
package com.garvotor.eaccount3.bean;

/**
 * doauth 的应答数据；jwt 非空表示登录完成
 */
public class DoAuthResponse {
    public String jwt;
    public String epsessionId;
    public String optkey;
    public String authList;
    public String authedList;
    public String devBindExpectAuthType;

    public String getJwt() {
        return jwt;
    }

    public String getEpsessionId() {
        return epsessionId;
    }

    public String getOptkey() {
        return optkey;
    }

    public String getAuthList() {
        return authList;
    }

    public String getAuthedList() {
        return authedList;
    }

    public String getDevBindExpectAuthType() {
        return devBindExpectAuthType;
    }
}
