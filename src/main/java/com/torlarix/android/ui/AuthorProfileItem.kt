/*
 * Wraps the profile card content in a full-width Card with rounded corners, for use as a lazy list
 * item, and passes every parameter straight through.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torlarix.android.data.AuthorProfileData

/**
 * The Card's content lambda runs in a ColumnScope, which lets the ColumnScope extension be called
 * inside it.
 */
@Composable
internal fun LazyItemScope.AuthorProfileItem(
    profile: AuthorProfileData,
    uid: Long,
    currentUid: Long,
    viewModel: SocialViewModel,
    onPublish: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        shape = RoundedCornerShape(18.dp),
        content = { AuthorProfileCardContent(profile, uid, currentUid, viewModel, onPublish) },
    )
}
