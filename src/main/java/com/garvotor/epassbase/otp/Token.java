/*
 * Computes the current six-digit one-time code from a Base64 secret and returns it together with
 * the end time of its time slice.
 */
package com.garvotor.epassbase.otp;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * TOTP（RFC 6238）：30 秒一个时间片，6 位数字，HMAC-SHA1，密钥为 Base64 编码
 */
public class Token {
    private static final long STEP_MILLIS = 30000;
    private final String secret;

    public Token(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * 当前时间片的验证码
     */
    public TokenCode generateCodes() {
        // Slice index since the epoch; for example, 95,500 ms gives slice 3, which ends at (3 + 1)
        // × 30,000 = 120,000 ms.
        long step = System.currentTimeMillis() / STEP_MILLIS;
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Base64.decode(secret, Base64.DEFAULT), "HmacSHA1"));
            hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked, so callers need not declare the security exceptions.
            throw new IllegalStateException(e);
        }
        // A SHA-1 HMAC is 20 bytes, and the offset (the low four bits of the last byte) is 0 to
        // 15, so the four bytes read always fit; masking the sign bit keeps the value
        // non-negative.
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
        // The modulo keeps six digits and %06d pads shorter values, so 4321 becomes "004321".
        return new TokenCode(String.format(Locale.US, "%06d", binary % 1000000), (step + 1) * STEP_MILLIS);
    }
}
