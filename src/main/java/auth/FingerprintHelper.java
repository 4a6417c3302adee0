/*
 * Wraps the platform fingerprint services for one Activity. FingerprintManager reports whether
 * there is fingerprint hardware and whether any fingerprints are enrolled. authenticate shows a
 * BiometricPrompt and maps its outcome onto the five BiometricCallback methods, all run on the
 * activity's main thread.
 */
package auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.garvotor.epassbase.R;

/**
 * 指纹：FingerprintManager 判断支持与录入，BiometricPrompt 弹出验证
 */
public class FingerprintHelper {
    private final Activity activity;
    private final FingerprintManager manager;

    private FingerprintHelper(Activity activity) {
        this.activity = activity;
        // Can be null on a device with no fingerprint service, which is why both checks below test
        // for null first.
        manager = activity.getSystemService(FingerprintManager.class);
    }

    public static FingerprintHelper create(Activity activity) {
        return new FingerprintHelper(activity);
    }

    public boolean isSupported() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprint() {
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /**
     * 否定按钮为“使用密码”；用户或系统取消为 onCancel，其余错误为 onVerifyError
     */
    public void authenticate(final BiometricCallback callback) {
        // A negative button is required here: BiometricPrompt.Builder.build throws if none is set.
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.fingerprint_title))
                .setNegativeButton(activity.getString(R.string.user_password_hint), activity.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onUsePassword();
                            }
                        })
                .build();
        // The prompt stays up until success, an error or the negative button; the
        // CancellationSignal is created here and not kept.
        prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onVerifySuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                // The finger did not match and the prompt stays open, so this can fire several
                // times before success or an error.
                callback.onVerifyFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Dismissal by the user and cancellation by the system both count as a cancel;
                // lockouts and all other errors go to onVerifyError with the system's message.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onVerifyError(errorCode, String.valueOf(errString));
                }
            }
        });
    }

    /**
     * A prompt ends with onUsePassword, onVerifySuccess, onCancel or onVerifyError; onVerifyFailed
     * only reports a miss.
     */
    public interface BiometricCallback {
        void onUsePassword();

        void onVerifySuccess();

        void onVerifyFailed();

        void onVerifyError(int errorCode, String errString);

        void onCancel();
    }
}
