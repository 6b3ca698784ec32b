/*
 * Shows one product's details and lets the user pick a SKU and a quantity, then either add it to
 * the cart or buy it at once. The screen reads product detail, error and added-cart state from the
 * ShopViewModel flows. It keeps the chosen SKU, the quantity and a buy-now flag in local
 * remembered state. Both bottom buttons call addToCart. When the resulting cart entry arrives, the
 * buy-now path passes its cartId to onCheckout, and every result is then cleared through
 * consumeAddedCart.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.ProductDetail
import com.torlarix.android.data.ProductParameter
import com.torlarix.android.data.Sku
import com.torlarix.android.ui.theme.BrandOrange

@Composable
fun ProductDetailScreen(
    productId: Long,
    viewModel: ShopViewModel,
    isLoggedIn: Boolean,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onCheckout: (List<Long>) -> Unit,
    onCart: () -> Unit,
    onStore: (Long) -> Unit
) {
    val detail by viewModel.productDetail.collectAsState()
    val error by viewModel.error.collectAsState()
    val addedCart by viewModel.addedCart.collectAsState()
    val cartCount by viewModel.cartCount.collectAsState()
    // Held as states so that ProductDetailSpecSection changes them.
    val selectedSkuState = remember { mutableStateOf<Sku?>(null) }
    var selectedSku by selectedSkuState
    val quantityState = remember { mutableIntStateOf(1) }
    val quantity by quantityState
    var immediate by remember { mutableStateOf(false) }

    // Keyed on productId, so a change of product on the same screen fetches fresh detail.
    LaunchedEffect(productId) { viewModel.loadProduct(productId) }
    LaunchedEffect(detail) {
        // Preselects the SKU with defaultSelected == 1, or else the first SKU. When there is no
        // detail or no SKUs, the selection becomes null, which disables both buttons.
        selectedSku = detail?.skus?.firstOrNull { it.defaultSelected == 1 } ?: detail?.skus?.firstOrNull()
    }
    LaunchedEffect(addedCart) {
        // A null result means nothing is pending, which is also the state after consumeAddedCart
        // clears it.
        val result = addedCart ?: return@LaunchedEffect
        // Only a buy-now tap sets immediate, so a plain add-to-cart result is consumed without
        // leaving the screen.
        if (immediate) {
            onCheckout(listOf(result.cartId))
            immediate = false
        }
        // Clearing the result stops the same cart entry from firing this effect's checkout again.
        viewModel.consumeAddedCart()
    }

    Scaffold(
        topBar = { AppTopBar("商品详情", onBack) { TextButton(onCart) { Text("购物车 $cartCount") } } },
        bottomBar = {
            detail?.let {
                // The bar is shown only after detail has loaded, because it sits inside
                // detail?.let.
                Row(
                    modifier = Modifier
                        .background(Color.White)
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedButton(
                        onClick = {
                            if (isLoggedIn) {
                                // Passes false as the last argument for a plain add. A signed-out
                                // user is sent to onLogin instead.
                                selectedSku?.let { viewModel.addToCart(productId, it.unique, quantity, false) }
                            } else onLogin()
                        },
                        modifier = Modifier.weight(1f),
                        enabled = selectedSku != null && selectedSku?.stock!! > 0
                    ) { Text("加入购物车") }
                    Button(
                        onClick = {
                            if (isLoggedIn) {
                                selectedSku?.let {
                                    // Set before the call, so the flag is already true when the
                                    // added-cart result reaches the effect above.
                                    immediate = true
                                    viewModel.addToCart(productId, it.unique, quantity, true)
                                }
                            } else onLogin()
                        },
                        modifier = Modifier.weight(1f),
                        enabled = selectedSku != null && selectedSku?.stock!! > 0,
                        colors = ButtonDefaults.buttonColors(containerColor = BrandOrange)
                    ) { Text("立即购买") }
                }
            }
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            item { error?.let { ErrorView(it) } }
            detail?.let { item { ProductDetailInfo(it) } }
            detail?.let { product ->
                // The merchant's store page (the product's mer_id).
                item { TextButton({ onStore(product.merchantId) }) { Text("进入店铺") } }
                // SKU chips and the quantity, kept between 1 and the selected SKU's stock.
                item { ProductDetailSpecSection(product, selectedSkuState, quantityState) }
                // The parameters section is left out entirely when the product has none.
                if (product.params.isNotEmpty()) {
                    item { ParamsSection(product.params) }
                }
                item { ProductDescription(product.content) }
            }
        }
    }
}

// Slider images, price (with the original price), name, sales and stock.
@Composable
private fun ProductDetailInfo(detail: ProductDetail) {
    Column(Modifier.fillMaxWidth().background(Color.White).padding(bottom = 12.dp)) {
        LazyRow { items(detail.sliderImages.ifEmpty { listOfNotNull(detail.image) }) { AsyncImage(it, detail.name, Modifier.fillParentMaxWidth().aspectRatio(1f), contentScale = ContentScale.Crop) } }
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.Bottom) {
            Text(money(detail.price), color = Color(0xFFE93323), fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (detail.originalPrice > detail.price) Text(money(detail.originalPrice), Modifier.padding(start = 8.dp), color = Color.Gray, textDecoration = TextDecoration.LineThrough)
        }
        Text(detail.name, Modifier.padding(horizontal = 16.dp), fontSize = 17.sp, fontWeight = FontWeight.Medium)
        Text("已售 ${detail.sales}  库存 ${detail.stock}", Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = Color.Gray, fontSize = 12.sp)
    }
}

// One label/value row per parameter; several values are joined with spaces.
@Composable
private fun ParamsSection(params: List<ProductParameter>) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text("商品参数", fontWeight = FontWeight.Bold)
        params.forEach { Row(Modifier.padding(top = 6.dp)) { Text(it.label, Modifier.width(88.dp), color = Color.Gray); Text(it.value.joinToString(" ")) } }
    }
}
