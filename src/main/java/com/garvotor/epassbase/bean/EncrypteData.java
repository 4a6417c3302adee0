package com.garvotor.epassbase.bean;

/**
 * 加密的请求体或应答，data 为密文
 */
public class EncrypteData {
    public String data;

    /**
     * The no-argument constructor lets a JSON converter build the object from a response.
     */
    public EncrypteData() {
    }

    public EncrypteData(String data) {
        this.data = data;
    }
}
