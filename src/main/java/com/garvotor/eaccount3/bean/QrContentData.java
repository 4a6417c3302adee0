/*
 * Parsed form of a scanned QR payload; only cont is mapped, readable as a field or through its
 * getter.
 */
package com.garvotor.eaccount3.bean;

/**
 * 二维码内容：{"cont": ...}
 */
public class QrContentData {
    public String cont;

    public String getCont() {
        return cont;
    }
}
