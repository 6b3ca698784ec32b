/*
 * Renders a lazy-list item where the user picks the front and back ID card images, each shown as a
 * preview once picked. Both buttons share one launcher that opens a picker for any image type.
 * Before launching, each button writes pickingFront, so the flag records which side the returned
 * image is meant for.
 */
package com.torlarix.android.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

internal class LiveCreateIdCardPhotosItem(
    private val idCardPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val pickingFront: MutableState<Boolean>,
    private val loading: State<Boolean>,
    private val idCardFront: State<String>,
    private val idCardBack: State<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text("身份证照片（必填，加密存储，仅用于直播实名审核）", fontWeight = FontWeight.Bold)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Both columns use weight(1f), so they split the row width equally, with a 12dp gap
            // between them.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // The flag is set before launch, so it already names this side when the picker
                // returns. Both buttons are disabled while loading is true.
                OutlinedButton(onClick = { pickingFront.value = true; idCardPicker.launch("image/*") }, enabled = !loading.value) { IdCardFrontButtonLabel(idCardFront) }
                // The preview appears only once the string is non-blank, and that string is used
                // directly as the image model. It fills the column width and is at most 150dp
                // tall.
                if (idCardFront.value.isNotBlank()) AsyncImage(model = idCardFront.value, contentDescription = "身份证人像面", modifier = Modifier.fillMaxWidth().heightIn(max = 150.dp))
            }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                OutlinedButton(onClick = { pickingFront.value = false; idCardPicker.launch("image/*") }, enabled = !loading.value) { IdCardBackButtonLabel(idCardBack) }
                if (idCardBack.value.isNotBlank()) AsyncImage(model = idCardBack.value, contentDescription = "身份证国徽面", modifier = Modifier.fillMaxWidth().heightIn(max = 150.dp))
            }
        }
    }
}
