/*
 * Keeps OTP secrets in a list that is loaded once at construction, and rewrites the whole list to
 * the settings on every save. Build a new instance to see entries saved through another one.
 */
package com.garvotor.epassbase.otp;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.garvotor.epassbase.sp.SPUtils;

import java.util.List;

/**
 * OTP 的 Token 列表，以密钥的 JSON 数组存于 SDK 的设置中
 */
public class TokenPersistence {
    private static final String KEY = "bambooclound_otp_tokens";
    private final Context context;
    private final List<String> secrets;

    public TokenPersistence(Context context) {
        this.context = context;
        // A missing setting reads as an empty array.
        secrets = JSON.parseArray((String) SPUtils.get(context, KEY, "[]"), String.class);
    }

    public int length() {
        return secrets.size();
    }

    public Token get(int position) {
        return new Token(secrets.get(position));
    }

    /**
     * 存到首位，取代同一密钥的旧记录
     */
    public void save(Token token) {
        // Removing first moves a repeated secret to the front instead of listing it twice; for
        // example, [a, b] after saving b gives [b, a], and saving c then gives [c, b, a].
        secrets.remove(token.getSecret());
        secrets.add(0, token.getSecret());
        SPUtils.put(context, KEY, JSON.toJSONString(secrets));
    }
}
