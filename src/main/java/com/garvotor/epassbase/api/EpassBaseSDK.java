/*
 * Shared entry point for network access and device identity, both backed by the SDK settings file
 * through SPUtils.
 */
package com.garvotor.epassbase.api;

import android.content.Context;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.garvotor.epassbase.sp.SPUtils;

import java.util.UUID;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class EpassBaseSDK {
    private static final EpassBaseSDK INSTANCE = new EpassBaseSDK();

    /**
     * Returns the one shared instance despite the name; nothing is built per call.
     */
    public static EpassBaseSDK Builder() {
        return INSTANCE;
    }

    /**
     * 以存储的服务器地址（bambooclound_server_url）创建接口，每次调用都读取最新设置
     */
    public <T> T getAPi(Context context, Class<T> service) {
        // Builds a new Retrofit client on every call, so a changed server URL setting takes effect
        // on the next call. The stored URL must be a valid base URL, which Retrofit requires to
        // end with a slash. The RxJava2 adapter lets service methods return observables.
        return new Retrofit.Builder()
                .baseUrl((String) SPUtils.get(context, "bambooclound_server_url", ""))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .build()
                .create(service);
    }

    /**
     * 设备ID：首次调用时生成并存储
     */
    public String getDeviceID(Context context) {
        String deviceId = (String) SPUtils.get(context, "bambooclound_device_id", "");
        // An empty stored value means no ID exists yet; the random UUID is saved, so every later
        // call returns the same ID until the settings are cleared.
        if ("".equals(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SPUtils.put(context, "bambooclound_device_id", deviceId);
        }
        return deviceId;
    }
}
