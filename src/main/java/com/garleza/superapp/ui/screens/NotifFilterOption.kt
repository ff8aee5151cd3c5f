/*
 * One notification filter choice: a string resource label and a nullable category.
 */
package com.garleza.superapp.ui.screens

import androidx.annotation.StringRes
import com.garleza.superapp.notifications.NotificationCategory

internal data class NotifFilterOption(@StringRes val labelRes: Int, val category: NotificationCategory?)
