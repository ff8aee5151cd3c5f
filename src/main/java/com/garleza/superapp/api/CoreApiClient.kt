package com.garleza.superapp.api

/**
 * Top-level const, so any file can reuse this exact wording.
 */
const val CUSTOMER_AGENT_UNAVAILABLE_MESSAGE =
    "This agent is not currently available for cash withdrawal. Search for an active agent and try again."
