/*
 * Passes making a cover file for a video URI to the model.
 */
package com.torlarix.android.ui

import android.net.Uri
import java.io.File

private class VideoCoverCreation(
    private val model: SocialViewModel,
    private val uri: Uri
) {
    suspend fun run(): File = model.createVideoCover(uri)
}
