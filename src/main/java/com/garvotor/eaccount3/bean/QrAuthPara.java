/*
 * QR parameters add no field; the constructor accepts only the nested UserInfoBean, so userInfo
 * here is typed as a user record and never as a string.
 */
package com.garvotor.eaccount3.bean;

/**
 * 扫码认证参数；sessionId 为二维码中的 cont
 */
public class QrAuthPara extends FingerAuthPara {

    public QrAuthPara(UserInfoBean userInfo, String sessionId) {
        super(userInfo, sessionId);
    }

    public static class UserInfoBean extends FingerAuthPara.UserInfoBean {
        public UserInfoBean(String userId, String userName, String mobile) {
            super(userId, userName, mobile);
        }
    }
}
