/*
 * Voice factor parameters: the base user and session fields plus the voice string that
 * VoiceAuth.para fills.
 */
package com.garvotor.eaccount3.bean;

/**
 * 声纹认证参数，voice 为录音的 Base64
 */
public class VoiceAuthPara extends FingerAuthPara {
    public String voice;

    public VoiceAuthPara(Object userInfo, String sessionId, String voice) {
        super(userInfo, sessionId);
        this.voice = voice;
    }
}
