/*
 * Exercises AppSecurityStore's service PIN after KeyStoreStandIn.install(): format checks on save,
 * biometric unlock needing a PIN, the PIN being read back by a second store instance, and clearing
 * the PIN.
 */
package com.garleza.superapp.security

import com.garleza.stubs.KeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServicePinRulesTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun onlyFourDigitsMakeAPinWhichBiometricsNeedAndWhichOutlivesARestart() {
        KeyStoreStandIn.install()
        val store = AppSecurityStore(context)
        // Three digits, five digits, a letter and four spaces each throw, so a PIN must be exactly
        // four digits.
        listOf("123", "12345", "12a4", "    ").forEach { pin ->
            assertThrows(IllegalArgumentException::class.java) { store.saveServicePin(pin) }
        }
        // Without a PIN, asking for biometric unlock returns settings that still have it off.
        assertFalse(store.setBiometricUnlockEnabled(true).biometricUnlockEnabled)
        assertEquals(AppSecuritySettings(hasServicePin = true, biometricUnlockEnabled = false), store.saveServicePin("0420"))
        assertTrue(store.setBiometricUnlockEnabled(true).biometricUnlockEnabled)

        // Another store, as after a restart, reads the same encrypted PIN.
        val reopened = AppSecurityStore(context)
        assertTrue(reopened.verifyServicePin("0420"))
        assertFalse(reopened.verifyServicePin("0421"))
        // Removing the PIN turns biometric unlock off with it.
        assertEquals(AppSecuritySettings(hasServicePin = false, biometricUnlockEnabled = false), reopened.clearServicePin())
        // A fresh store confirms the cleared PIN no longer verifies.
        assertFalse(AppSecurityStore(context).verifyServicePin("0420"))
    }
}
