/*
 * likesEnabled == 1 gives the turn-likes-off caption; any other value, or a null room, gives the
 * turn-on caption.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.torlarix.android.data.LiveRoom

@Composable
private fun RowScope.LiveInteractionLikesLabel(room: LiveRoom?) {
    Text(if (room?.likesEnabled == 1) "关闭观众点赞" else "开启观众点赞")
}
