/*
 * Thin wrapper over android.util.Log that puts every message under one fixed tag, so all SDK
 * output can be filtered together.
 */
package com.garvotor.epassbase.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "EpassAuthSDK";
    private static final LogUtil INSTANCE = new LogUtil();

    public static LogUtil getInstance() {
        return INSTANCE;
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void w(String msg) {
        Log.w(TAG, msg);
    }
}
