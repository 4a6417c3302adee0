/*
 * Declares the one authenticate call that a biometric prompt backend provides, which takes a
 * cancellation signal and a result callback.
 */
package com.garvotor.eaccount3.biometriclib;

import android.os.CancellationSignal;
import android.support.annotation.NonNull;

interface IBiometricPromptImpl {
    void authenticate(@NonNull CancellationSignal cancel,
                      @NonNull BiometricPromptManager.OnBiometricIdentifyCallback callback);
}
