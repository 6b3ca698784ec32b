/*
 * Posts a review for one order product: comment and the product, service and postage scores go
 * into ReviewRequest in that order, sent through api.replyOrderProduct.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ReviewRequest

internal suspend fun UserViewModel.requestReview(
    orderProductId: Long,
    comment: String,
    productScore: Int,
    serviceScore: Int,
    postageScore: Int
) = api.replyOrderProduct(
    orderProductId,
    ReviewRequest(comment, productScore, serviceScore, postageScore)
)
