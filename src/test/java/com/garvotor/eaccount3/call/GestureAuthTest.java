/*
 * Runs gesture authentication through the SDK's single, aux and link flows by entering patterns
 * into the grid dialog the SDK shows. draw() turns each pattern digit into a click on a grid cell
 * and then confirms. The tests expect PATTERN to pass for the user, a shortened pattern to be
 * refused by the server, and the dialog's cancel button to end in error -1.
 */
package com.garvotor.eaccount3.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridLayout;

import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GestureAuthTest extends SdkTest {
    /**
     * The digits 1 to 9 name grid cells in child order, so "12369" clicks children 0, 1, 2, 5 and
     * 8.
     */
    static final String PATTERN = "12369";

    /**
     * 依次点击 pattern 中的数字后点确定
     */
    void draw(String pattern) throws InterruptedException {
        AlertDialog dialog = dialog();
        GridLayout grid = (GridLayout) shadowOf(dialog).getView();
        for (char digit : pattern.toCharArray()) {
            // Subtracting '1' maps '1' to child 0 and '9' to child 8.
            grid.getChildAt(digit - '1').performClick();
        }
        // The reset comes before the confirm. getLatestAlertDialog then stays null until a new
        // dialog appears, so the next dialog() cannot return this one again.
        ShadowAlertDialog.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void singleAndAuxGesture() throws Exception {
        login();
        sdk.signalGestureAuth(activity, "app_pwd_gesture", (SingalAuthCallBack) rec);
        draw(PATTERN);
        // Single and aux checks need the JWT that login() stores; the link test below needs only
        // bind().
        assertEquals("signalAuthSuccess true", next());
        sdk.signalGestureAuth(activity, "app_pwd_gesture", (SingalAuthCallBackByMessage) rec);
        draw(PATTERN);
        // The ByMessage form adds resultCode 'gesture' and content '1'.
        assertEquals("signalAuthSuccess true gesture 1", next());
        sdk.auxGestureAuth(activity, "app_pwd_gesture", (AuxAuthCallBack) rec);
        draw(PATTERN);
        assertEquals("auxAuthSuccess", next());
        sdk.auxGestureAuth(activity, "app_pwd_gesture", (AuxAuthCallBackByMessage) rec);
        draw(PATTERN);
        // The session is expected as 'app_pwd_gesture:' plus word characters, the form
        // AuthServer.newSession creates for that app id.
        assertTrue(next().matches("auxAuthSuccess app_pwd_gesture:\\w+ gesture"));
    }

    @Test
    public void linkGestureCompletesLogin() throws Exception {
        bind();
        // The password step on app_pwd_gesture leaves a server session with pwd passed, and its
        // event is skipped. The gesture step then completes 'pwd,gesture'.
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_gesture", (AuthCallBack) rec);
        next();
        sdk.linkGestureAuth(activity, "app_pwd_gesture", (AuthCallBack) rec);
        draw(PATTERN);
        assertEquals("doAuthSuccess pwd,gesture pwd,gesture", next());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_gesture", (AuthCallBack) rec);
        next();
        sdk.linkGestureAuth(activity, "app_pwd_gesture", (AuthCallBackByMessage) rec);
        draw(PATTERN);
        // The epSession is null because the login completed, and auth is 'gesture'.
        assertEquals("doAuthSuccess pwd,gesture pwd,gesture null gesture", next());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_gesture", (AuthCallBack) rec);
        next();
        sdk.linkGestureAuth(activity, "app_pwd_gesture", (AuthCallByBindBack) rec);
        draw(PATTERN);
        assertEquals("doAuthSuccess pwd,gesture pwd,gesture", next());
    }

    @Test
    public void gestureErrors() throws Exception {
        bind();
        sdk.auxGestureAuth(activity, "app_pwd_gesture", (AuxAuthCallBack) rec);
        // After bind but before any login no JWT is stored, so aux is refused before a dialog
        // opens.
        assertTrue(next().startsWith("error NoJwt "));
        // No password step has run, so there is no session. The dialog still opens, and NoSession
        // is expected only after the pattern is confirmed.
        sdk.linkGestureAuth(activity, "app_pwd_gesture", (AuthCallBack) rec);
        draw(PATTERN);
        assertEquals("error NoSession 无Session参数，发生异常", next());
        sdk.linkPasswordAuth(activity, PWD, "app_pwd_gesture", (AuthCallBack) rec);
        next();
        sdk.linkGestureAuth(activity, "app_pwd_gesture", (AuthCallBack) rec);
        // "1236" differs from the stored gesture, so AuthServer.check refuses it with a code built
        // from the factor name, 'auth.' + 'gesture' + '.error'.
        draw("1236");
        assertEquals("error auth.gesture.error 认证未通过：gesture", next());
        sdk.linkGestureAuth(activity, "app_pwd_gesture", (AuthCallBack) rec);
        // answer(null) works on the grid dialog because it casts the view to TextView only when
        // text is given, and it presses the negative button.
        answer(null);
        assertEquals("error -1 已取消验证", next());
    }
}
