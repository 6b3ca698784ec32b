/*
 * Invoking suspends on model.api.video and returns its result for the stored id.
 */
package com.torlarix.android.ui

class CollectVideoDetailFetch(
    private val model: SocialViewModel,
    private val id: Long,
) {
    suspend operator fun invoke() = model.api.video(id)
}
