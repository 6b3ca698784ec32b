/*
 * Switches a live room to a new mode and stores the updated room in the view model.
 */
package com.torlarix.android.ui

class SwitchLiveModeCall(
    private val viewModel: SocialViewModel,
    private val wasStreaming: Boolean,
    private val id: Long,
    private val mode: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // A running stream is ended before the mode changes.
        if (wasStreaming) viewModel.repository.requestMessage { viewModel.api.endLive(id) }
        // The settings update starts only after any end call returns, and its result replaces
        // currentLive.
        viewModel.currentLive.value = viewModel.repository.request {
            viewModel.api.updateLiveSettings(
                id,
                mapOf("mode" to mode),
            )
        }
    }
}
