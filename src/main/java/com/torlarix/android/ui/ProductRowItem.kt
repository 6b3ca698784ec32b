/*
 * Shows one product as a row of thumbnail, name and a button that adds the product to, or removes
 * it from, the room given by roomId through the view model.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torlarix.android.data.Product

@Composable
private fun ProductRowItem(
    product: Product,
    roomId: Long,
    viewModel: SocialViewModel
) {
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The image is cropped to a 42dp square with 6dp rounded corners, and it has no content
        // description, so screen readers skip it.
        AsyncImage(
            model = product.image,
            contentDescription = null,
            modifier = Modifier
                .size(42.dp)
                .clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop
        )
        // weight(1f) gives the name all the width left after the image and button, so a long name
        // is cut to one line with an ellipsis.
        Text(
            text = product.name,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Membership is read from currentLive when clicked, not when composed; if currentLive or
        // its products is null, the comparison with true fails and the product is added.
        TextButton(
            onClick = {
                // In the room already: taken off; otherwise added.
                if (viewModel.currentLive.value?.products?.any { it.id == product.id } == true) viewModel.deleteLiveProduct(roomId, product.id) else viewModel.addLiveProduct(roomId, product.id)
            }
        ) {
            Text("\u6309\u987a\u53f7")
        }
    }
}
