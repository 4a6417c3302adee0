/*
 * Base parameter object for the fingerprint factor, and for the face, gesture, password, voice and
 * QR parameters, which extend it with one field each or none.
 */
package com.garvotor.eaccount3.bean;

/**
 * 指纹认证参数；userInfo 为 UserInfoBean，或在按 Session 认证时为 ""
 */
public class FingerAuthPara {
    public Object userInfo;
    public String sessionId;

    public FingerAuthPara(Object userInfo, String sessionId) {
        this.userInfo = userInfo;
        this.sessionId = sessionId;
    }

    /**
     * Nested user record; QrAuthPara subclasses it to narrow its own constructor.
     */
    public static class UserInfoBean {
        public String userId;
        public String userName;
        public String mobile;

        public UserInfoBean(String userId, String userName, String mobile) {
            this.userId = userId;
            this.userName = userName;
            this.mobile = mobile;
        }
    }
}
