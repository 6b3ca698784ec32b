/*
 * Adds one card per work map to a lazy list. Each card shows the title and, only when the work's
 * creator_follow value converts to 1, a role line and an apply-by-role button. It also shows the
 * reward in BrandOrange when that reward is above zero. Tapping the button passes the work's id
 * and RoleMode.ROLE to the view model's selectWork.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torlarix.android.ui.theme.BrandOrange
import androidx.compose.ui.unit.dp

internal fun LazyListScope.ActorWorkCardItem(
    items: List<Map<String, Any?>>,
    viewModel: DramaCreatorViewModel,
    messageState: MutableState<String?>
) {
    items(items) { work ->
        val followsCreator = asInt(work["creator_follow"]) == 1
        Card {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(text(work["title"]), style = MaterialTheme.typography.titleMedium, maxLines = 2)
                if (followsCreator) Text("角色：${text(work["role_name"])}", color = Color.Gray)
                // When asDouble gives null the reward counts as 0.0, so, like zero or a negative
                // value, it hides the price line; 12.5 shows, 0 does not.
                val reward = asDouble(work["reward"]) ?: 0.0
                if (reward > 0) Text(money(reward), color = BrandOrange, style = MaterialTheme.typography.bodyMedium)
                if (followsCreator) {
                    Button(
                        onClick = { viewModel.selectWork(asInt(work["id"]), RoleMode.ROLE) },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("按角色应征") }
                }
            }
        }
    }
}
