/*
 * Every SMS flow sends a code with api.SmsAuth.sendSms, asks for it in a dialog, then submits it.
 * Bind uses pwdIntoAuthForBind, link uses smsAuth with the stored session, and single uses smsAuth
 * with the single flag and no session. withCode holds the shared send-then-ask step, and
 * bindDevice puts a phone-number dialog in front of bind. Results, errors and cancels reach the
 * caller through the AuthManager wrappers.
 */
package auth;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.DoOrCommonAuthCallBack;
import com.garvotor.eaccount3.callback.SendSmsCallBack;
import com.garvotor.eaccount3.callback.SendSmsCallBackByMessage;
import com.garvotor.eaccount3.callback.SingalAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;
import com.garvotor.epassbase.R;

/**
 * 短信认证与绑定设备：发送短信，在对话框中输入验证码后经 api.SmsAuth 提交
 */
public class SmsAuth {
    private static final SmsAuth INSTANCE = new SmsAuth();

    public static SmsAuth getInstance() {
        return INSTANCE;
    }

    /**
     * 已有设备的用户在新手机上绑定：先输入手机号，再按存储的会话验证短信并绑定
     */
    public void startBindDevice(Context context, String globalId, boolean isSimpleCheck, String authServerUrl, AuthCallBack callBack) {
        // isSimpleCheck is passed through to the bind request unchanged.
        bindDevice(context, globalId, isSimpleCheck, authServerUrl, AuthManager.wrap(callBack));
    }

    public void startBindDeviceByMessage(Context context, String globalId, boolean isSimpleCheck, String authServerUrl, AuthCallBackByMessage callBack) {
        bindDevice(context, globalId, isSimpleCheck, authServerUrl, AuthManager.wrap(callBack, "sms"));
    }

    /**
     * 第一次添加设备：短信发给 userName 对应的用户
     */
    public void startBind(Context context, String userName, AuthCallBack callBack) {
        // userName is used as the SMS target; no settings are stored here, and isSimpleCheck is
        // always false.
        bind(context, userName, false, AuthManager.wrap(callBack));
    }

    public void startBindByMessage(Context context, String userName, AuthCallBackByMessage callBack) {
        bind(context, userName, false, AuthManager.wrap(callBack, "sms"));
    }

    public void startLinkSms(Context context, String globalId, String mobile, AuthCallBack callBack) {
        // Requires a stored session; mobile is both the SMS target and the number submitted with
        // the code.
        link(context, globalId, mobile, AuthManager.wrap(callBack));
    }

    public void startLinkSmsByMessage(Context context, String globalId, String mobile, AuthCallBackByMessage callBack) {
        link(context, globalId, mobile, AuthManager.wrap(callBack, "sms"));
    }

    public void startSingleSms(Context context, String globalId, String mobile, SingalAuthCallBack callBack) {
        // Uses no session and no JWT; the result comes back through doCommonAuthSuccess.
        single(context, globalId, mobile, AuthManager.wrap(callBack));
    }

    public void startSingleSmsByMessage(Context context, String globalId, String mobile, SingalAuthCallBackByMessage callBack) {
        single(context, globalId, mobile, AuthManager.wrap(context, callBack, "sms"));
    }

    /**
     * 只发送短信；globalId 不用
     */
    public void startSendSms(Context context, String globalId, String mobile, SendSmsCallBack callBack) {
        // The SMS is sent with the stored session, or with "" when none is stored.
        com.garvotor.eaccount3.api.SmsAuth.get().sendSms(context, AuthManager.session(context), mobile, callBack);
    }

    public void startSendSmsByMessage(final Context context, String globalId, final String mobile, final SendSmsCallBackByMessage callBack) {
        startSendSms(context, globalId, mobile, new SendSmsCallBack() {
            @Override
            public void getSmsSuccess(boolean isWait) {
                // Adds the mobile number and the sms_sent_tip text formatted with that number.
                callBack.getSmsSuccess(isWait, mobile, context.getString(R.string.sms_sent_tip, mobile));
            }

            @Override
            public void error(String code, String content) {
                callBack.error(code, content);
            }
        });
    }

    private void bindDevice(final Context context, String globalId, final boolean isSimpleCheck, String authServerUrl, final DoOrCommonAuthCallBack callBack) {
        AuthManager.settings(context, globalId, authServerUrl);
        // The phone dialog comes first; a cancel or an empty entry ends with error "-1", and no
        // SMS is sent.
        FactorAuth.ask(context, R.string.phone_title, input(context), new FactorAuth.Collected() {
            @Override
            public void done(String phone) {
                if (phone == null) {
                    AuthManager.cancel(context, callBack, false);
                } else {
                    bind(context, phone, isSimpleCheck, callBack);
                }
            }
        });
    }

    private void bind(final Context context, final String phone, final boolean isSimpleCheck, final DoOrCommonAuthCallBack callBack) {
        // Read once and used both for sending the code and for the bind request.
        final String session = AuthManager.session(context);
        withCode(context, session, phone, false, callBack, new FactorAuth.Collected() {
            @Override
            public void done(String code) {
                // The submitted auth type is always "sms".
                com.garvotor.eaccount3.api.SmsAuth.get().pwdIntoAuthForBind(context, phone, code, isSimpleCheck, session, "sms", callBack);
            }
        });
    }

    private void link(final Context context, String globalId, final String mobile, final DoOrCommonAuthCallBack callBack) {
        AuthManager.settings(context, globalId, null);
        // Captured before the SMS is sent; the empty check runs only after the code is entered,
        // and this same value is the one submitted.
        final String session = AuthManager.session(context);
        withCode(context, session, mobile, false, callBack, new FactorAuth.Collected() {
            @Override
            public void done(String code) {
                if ("".equals(session)) {
                    callBack.error("NoSession", "无Session参数，发生异常");
                } else {
                    com.garvotor.eaccount3.api.SmsAuth.get().smsAuth(context, mobile, code, false, session, callBack);
                }
            }
        });
    }

    /**
     * 单独验证：手机号即用户，不需要 JWT
     */
    private void single(final Context context, String globalId, final String mobile, final DoOrCommonAuthCallBack callBack) {
        AuthManager.settings(context, globalId, null);
        // single is true, so a cancelled code dialog gives a false result rather than an error.
        withCode(context, "", mobile, true, callBack, new FactorAuth.Collected() {
            @Override
            public void done(String code) {
                com.garvotor.eaccount3.api.SmsAuth.get().smsAuth(context, mobile, code, true, "", callBack);
            }
        });
    }

    /**
     * 发送短信后输入验证码；发送失败回调错误，取消或空验证码按模式结束
     */
    private void withCode(final Context context, String session, String mobile, final boolean single,
                          final DoOrCommonAuthCallBack callBack, final FactorAuth.Collected next) {
        // The code dialog opens only after a successful send; a send error goes straight to the
        // caller, and next is never called.
        com.garvotor.eaccount3.api.SmsAuth.get().sendSms(context, session, mobile, new SendSmsCallBack() {
            @Override
            public void getSmsSuccess(boolean isWait) {
                FactorAuth.ask(context, R.string.sms_code_title, input(context), new FactorAuth.Collected() {
                    @Override
                    public void done(String code) {
                        // null covers both a cancel and an empty code.
                        if (code == null) {
                            AuthManager.cancel(context, callBack, single);
                        } else {
                            // next always receives a non-empty, trimmed code.
                            next.done(code);
                        }
                    }
                });
            }

            @Override
            public void error(String code, String content) {
                callBack.error(code, content);
            }
        });
    }

    private static EditText input(Context context) {
        EditText input = new EditText(context);
        // The phone input type gives a number keypad, used here for both the phone number and the
        // code.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        return input;
    }
}
