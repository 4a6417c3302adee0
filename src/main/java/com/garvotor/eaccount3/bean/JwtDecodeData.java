/*
 * Maps just the userid claim of the payload, readable as a field or through its getter.
 */
package com.garvotor.eaccount3.bean;

/**
 * JWT 的 payload
 */
public class JwtDecodeData {
    public String userid;

    public String getUserid() {
        return userid;
    }
}
