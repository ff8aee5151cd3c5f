/*
 * Stand-in for the phone's biometric hardware and system prompt, which Robolectric has not got.
 * Two Robolectric shadows (registered in src/test/resources/robolectric.properties) take the place
 * of androidx.biometric's BiometricManager and BiometricPrompt: the manager reports biometrics as
 * enrolled when a test says so, and the prompt hands the app's callback the result a test chose,
 * as a person would by touching the sensor or cancelling.
 */
package com.garleza.stubs

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** What the stand-in does: a test sets these; [reset] before each test. */
object BiometricStandIn {
    @Volatile var enrolled = false
    @Volatile var accept = true

    fun reset() {
        enrolled = false
        accept = true
    }
}

@Implements(BiometricManager::class)
class BiometricManagerStandIn {
    @Implementation
    fun canAuthenticate(authenticators: Int): Int =
        if (BiometricStandIn.enrolled) BiometricManager.BIOMETRIC_SUCCESS else BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
}

@Implements(BiometricPrompt::class)
class BiometricPromptStandIn {
    private lateinit var executor: Executor
    private lateinit var callback: BiometricPrompt.AuthenticationCallback

    @Implementation
    fun __constructor__(activity: FragmentActivity, executor: Executor, callback: BiometricPrompt.AuthenticationCallback) {
        this.executor = executor
        this.callback = callback
    }

    @Implementation
    fun authenticate(info: BiometricPrompt.PromptInfo) {
        executor.execute {
            if (BiometricStandIn.enrolled && BiometricStandIn.accept) {
                val result = BiometricPrompt.AuthenticationResult::class.java
                    .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.javaPrimitiveType)
                    .apply { isAccessible = true }
                    .newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
                callback.onAuthenticationSucceeded(result)
            } else {
                callback.onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "Cancelled")
            }
        }
    }
}
