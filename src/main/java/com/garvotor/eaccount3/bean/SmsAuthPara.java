/*
 * SMS factor parameters; this class is standalone rather than a FingerAuthPara, so it carries no
 * userInfo or sessionId.
 */
package com.garvotor.eaccount3.bean;

/**
 * 短信认证参数
 */
public class SmsAuthPara {
    public String phone;
    public String verCode;
    public String deviceBindType;

    public SmsAuthPara(String phone, String verCode, String deviceBindType) {
        this.phone = phone;
        this.verCode = verCode;
        this.deviceBindType = deviceBindType;
    }

    /**
     * phone and verCode stay null with this constructor.
     */
    public SmsAuthPara(String deviceBindType) {
        this.deviceBindType = deviceBindType;
    }

    /**
     * deviceBindType stays null with this constructor.
     */
    public SmsAuthPara(String phone, String verCode) {
        this.phone = phone;
        this.verCode = verCode;
    }
}
