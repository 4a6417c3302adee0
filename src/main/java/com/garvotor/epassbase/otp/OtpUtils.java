/*
 * Stores the OTP secret from a login reply and registers it as the newest OTP token.
 */
package com.garvotor.epassbase.otp;

import android.content.Context;
import android.text.TextUtils;

import com.garvotor.epassbase.sp.SPUtils;

public class OtpUtils {

    /**
     * 登录得到的 OTP 密钥：空密钥不做任何改变，否则存储密钥并把它的 Token 存到首位
     */
    public static void initOtp(Context context, String optkey) {
        // An empty or null key returns before anything is written, so the previous secret and
        // token list stay as they were.
        if (TextUtils.isEmpty(optkey)) {
            return;
        }
        SPUtils.put(context, "bambooclound_user_otpkey", optkey);
        new TokenPersistence(context).save(new Token(optkey));
    }
}
