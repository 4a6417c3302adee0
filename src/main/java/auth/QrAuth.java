/*
 * Scans a QR code through CaptureActivity and submits the scanned text with api.QrAuth.authQR,
 * reporting back through the AuthManager wrappers.
 */
package auth;

import android.content.Context;

import com.garvotor.eaccount3.callback.AuthCallBack;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.DoOrCommonAuthCallBack;

/**
 * 扫码认证：扫到的二维码（{"cont": ...}）交给 api.QrAuth，为已登录的用户批准该网页登录
 */
public class QrAuth {
    private static final QrAuth INSTANCE = new QrAuth();

    public static QrAuth getInstance() {
        return INSTANCE;
    }

    public void startQrAuth(Context context, String authServerUrl, AuthCallBack callBack) {
        scan(context, authServerUrl, AuthManager.wrap(callBack));
    }

    public void startQrAuthByMessage(Context context, String authServerUrl, AuthCallBackByMessage callBack) {
        scan(context, authServerUrl, AuthManager.wrap(callBack, "qr"));
    }

    private void scan(final Context context, String authServerUrl, final DoOrCommonAuthCallBack callBack) {
        // A null app code keeps the stored one, so only the server URL is replaced when it is
        // given.
        AuthManager.settings(context, null, authServerUrl);
        CaptureActivity.start(context, CaptureActivity.ACTION_SCAN, new FactorAuth.Collected() {
            @Override
            public void done(String value) {
                if (value == null) {
                    // No scanner, a cancelled scan and an unreadable result all end with error
                    // "-1".
                    AuthManager.cancel(context, callBack, false);
                } else {
                    com.garvotor.eaccount3.api.QrAuth.get().authQR(context, value, callBack);
                }
            }
        });
    }
}
