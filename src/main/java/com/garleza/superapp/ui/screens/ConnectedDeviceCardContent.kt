/*
 * Renders one connected device as a card body: the name, a one-line status subtitle, and a Remove
 * button when the device has an id. The subtitle is built from the online and current flags, a
 * reformatted last-used time and a partly masked IP. Remove calls onRevokeConnectedDevice in the
 * given coroutine scope. On success it drops the device from connectedDevices and sets
 * securityMessage; on failure it sets devicesError. A single removingDeviceId state gates the
 * action: while it holds any id the button is disabled, and only the matching device shows a
 * spinner.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All state passed in belongs to the caller; this class only reads and writes it during the revoke
 * flow.
 */
internal class ConnectedDeviceCardContent(
    private val deviceName: String,
    private val deviceId: String?,
    private val online: Boolean,
    private val current: Boolean,
    private val device: com.garleza.superapp.api.ConnectedDeviceView,
    private val scope: CoroutineScope,
    private val removingDeviceId: MutableState<String?>,
    private val onRevokeConnectedDevice: suspend (String) -> Unit,
    private val connectedDevices: MutableState<List<com.garleza.superapp.api.ConnectedDeviceView>>,
    private val securityMessage: MutableState<String?>,
    private val devicesError: MutableState<String?>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(deviceName, fontWeight = FontWeight.Medium)
            // For example, an online current device with no timestamp or IP gets the subtitle
            // "Online • Current".
            val subtitleText = buildString {
                append(if (online) "Online" else "Idle")
                if (current) append(" • Current")
                device.lastUsed?.takeIf { it.isNotBlank() }?.let { raw ->
                    val formatted = runCatching {
                        // Parses lastUsed as an ISO-8601 instant and shows it in the device's time
                        // zone as month, day and 12-hour time; any parse failure shows the raw
                        // string instead.
                        val parser = DateTimeFormatter.ofPattern("MMM d, h:mm a")
                        parser.format(Instant.parse(raw).atZone(ZoneId.systemDefault()))
                    }.getOrElse { raw }
                    append(" • Last active $formatted")
                }
                // Only input that splits into exactly four dot parts is masked; the last two parts
                // become a fixed xx.xxx whatever their length, and other shapes such as IPv6 are
                // shown whole.
                device.ipAddress?.takeIf { it.isNotBlank() }?.let { ip ->
                    // Hide the last two octets of an IPv4 address
                    val maskedIp = ip.split(".").let { parts ->
                        if (parts.size == 4) "${parts[0]}.${parts[1]}.xx.xxx" else ip
                    }
                    append(" • IP $maskedIp")
                }
            }
            Text(
                text = subtitleText,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
            )
            // Without an id there is nothing to pass to the revoke call, so no Remove button is
            // shown.
            deviceId?.let { id ->
                Button(
                    onClick = {
                        // Only one id is tracked, so no other revoke starts while one is running.
                        if (removingDeviceId.value != null) return@Button
                        // This is set before the coroutine starts so the button disables and shows
                        // the spinner. A second tap cannot start a duplicate revoke.
                        removingDeviceId.value = id
                        scope.launch {
                            // runCatching routes any exception thrown by the revoke into
                            // onFailure, so the id is still cleared afterwards.
                            runCatching { onRevokeConnectedDevice(id) }
                                .onSuccess {
                                    // Removes every entry with this id from the caller's list, so
                                    // the list recomposes without this card.
                                    connectedDevices.value = connectedDevices.value.filterNot { it.id == id }
                                    securityMessage.value = "Device removed. Re-authentication may be required for this device."
                                    devicesError.value = null
                                }
                                .onFailure { error ->
                                    devicesError.value = error.message ?: "Failed to remove device."
                                }
                            // Cleared after either outcome, which re-enables any button reading
                            // this state.
                            removingDeviceId.value = null
                        }
                    },
                    enabled = removingDeviceId.value == null,
                    content = {
                        if (removingDeviceId.value == id) {
                            // The spinner replaces the label only on the device whose id is being
                            // removed.
                            CircularProgressIndicator(modifier = Modifier.size(16.dp))
                        } else {
                            Text("Remove")
                        }
                    }
                )
            }
        }
    }
}
