/*
 * Checks the PIN pad composable on its own. Digit keys are pressed by their text, and
 * `onPinComplete` records each finished PIN. `busy` is flipped between presses to show that input
 * is dropped while the pad is busy and that entry restarts after each completed PIN.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.garleza.superapp.composeRules
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinPadScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeRules(compose, stubs = false)

    /**
     * Each digit is pressed by finding the key whose text is that number.
     */
    private fun type(vararg digits: Int) = digits.forEach { compose.onNodeWithText("$it").performClick() }

    @Test
    fun pinPadHandsOnFullPinOnceAndIgnoresInputWhileBusy() {
        val completed = mutableListOf<String>()
        var busy by mutableStateOf(false)
        compose.setContent {
            PinPadScreen(
                avatarText = "AB", title = "Ada", subtitle = null, prompt = "Enter PIN",
                biometricAvailable = false, isBusy = busy, errorMessage = null,
                onPinComplete = { completed += it }, onBiometric = null, onCancel = null,
            )
        }
        // Keys in order: 1-9, biometric, 0, backspace.
        val backspaceKey = compose.onAllNodes(hasClickAction())[11]
        type(1, 2, 3)
        backspaceKey.performClick()
        type(4, 5)
        // 1, 2, 3, backspace, 4, 5 leaves "1245", handed on once when the fourth digit lands.
        assertEquals(listOf("1245"), completed)

        busy = true
        // These presses happen while busy and must not count toward the next PIN.
        type(7, 7, 7, 7)
        busy = false
        type(0, 8, 0)
        // Only 0, 8, 0 are held, so nothing has completed yet. The earlier 7s were not kept, and
        // the entry was cleared after "1245".
        assertEquals(listOf("1245"), completed)
        type(9)
        // The fourth digit completes "0809".
        assertEquals(listOf("1245", "0809"), completed)
    }
}
