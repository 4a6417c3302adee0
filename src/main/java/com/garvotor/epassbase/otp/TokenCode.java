/*
 * Immutable pair returned by Token.generateCodes: the code and the millisecond at which its slice
 * ends.
 */
package com.garvotor.epassbase.otp;

/**
 * 一个时间片的验证码及该时间片的结束时刻
 */
public class TokenCode {
    private final String code;
    private final long untilMillis;

    public TokenCode(String code, long untilMillis) {
        this.code = code;
        this.untilMillis = untilMillis;
    }

    public String getCurrentCode() {
        return code;
    }

    /**
     * 时间片剩余的秒数，过期后为 0
     */
    public long getCurrentSecond() {
        // Rounds up to whole seconds: 500 ms left gives 1, exactly 0 ms gives 0, and a past end
        // gives 0 rather than a negative count.
        return Math.max(0, (untilMillis - System.currentTimeMillis() + 999) / 1000);
    }
}
