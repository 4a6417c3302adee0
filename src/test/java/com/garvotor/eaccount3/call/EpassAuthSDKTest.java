/*
 * Checks SDK setup, the card press animation, and the OTP code against a computation done
 * independently in the test.
 */
package com.garvotor.eaccount3.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.unit.UnitsManager;

public class EpassAuthSDKTest extends SdkTest {

    @Test
    public void initTurnsOffDpAndSpForMillimetres() {
        // After init, AutoSize scales by millimetres only, with dp and sp support turned off.
        sdk.init(activity);
        UnitsManager units = AutoSizeConfig.getInstance().getUnitsManager();
        assertFalse(units.isSupportDP());
        assertFalse(units.isSupportSP());
        assertEquals(Subunits.MM, units.getSupportSubunits());
    }

    @Test
    public void cardShrinksOnPressAndRestoresOnRelease() {
        View card = new View(activity);
        sdk.setCardScaleAnimation(card, true);
        // Idling the main looper for a second lets the scale animation finish before the view is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.9f, card.getScaleX(), 0.001f);
        assertEquals(0.9f, card.getScaleY(), 0.001f);
        sdk.setCardScaleAnimation(card, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, card.getScaleX(), 0.001f);
        assertEquals(1f, card.getScaleY(), 0.001f);
    }

    @Test
    public void otpFollowsRfc6238AfterLogin() throws Exception {
        // With no cached code, the SDK reports six zeros and zero seconds left.
        sdk.mCodes = null;
        assertEquals("000000", sdk.getOTPKey(activity));
        assertEquals(0, sdk.getOTPSwitchRemainingTime());
        login();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(Base64.getDecoder().decode(setting("bambooclound_user_otpkey")), "HmacSHA1"));
        long millis;
        String code;
        do {
            millis = System.currentTimeMillis();
            code = sdk.getOTPKey(activity);
        } while (millis / 30000 != System.currentTimeMillis() / 30000);
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 30000).array());
        // Byte 19 is the last of the 20-byte HMAC-SHA1 output.
        int offset = hash[19] & 0xf;
        int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
        assertEquals(String.format("%06d", binary % 1000000), code);
        // The expected seconds left are 30 minus the second within the slice; at 95,500 ms that is
        // 30 − 5 = 25, and the SDK's rounded-up count agrees within the one-second tolerance.
        assertEquals(30 - millis / 1000 % 30, sdk.getOTPSwitchRemainingTime(), 1);
    }
}
