package com.garleza.superapp

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.garleza.superapp.security.SecurityEventReporter
import kotlinx.coroutines.channels.ReceiveChannel

class NotificationAndLocationPermissionEffect(
    private val context: Context,
    private val notificationsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val isLoggedInState: MutableState<Boolean>,
    private val notificationsAnswered: ReceiveChannel<Boolean>,
) : suspend () -> Unit {
  override suspend operator fun invoke() {
    if (!isLoggedInState.value) {
        return
    }
    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older versions
    // skip the request.
    if (
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
        android.content.pm.PackageManager.PERMISSION_GRANTED
    ) {
        // launch only starts the request; the answer arrives in the launcher's result callback,
        // which hands it on here. Android answers a request made while another is pending as
        // denied, so the location request waits for it.
        notificationsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        notificationsAnswered.receive()
    }
    // Fine and coarse are asked together so the user can grant either precision.
    if (!SecurityEventReporter.hasLocationPermission(context)) {
        locationPermissionLauncher.launch(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        )
    }
  }
}
