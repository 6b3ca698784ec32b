/*
 * Shows one profile banner as a full-width, 118 dp tall, rounded and cropped image, and a tap on
 * it hands a link to the menu callback. The private class wraps that composable so it can serve as
 * lazy-item content, and it ignores the LazyItemScope it is given.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torlarix.android.data.GroupData

private class ProfileScreenBannerItem(
    private val banner: GroupData,
    private val onMenu: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProfileBanner(banner, onMenu)
    }
}

@Composable
internal fun ProfileBanner(banner: GroupData, onMenu: (String) -> Unit) {
    // Padding comes before clip, so the 16 dp rounded corners sit on the inset image and the
    // clickable ripple stays inside them. The click lambda is remembered per onMenu and banner,
    // and a url made only of spaces counts as blank.
    AsyncImage(
        model = banner.pic,
        contentDescription = banner.title,
        modifier =
            Modifier.fillMaxWidth()
                .height(118.dp)
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .clickable(onClick = remember(onMenu, banner) {
                    {
                        // A missing or blank banner link falls back to the points mall page
                        onMenu(banner.url?.takeIf { target ->
                            target.isNotBlank()
                        } ?: "/pages/points_mall/index")
                    }
                }),
        contentScale = ContentScale.Crop,
    )
}
