/*
 * Body of the SMS request: the session it belongs to and the mobile number to send to.
 */
package com.garvotor.eaccount3.bean;

/**
 * 发送短信的请求
 */
public class SendSmsData {
    public String epsessionId;
    public String mobile;

    public SendSmsData(String epsessionId, String mobile) {
        this.epsessionId = epsessionId;
        this.mobile = mobile;
    }
}
