/*
 * Calls model.api.creatorStatus with no arguments and returns its untyped map envelope.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope

internal suspend fun creatorStatusRequest(model: SocialViewModel): ApiEnvelope<Map<String, Any>> = model.api.creatorStatus()
