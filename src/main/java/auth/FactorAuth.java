/*
 * Shared capture-and-submit flows for the face, gesture and password factors. A subclass supplies
 * the type string, the capture action and para, which builds the request body. link, single and
 * aux store the app code, call collect to get the factor value, then call AuthRequest.doAuth with
 * that mode's flag, session and user. The stored session and JWT are read from SPUtils, and a null
 * value always ends the flow through AuthManager.cancel.
 */
package auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.garvotor.eaccount3.api.AuthRequest;
import com.garvotor.eaccount3.bean.FingerAuthPara;
import com.garvotor.eaccount3.callback.DoOrCommonAuthCallBack;
import com.garvotor.epassbase.sp.SPUtils;

/**
 * 人脸、手势、声纹、密码共用的三种模式，做法与 FingerAuth 相同：
 * 关联验证用存储的会话走 doauth；单独验证用 JWT 的用户走 commonAuth；辅助验证先查 JWT，再以空会话走 doauth。
 */
abstract class FactorAuth {

    /**
     * 采集到的因子；取消或采集失败时为 null
     */
    interface Collected {
        /**
         * Called once per capture, with the value or with null on cancel.
         */
        void done(String value);
    }

    private final String type;
    private final String action;

    /**
     * @param type   认证类型，如 "face"
     * @param action 采集用的设备应用（CaptureActivity），不用时为 null
     */
    FactorAuth(String type, String action) {
        this.type = type;
        this.action = action;
    }

    /**
     * Builds the request body: value is the captured factor, and userInfo is "" in link mode or a
     * UserInfoBean built from the JWT user id.
     */
    abstract FingerAuthPara para(Object userInfo, String sessionId, String value);

    /**
     * Default capture through CaptureActivity; a subclass with its own input UI, or one whose
     * value comes from the caller, overrides or bypasses this.
     */
    void collect(Context context, Collected done) {
        CaptureActivity.start(context, action, done);
    }

    /**
     * 关联验证；first 为 true 时是登录的首个因子，没有会话也可以
     */
    void link(final Context context, String appId, String serverUrl, final boolean first, final DoOrCommonAuthCallBack callBack) {
        // Settings are stored before capture so they are in place when the request is sent.
        AuthManager.settings(context, appId, serverUrl);
        collect(context, new Collected() {
            @Override
            public void done(String value) {
                sendLink(context, value, first, callBack);
            }
        });
    }

    void sendLink(Context context, String value, boolean first, DoOrCommonAuthCallBack callBack) {
        // The session is read after capture, so one stored while the user was capturing is used.
        String session = AuthManager.session(context);
        // Order matters: a cancel is reported before the session check, so a cancelled capture
        // never produces NoSession.
        if (value == null) {
            AuthManager.cancel(context, callBack, false);
        } else if (!first && "".equals(session)) {
            callBack.error("NoSession", "无Session参数，发生异常");
        } else {
            // parseSessionId runs only on a non-empty session; the first factor of a login goes
            // out with both the session and the session id empty.
            String sessionId = "".equals(session) ? "" : FingerAuth.getInstance().parseSessionId(session);
            // Linked mode: the single flag and the bind-device flag are both false.
            AuthRequest.get().doAuth(context, para("", sessionId, value), false, session, type, false, callBack);
        }
    }

    void single(final Context context, String appId, String serverUrl, final DoOrCommonAuthCallBack callBack) {
        AuthManager.settings(context, appId, serverUrl);
        collect(context, new Collected() {
            @Override
            public void done(String value) {
                sendSingle(context, value, callBack);
            }
        });
    }

    void sendSingle(Context context, String value, DoOrCommonAuthCallBack callBack) {
        if (value == null) {
            // single is true, so the caller gets doCommonAuthSuccess(false) instead of an error.
            AuthManager.cancel(context, callBack, true);
            return;
        }
        String userid = userid(context, callBack);
        // null means userid has already reported NoJwt, so nothing more is sent.
        if (userid != null) {
            // Single mode: the JWT user id fills the user fields, the session is empty and the
            // single flag is true.
            AuthRequest.get().doAuth(context, para(user(userid), "", value), true, "", type, false, callBack);
        }
    }

    void aux(final Context context, String appId, String serverUrl, final DoOrCommonAuthCallBack callBack) {
        AuthManager.settings(context, appId, serverUrl);
        // Checked before capture so a logged-out user is not asked for the factor.
        final String userid = userid(context, callBack);
        if (userid == null) {
            return;
        }
        collect(context, new Collected() {
            @Override
            public void done(String value) {
                if (value == null) {
                    AuthManager.cancel(context, callBack, false);
                } else {
                    // Aux mode: like single it names the user from the JWT, but it goes through
                    // doauth with the single flag false and an empty session.
                    AuthRequest.get().doAuth(context, para(user(userid), "", value), false, "", type, false, callBack);
                }
            }
        });
    }

    private static FingerAuthPara.UserInfoBean user(String userid) {
        // The same id is passed as both of the first two fields, and the third is empty.
        return new FingerAuthPara.UserInfoBean(userid, userid, "");
    }

    /**
     * 已登录用户的ID；没有 JWT 时回调 NoJwt 并返回 null
     */
    private static String userid(Context context, DoOrCommonAuthCallBack callBack) {
        String jwt = (String) SPUtils.get(context, "bambooclound_jwt", "");
        if ("".equals(jwt)) {
            callBack.error("NoJwt", "当前内部无JWT数据，未登录，需要登录后才能调用此接口");
            return null;
        }
        return FingerAuth.getInstance().parseJwt(jwt).getUserid();
    }

    /**
     * 确定/取消对话框：确定时取 view 的内容（TextView 的文字，否则 view 的 tag），空内容与取消都回调 null
     */
    static void ask(Context context, int title, final View view, final Collected done) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a GridLayout whose tag is a StringBuilder, String.valueOf gives the tapped
                // digits, for example "159"; surrounding spaces are trimmed.
                String value = String.valueOf(view instanceof TextView ? ((TextView) view).getText() : view.getTag()).trim();
                // Only the positive button with non-empty content yields a value; cancel, or OK on
                // an empty field, gives null.
                done.done(which == DialogInterface.BUTTON_POSITIVE && !value.isEmpty() ? value : null);
            }
        };
        // Not cancelable, so back or a tap outside cannot close the dialog without a button, and
        // done is always reached.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
