/*
 * Wraps the androidx BiometricManager and BiometricPrompt for unlocking with a strong biometric or
 * the device credential. The check methods query canAuthenticate with that same authenticator set.
 * authenticateForUnlock repeats the check before showing the prompt and reports either success or
 * a message string through its callbacks. enrollmentIntent gives the settings screen to open when
 * needsEnrollment is true.
 */
package com.garleza.superapp.auth

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.garleza.superapp.R

object Biometrics {
    fun isEnrolled(context: Context): Boolean {
        val biometricManager = BiometricManager.from(context)
        val authenticators =
            BiometricManager.Authenticators.BIOMETRIC_STRONG or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL

        // Gives the same result as canAuthenticateForUnlock: true only on BIOMETRIC_SUCCESS.
        return when (biometricManager.canAuthenticate(authenticators)) {
            BiometricManager.BIOMETRIC_SUCCESS -> true
            else -> false
        }
    }

    fun needsEnrollment(context: Context): Boolean {
        val biometricManager = BiometricManager.from(context)
        val authenticators =
            BiometricManager.Authenticators.BIOMETRIC_STRONG or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL

        // True only for the none-enrolled status. Other failures, such as missing hardware, give
        // false here and in isEnrolled.
        return biometricManager.canAuthenticate(authenticators) ==
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    }

    fun canAuthenticateForUnlock(context: Context): Boolean {
        val authenticators =
            BiometricManager.Authenticators.BIOMETRIC_STRONG or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL
        val manager = BiometricManager.from(context)
        return manager.canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS
    }

    fun authenticateForUnlock(
        activity: FragmentActivity,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit
    ) {
        val authenticators =
            BiometricManager.Authenticators.BIOMETRIC_STRONG or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL
        if (!canAuthenticateForUnlock(activity)) {
            // Reports a localized message instead of showing a prompt that could not succeed.
            onFailure(activity.getString(R.string.biometrics_unavailable))
            return
        }

        // Both callbacks are delivered on the main thread.
        val executor = ContextCompat.getMainExecutor(activity)
        val prompt = BiometricPrompt(
            activity,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onSuccess()
                }

                // Cancellation and lockout arrive here too. A single unrecognized biometric goes
                // to onAuthenticationFailed, which is not overridden, so neither callback fires
                // and the prompt stays open.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    onFailure(errString.toString())
                }
            }
        )

        // No negative button is set. With DEVICE_CREDENTIAL allowed, the builder rejects one, and
        // the system offers the credential option in its place.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometrics_prompt_title))
            .setSubtitle(activity.getString(R.string.biometrics_prompt_subtitle))
            .setAllowedAuthenticators(authenticators)
            .build()

        prompt.authenticate(promptInfo)
    }

    fun enrollmentIntent(): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Asks only for strong biometric enrollment, even though unlock also accepts the
            // device credential.
            Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
                putExtra(
                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_STRONG
                )
            }
        } else {
            // Before API 30 there is no biometric enroll action, so the general security settings
            // screen opens.
            Intent(Settings.ACTION_SECURITY_SETTINGS)
        }
    }
}
