/*
 * Gesture factor parameters: the base user and session fields plus the gesture string set by the
 * constructor.
 */
package com.garvotor.eaccount3.bean;

/**
 * 手势认证参数，gesture 为依次点击的数字
 */
public class GestureAuthPara extends FingerAuthPara {
    public String gesture;

    public GestureAuthPara(Object userInfo, String sessionId, String gesture) {
        super(userInfo, sessionId);
        this.gesture = gesture;
    }
}
