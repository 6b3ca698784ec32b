/*
 * Renders the sign-in card from the current SignInfo and asks the view model to sign in when the
 * card is tapped.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.torlarix.android.data.SignInfo

internal class DiyHomeScreenSignInItem(
    private val signInState: State<SignInfo>,
    private val viewModel: ShopViewModel
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        val signIn = signInState.value
        SignInCard(
            info = signIn,
            onClick = remember(signInState, viewModel) {
                {
                    // The remembered lambda reads the state at tap time rather than the snapshot
                    // from composition, so a user who is already signed does not call signIn
                    // again.
                    if (!signInState.value.signed) {
                        viewModel.signIn()
                    }
                }
            }
        )
    }
}
