/*
 * Reads and writes SDK settings in one private SharedPreferences file; in get, the default value
 * decides which typed getter runs.
 */
package com.garvotor.epassbase.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的全部设置存于同一个 SharedPreferences 文件
 */
public class SPUtils {
    private static final String FILE_NAME = "bambooclound_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按默认值的类型读取：Boolean 或 String
     */
    public static Object get(Context context, String key, Object defaultObject) {
        if (defaultObject instanceof Boolean) {
            return sp(context).getBoolean(key, (Boolean) defaultObject);
        }
        return sp(context).getString(key, (String) defaultObject);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Everything except a Boolean is stored as text, so 5 becomes "5" and must be read back
        // with a String default. apply writes in the background, but later reads in this process
        // already see the new value.
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * 请求体是否加密
     */
    public static boolean isEncrytContent(Context context) {
        // An unset flag reads as false.
        return (Boolean) get(context, "bambooclound_encrypt", false);
    }
}
