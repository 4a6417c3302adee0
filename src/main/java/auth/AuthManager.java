/*
 * Routes authentication requests to AuthRequest.doAuth and adapts its one DoOrCommonAuthCallBack
 * to the many caller-facing callback types. The authenticate overloads that take a session send a
 * linked request with the single flag false. The overloads without one send a single check with
 * the flag true and an empty session. The static helpers are shared with the factor classes:
 * settings and session write and read the stored app code, server URL and session, cancel ends any
 * flow the same way, and each wrap returns a Relay that forwards only the events its target
 * callback can take.
 */
package auth;

import android.content.Context;

import com.garvotor.eaccount3.api.AuthRequest;
import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuthCallByBindBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.AuxAuthCallBackByMessage;
import com.garvotor.eaccount3.callback.DoOrCommonAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;
import com.garvotor.epassbase.R;
import com.garvotor.epassbase.sp.SPUtils;

/**
 * 认证请求的统一入口：把 SDK 的回调包装成 DoOrCommonAuthCallBack 后交给 AuthRequest。
 * 带 session 的重载走 doauth，单独验证的重载走 commonAuth。
 */
public class AuthManager {
    /**
     * Created eagerly as the one shared instance; the class keeps no state of its own.
     */
    private static final AuthManager INSTANCE = new AuthManager();

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * Linked check with a session: the single flag is false, so results arrive on doAuthSuccess
     * and needBindDevice rather than doCommonAuthSuccess.
     */
    public <T> void authenticate(Context context, T para, String session, String auth, boolean isBindDevice, AuthCallBack callBack) {
        AuthRequest.get().doAuth(context, para, false, session, auth, isBindDevice, wrap(callBack));
    }

    public <T> void authenticate(Context context, T para, String session, String auth, boolean isBindDevice, AuthCallBackByMessage callBack) {
        // auth is used twice: as the requested type for doAuth, and inside the wrapper, which
        // echoes it back in the success and bind callbacks.
        AuthRequest.get().doAuth(context, para, false, session, auth, isBindDevice, wrap(callBack, auth));
    }

    public <T> void authenticate(Context context, T para, String session, String auth, boolean isBindDevice, AuthCallByBindBack callBack) {
        AuthRequest.get().doAuth(context, para, false, session, auth, isBindDevice, wrap(callBack));
    }

    public <T> void authenticate(Context context, T para, String auth, boolean isBindDevice, SingalAuthCallBack callBack) {
        // Single check: the flag is true and the session is empty, so the result arrives on
        // doCommonAuthSuccess.
        AuthRequest.get().doAuth(context, para, true, "", auth, isBindDevice, wrap(callBack));
    }

    public <T> void authenticate(Context context, T para, String auth, boolean isBindDevice, SingalAuthCallBackByMessage callBack) {
        // context is captured by the wrapper so it can load the failure text when the check fails.
        AuthRequest.get().doAuth(context, para, true, "", auth, isBindDevice, wrap(context, callBack, auth));
    }

    /**
     * 存储的会话；"" 与 "default" 都表示没有
     */
    static String session(Context context) {
        // A missing key reads as the default ""; a stored "default" is also mapped to "", so
        // callers only ever test for the empty string.
        String session = (String) SPUtils.get(context, "bambooclound_request_ep_session", "");
        return "default".equals(session) ? "" : session;
    }

    /**
     * 记下调用方给出的应用代码与服务器地址，null 表示未给出
     */
    static void settings(Context context, String appId, String serverUrl) {
        // Each value is written only when given, so passing null keeps what an earlier call
        // stored; QrAuth relies on this to replace only the server URL.
        if (appId != null) {
            SPUtils.put(context, "bambooclound_app_id", appId);
        }
        if (serverUrl != null) {
            SPUtils.put(context, "bambooclound_server_url", serverUrl);
        }
    }

    /**
     * 用户取消或采集失败，按 FingerAuth 的 onCancel 结束：单独验证回调失败，其余回调错误
     */
    static void cancel(Context context, DoOrCommonAuthCallBack callBack, boolean single) {
        // Single-check callers get a plain false result, which the message wrapper turns into code
        // "-1" with the state error text; linked, aux, scan and SMS flows get error code "-1" with
        // the cancel text.
        if (single) {
            callBack.doCommonAuthSuccess(false);
        } else {
            callBack.error("-1", context.getString(R.string.biometric_dialog_cancel_auth));
        }
    }

    /**
     * 只转发用到的事件，其余忽略
     */
    abstract static class Relay implements DoOrCommonAuthCallBack {
        /**
         * error gets no default here, so every wrap must implement it; the three success events
         * default to doing nothing, which drops any event the target has no method for, such as
         * needBindDevice for aux callers.
         */
        @Override
        public void doAuthSuccess(String epSession, String authList, String authedList) {
        }

        @Override
        public void doCommonAuthSuccess(boolean isSuccess) {
        }

        @Override
        public void needBindDevice(String expectedauth, String epSession) {
        }
    }

    /**
     * epSession is dropped: a plain AuthCallBack receives only the two auth lists on success and
     * the expected auth on a bind request.
     */
    static DoOrCommonAuthCallBack wrap(final AuthCallBack callBack) {
        return new Relay() {
            @Override
            public void doAuthSuccess(String epSession, String authList, String authedList) {
                callBack.doAuthSuccess(authList, authedList);
            }

            @Override
            public void needBindDevice(String expectedauth, String epSession) {
                callBack.needBindDevice(expectedauth);
            }

            @Override
            public void error(String code, String message) {
                callBack.error(code, message);
            }
        };
    }

    /**
     * Adds epSession and the requested auth type to both the success and bind events, so the
     * caller can continue in the same session.
     */
    static DoOrCommonAuthCallBack wrap(final AuthCallBackByMessage callBack, final String auth) {
        return new Relay() {
            @Override
            public void doAuthSuccess(String epSession, String authList, String authedList) {
                callBack.doAuthSuccess(authList, authedList, epSession, auth);
            }

            @Override
            public void needBindDevice(String expectedauth, String epSession) {
                callBack.needBindDevice(expectedauth, epSession, auth);
            }

            @Override
            public void error(String code, String message) {
                callBack.error(code, message);
            }
        };
    }

    /**
     * Keeps epSession on the bind request so the device can be bound in the same session, but
     * drops it on success.
     */
    static DoOrCommonAuthCallBack wrap(final AuthCallByBindBack callBack) {
        return new Relay() {
            @Override
            public void doAuthSuccess(String epSession, String authList, String authedList) {
                callBack.doAuthSuccess(authList, authedList);
            }

            @Override
            public void needBindDevice(String expectedauth, String epSession) {
                callBack.needBindDevice(expectedauth, epSession);
            }

            @Override
            public void error(String code, String message) {
                callBack.error(code, message);
            }
        };
    }

    /**
     * Passes the single-check result through unchanged; linked events are ignored.
     */
    static DoOrCommonAuthCallBack wrap(final SingalAuthCallBack callBack) {
        return new Relay() {
            @Override
            public void doCommonAuthSuccess(boolean isSuccess) {
                callBack.signalAuthSuccess(isSuccess);
            }

            @Override
            public void error(String code, String message) {
                callBack.error(code, message);
            }
        };
    }

    /**
     * Maps the boolean to a message and a code: true gives (true, auth, "1"), for example (true,
     * "face", "1"); false gives (false, the state error text, "-1").
     */
    static DoOrCommonAuthCallBack wrap(final Context context, final SingalAuthCallBackByMessage callBack, final String auth) {
        return new Relay() {
            @Override
            public void doCommonAuthSuccess(boolean isSuccess) {
                if (isSuccess) {
                    callBack.signalAuthSuccess(true, auth, "1");
                } else {
                    callBack.signalAuthSuccess(false, context.getString(R.string.biometric_dialog_state_error), "-1");
                }
            }

            @Override
            public void error(String code, String message) {
                callBack.error(code, message);
            }
        };
    }

    /**
     * Success carries no data for this caller, and bind requests are dropped by Relay.
     */
    static DoOrCommonAuthCallBack wrap(final AuxAuthCallBack callBack) {
        return new Relay() {
            @Override
            public void doAuthSuccess(String epSession, String authList, String authedList) {
                callBack.auxAuthSuccess();
            }

            @Override
            public void error(String code, String message) {
                callBack.error(code, message);
            }
        };
    }

    /**
     * Reports the new session and the auth type, and drops the auth lists.
     */
    static DoOrCommonAuthCallBack wrap(final AuxAuthCallBackByMessage callBack, final String auth) {
        return new Relay() {
            @Override
            public void doAuthSuccess(String epSession, String authList, String authedList) {
                callBack.auxAuthSuccess(epSession, auth);
            }

            @Override
            public void error(String code, String message) {
                callBack.error(code, message);
            }
        };
    }
}
