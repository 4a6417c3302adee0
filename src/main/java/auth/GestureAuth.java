/*
 * Gesture factor: collect builds its own 3×3 keypad in a dialog instead of launching
 * CaptureActivity. The digits tapped, in order, become the value, submitted as a GestureAuthPara
 * of type "gesture". The public methods choose FactorAuth's link, single or aux flow, and link is
 * never treated as the first factor of a login.
 */
package auth;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import com.garvotor.eaccount3.bean.FingerAuthPara;
import com.garvotor.eaccount3.bean.GestureAuthPara;
import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;
import com.garvotor.epassbase.R;

/**
 * 手势认证：对话框中 3×3 的按钮 1…9，依次点击的数字即手势；globalId 为应用代码
 */
public class GestureAuth extends FactorAuth {
    private static final GestureAuth INSTANCE = new GestureAuth();

    public static GestureAuth getInstance() {
        return INSTANCE;
    }

    private GestureAuth() {
        // No capture action is needed, because collect is overridden.
        super("gesture", null);
    }

    @Override
    FingerAuthPara para(Object userInfo, String sessionId, String value) {
        return new GestureAuthPara(userInfo, sessionId, value);
    }

    /**
     * 点过的按钮不可再点；手势记在网格的 tag 中
     */
    @Override
    void collect(Context context, Collected done) {
        // Shared by the click listeners and by the grid's tag, so ask reads every tap at the
        // moment OK is pressed.
        final StringBuilder pattern = new StringBuilder();
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        grid.setTag(pattern);
        // Buttons fill the grid left to right, three per row, giving 1 2 3 on top and 7 8 9 at the
        // bottom.
        for (int i = 1; i <= 9; i++) {
            final Button button = new Button(context);
            button.setText(String.valueOf(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pattern.append(button.getText());
                    // Disabling a button stops its digit repeating, so a pattern has at most nine
                    // distinct digits; taps on 1, 5 and 9 give "159".
                    button.setEnabled(false);
                }
            });
            grid.addView(button);
        }
        // With no taps the tag reads "", so OK gives null and the flow handles it as a cancel.
        ask(context, R.string.gesture_title, grid, done);
    }

    public void startSignalAuth(Context context, String globalId, SingalAuthCallBack callBack) {
        single(context, globalId, null, AuthManager.wrap(callBack));
    }

    public void startSignalAuthByMessage(Context context, String globalId, SingalAuthCallBackByMessage callBack) {
        // "gesture" is echoed back as the auth type in the message callbacks.
        single(context, globalId, null, AuthManager.wrap(context, callBack, "gesture"));
    }

    public void startLinkAuth(Context context, String globalId, AuthCallBack callBack) {
        // first is false, so a stored session is required; NoSession is reported only after the
        // gesture has been entered.
        link(context, globalId, null, false, AuthManager.wrap(callBack));
    }

    public void startLinkAuthByMessage(Context context, String globalId, AuthCallBackByMessage callBack) {
        link(context, globalId, null, false, AuthManager.wrap(callBack, "gesture"));
    }

    public void startLinkAuthByBind(Context context, String globalId, AuthCallByBindBack callBack) {
        link(context, globalId, null, false, AuthManager.wrap(callBack));
    }

    public void startAuxAuth(Context context, String globalId, AuxAuthCallBack callBack) {
        // The JWT is checked before the keypad is shown.
        aux(context, globalId, null, AuthManager.wrap(callBack));
    }

    public void startAuxAuthByMessage(Context context, String globalId, AuxAuthCallBackByMessage callBack) {
        aux(context, globalId, null, AuthManager.wrap(callBack, "gesture"));
    }
}
