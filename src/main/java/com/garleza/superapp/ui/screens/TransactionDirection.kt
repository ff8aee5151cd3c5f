/*
 * Marks a transaction as either a credit or a debit, with no other value.
 */
package com.garleza.superapp.ui.screens

internal enum class TransactionDirection { CREDIT, DEBIT }
