package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.PageResult
import com.torlarix.android.data.Product

// Keeps the default first page and asks for 50 items.
internal suspend fun recommendedProductsRequest(model: SocialViewModel): ApiEnvelope<PageResult<Product>> =
    model.api.recommended(limit = 50)
