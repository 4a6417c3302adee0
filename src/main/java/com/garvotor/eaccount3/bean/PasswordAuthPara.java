/*
 * Password factor parameters: the base user and session fields plus the pwd string.
 */
package com.garvotor.eaccount3.bean;

/**
 * 密码认证参数
 */
public class PasswordAuthPara extends FingerAuthPara {
    public String pwd;

    public PasswordAuthPara(Object userInfo, String sessionId, String pwd) {
        super(userInfo, sessionId);
        this.pwd = pwd;
    }
}
