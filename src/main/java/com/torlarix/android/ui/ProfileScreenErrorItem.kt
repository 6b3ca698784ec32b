/*
 * Shows the view model's error text through ErrorView, either as a plain composable or as
 * lazy-item content through the private wrapper class.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class ProfileScreenErrorItem(
    private val error: State<String>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProfileErrorSection(error)
    }
}

@Composable
internal fun ProfileErrorSection(error: State<String?>) {
    ErrorView(error.value)
}
