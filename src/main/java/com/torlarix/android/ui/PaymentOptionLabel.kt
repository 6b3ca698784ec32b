/*
 * Shows a payment option's label as one Text inside a row, displaying nothing else from the
 * option.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.torlarix.android.data.PaymentOption

internal class PaymentOptionLabel(private val option: PaymentOption) {
    @Composable
    operator fun invoke(row: RowScope) {
        Text(option.label)
    }
}
