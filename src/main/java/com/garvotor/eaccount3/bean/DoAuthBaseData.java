/*
 * Generic doauth request body: the parameter object of type T travels as authData, next to the
 * app, session and device identifiers.
 */
package com.garvotor.eaccount3.bean;

/**
 * doauth 的请求体；bindType 为 "3" 时是绑定设备的认证
 */
public class DoAuthBaseData<T> {
    public String appId;
    public T authData;
    public String auth;
    public String epsessionId;
    public String bindType;
    public String deviceId;

    /**
     * Delegates the shared fields to the five-argument constructor, then sets bindType.
     */
    public DoAuthBaseData(String appId, T authData, String auth, String epsessionId, String bindType, String deviceId) {
        this(appId, authData, auth, epsessionId, deviceId);
        this.bindType = bindType;
    }

    /**
     * bindType stays null with this constructor.
     */
    public DoAuthBaseData(String appId, T authData, String auth, String epsessionId, String deviceId) {
        this.appId = appId;
        this.authData = authData;
        this.auth = auth;
        this.epsessionId = epsessionId;
        this.deviceId = deviceId;
    }
}
