/*
 * Renders a card for editing a storefront's name and description and for adding a product to it by
 * typed id. The three text fields write straight into caller-owned MutableState, and each button
 * reads the current values from that state when clicked. The buttons forward those values,
 * together with the fixed uid, to the view model.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torlarix.android.data.StorefrontData

internal class StorefrontItemContent(
    private val viewModel: SocialViewModel,
    private val uid: Long,
    private val shop: StorefrontData,
    private val name: MutableState<String>,
    private val description: MutableState<String>,
    private val productId: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp)) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("管理我的橱窗", fontWeight = FontWeight.Bold)
                OutlinedTextField(value = name.value, onValueChange = { inputValue : String -> name.value = inputValue }, label = { Text("橱窗名称") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = description.value, onValueChange = { inputValue : String -> description.value = inputValue }, label = { Text("橱窗简介") }, modifier = Modifier.fillMaxWidth())
                // Saving stays disabled while the name is empty or only whitespace. The existing
                // avatar is passed through unchanged, with null sent as an empty string.
                Button(onClick = { viewModel.saveStorefront(uid, name.value, shop.avatar ?: "", description.value) }, enabled = name.value.isNotBlank(), content = { Text("保存") })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the id field take the row's remaining width beside the add
                    // button.
                    OutlinedTextField(value = productId.value, onValueChange = { inputValue : String -> productId.value = inputValue }, label = { Text("商品 ID") }, modifier = Modifier.weight(1f))
                    // Text that does not parse as a Long, such as "12a" or an empty field, makes
                    // the click return without calling the view model. Text such as "42" adds
                    // product 42 with the flag set to true.
                    Button(onClick = { val v : Long = productId.value.toLongOrNull() ?: return@Button
                          viewModel.changeStorefrontProduct(uid, v, true) }, modifier = Modifier.padding(start = 8.dp), content = { Text("添加") })
                }
            }
        }
    }
}
