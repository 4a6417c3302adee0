/*
 * Face factor parameters: the base user and session fields plus the face string set by the
 * constructor.
 */
package com.garvotor.eaccount3.bean;

/**
 * 人脸认证参数，face 为照片 JPEG 的 Base64
 */
public class FaceAuthPara extends FingerAuthPara {
    public String face;

    public FaceAuthPara(Object userInfo, String sessionId, String face) {
        super(userInfo, sessionId);
        this.face = face;
    }
}
