/*
 * Password factor: the caller supplies the password, so collect is never used. Each flow stores
 * the app code and then calls sendLink or sendSingle directly, submitting a PasswordAuthPara of
 * type "pwd".
 */
package auth;

import android.content.Context;

import com.garvotor.eaccount3.bean.FingerAuthPara;
import com.garvotor.eaccount3.bean.PasswordAuthPara;
import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;

/**
 * 密码认证：密码由调用方给出；pwdGlobalId 为应用代码
 */
public class PasswordAuth extends FactorAuth {
    private static final PasswordAuth INSTANCE = new PasswordAuth();

    public static PasswordAuth getInstance() {
        return INSTANCE;
    }

    private PasswordAuth() {
        // No capture action; the value always comes from the caller.
        super("pwd", null);
    }

    @Override
    FingerAuthPara para(Object userInfo, String sessionId, String value) {
        return new PasswordAuthPara(userInfo, sessionId, value);
    }

    /**
     * 关联验证，登录的首个因子，不需要会话
     */
    public void startLinkPasswordAuth(Context context, String pwd, String pwdGlobalId, AuthCallBack callBack) {
        AuthManager.settings(context, pwdGlobalId, null);
        // first is true, so no stored session is needed; a null pwd is reported as a cancel error.
        sendLink(context, pwd, true, AuthManager.wrap(callBack));
    }

    public void startLinkPasswordAuth(Context context, String pwd, String pwdGlobalId, AuthCallBackByMessage callBack) {
        AuthManager.settings(context, pwdGlobalId, null);
        sendLink(context, pwd, true, AuthManager.wrap(callBack, "pwd"));
    }

    public void startLinkPasswordAuth(Context context, String pwd, String pwdGlobalId, AuthCallByBindBack callBack) {
        AuthManager.settings(context, pwdGlobalId, null);
        sendLink(context, pwd, true, AuthManager.wrap(callBack));
    }

    public void startSinglePasswordAuth(Context context, String pwd, String gid, SingalAuthCallBack callBack) {
        AuthManager.settings(context, gid, null);
        // Needs a stored JWT; a null pwd gives a false result rather than an error.
        sendSingle(context, pwd, AuthManager.wrap(callBack));
    }
}
