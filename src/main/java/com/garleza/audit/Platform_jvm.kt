package com.garleza.audit

import java.util.UUID

/** JVM: milliseconds from the system clock. */
internal fun currentTimeMs(): Long = System.currentTimeMillis()

/**
 * Random version 4 UUID in the 36-character hyphenated form.
 */
internal fun newUuid(): String = UUID.randomUUID().toString()
