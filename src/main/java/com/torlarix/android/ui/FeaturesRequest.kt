/*
 * Calls model.api.features and hands back its FeatureSettings envelope without inspecting it.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.FeatureSettings

internal suspend fun featuresRequest(model: SocialViewModel): ApiEnvelope<FeatureSettings> = model.api.features()
