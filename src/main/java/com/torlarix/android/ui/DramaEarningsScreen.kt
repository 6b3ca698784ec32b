package com.torlarix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Drama earnings: the total, then one row per settlement (date, points, amount).
@Composable
fun DramaEarningsScreen(viewModel: DramaEarningsViewModel, onBack: () -> Unit) {
    val earnings by viewModel.earnings.collectAsState()
    val error by viewModel.error.collectAsState()
    LaunchedEffect(Unit) { viewModel.load() }
    LazyColumn {
        item { AppTopBar("短剧收益", onBack) }
        item { ErrorView(error) }
        item {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text("累计收益", color = Color.Gray)
                Text(money(earnings.total), fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
        }
        if (earnings.list.isEmpty()) item { EmptyView("暂无收益记录") }
        items(earnings.list) { row ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
                Text(row.date, Modifier.weight(1f))
                Text("${row.points} 积分", Modifier.weight(1f), color = Color.Gray)
                Text(money(row.amount), fontWeight = FontWeight.Bold)
            }
            HorizontalDivider()
        }
    }
}
