/*
 * Fetches the connected devices from the core API as a no-argument suspend function and returns
 * the list unchanged.
 */
package com.garleza.superapp

import com.garleza.superapp.api.ConnectedDeviceView
import com.garleza.superapp.api.CoreApiClient

class GetConnectedDevicesAction(
    private val coreApi: CoreApiClient,
) : suspend () -> List<ConnectedDeviceView> {
    override suspend operator fun invoke(): List<ConnectedDeviceView> {
        return coreApi.getConnectedDevices()
    }
}
