/*
 * Composable screens for a drama-creator client: a login gate, an application form shown until the
 * creator's role is approved, and then four bottom tabs for home, work, income and account. Three
 * view models are built from one shared container; the screens collect their flows and send user
 * actions back to their methods, such as login, load, apply and the submit calls. Server records
 * arrive as string-keyed maps and are always read through the text, long, money and status helpers
 * at the end of the file, which turn missing or malformed values into an empty string, zero or a
 * pending label.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torlarix.android.data.AppContainer
import com.torlarix.android.ui.theme.TorlarixTheme

@Composable
fun CreatorApp(container: AppContainer) {
    TorlarixTheme {
        // The viewModel initializer lambda runs only when no model of that type exists yet for the
        // current owner, so recompositions get the same instances, and all three share one
        // container.
        val user: UserViewModel = viewModel { UserViewModel(container) }
        val vm: DramaCreatorViewModel = viewModel { DramaCreatorViewModel(container) }
        val wechatVm: WechatSyncViewModel = viewModel { WechatSyncViewModel(container) }
        // The session token is the only input to the login gate; any non-null value counts as
        // logged in.
        val token by container.session.token.collectAsState()
        val profile by vm.profile.collectAsState()
        // The early return skips everything below, so vm.load and the tab state are only reached
        // once a token exists.
        if (token == null) {
            CreatorLogin(user)
            return@TorlarixTheme
        }
        // Keyed on the token, so load runs once per distinct token value, for example again after
        // logging out and back in as another account, and not on every recomposition.
        LaunchedEffect(token) {
            vm.load()
        }
        // The tab index runs from 0 to 3, in the order of the titles below, and is reset to 0
        // whenever this part leaves composition, such as when a logout brings back the login form.
        var selected by remember { mutableIntStateOf(0) }
        // Read through the collected profile, so that a new role recomposes this screen.
        val label = roleLabel(profile["role_type"].text())
        Scaffold(
            bottomBar = {
                NavigationBar {
                    // The list position of each title is the tab value, so reordering these titles
                    // also needs the when branches below to be reordered.
                    listOf("首页", "工作", "收益", "我的").forEachIndexed { index, title ->
                        NavigationBarItem(
                            selected = selected == index,
                            onClick = { selected = index },
                            icon = {},
                            label = { Text(title) }
                        )
                    }
                }
            }
        ) { padding ->
            Box(Modifier.padding(padding)) {
                // A user without an approved role sees the application form on every tab. The bottom
                // bar stays visible but does not change what is shown.
                if (!vm.approved) {
                    // The form receives the collected profile, so its submitted-application card
                    // appears as soon as a reload adds an "application" entry.
                    CreatorApply(vm, profile)
                } else {
                    // Index 3 and any other value fall through to the account page.
                    when (selected) {
                        0 -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("${label}工作台", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                            // The heading label is read from the profile's role_type, while this
                            // description is read from vm.role.
                            Text(roleDescription(vm.role), color = Color.Gray)
                            WechatSyncPage(wechatVm)
                        }
                        1 -> CreatorWorkPage(vm)
                        2 -> CreatorIncomePage(vm)
                        else -> CreatorAccountPage(vm, user)
                    }
                }
            }
        }
    }
}

/**
 * Local account and password fields; loading and error come from the user view model, and a
 * successful login shows up only as a new session token in CreatorApp.
 */
@Composable
private fun CreatorLogin(user: UserViewModel) {
    var account by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // While loading is true the button is disabled, which keeps a second login from starting, and
    // its text changes.
    val loading by user.loading.collectAsState()
    val message by user.error.collectAsState()
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(
            "挑手短剧创作者",
            Modifier.padding(top = 64.dp),
            fontSize = 25.sp,
            fontWeight = FontWeight.Bold
        )
        Text("登录后选择创作身份，开始剧本、演出、导演和版权合作")
        OutlinedTextField(
            value = account,
            onValueChange = { account = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("登录账号") }
        )
        // For example, pasting "ab中 c" leaves "ab c": the space is kept because the range starts
        // at the space character.
        OutlinedTextField(
            value = password,
            // Only printable ASCII characters are kept in the password
            onValueChange = { password = it.filter { c -> c in ' '..'~' } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("登录密码") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            )
        )
        ErrorView(message)
        // The account is trimmed, but the password is sent exactly as typed, including leading or
        // trailing spaces; both must be non-blank for the button to be enabled.
        Button(
            onClick = { user.login(account.trim(), password) },
            modifier = Modifier.fillMaxWidth(),
            enabled = account.isNotBlank() && password.isNotBlank() && !loading
        ) {
            Text(if (loading) "登录中..." else "登录创作者中心")
        }
    }
}

@Composable
private fun CreatorApply(vm: DramaCreatorViewModel, profile: Map<String, Any?>) {
    // Form state is local to this composable and starts as "writer", so a radio is always
    // selected; nothing is prefilled from an earlier application.
    var role by remember { mutableStateOf("writer") }
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var idNumber by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }
    var motivation by remember { mutableStateOf("") }
    var certaintySig by remember { mutableStateOf("") }
    // Any map under "application" counts as a submitted application; its contents are not read
    // here.
    val application = profile["application"] as? Map<*, *>
    val working by vm.loading.collectAsState()
    LazyColumn(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text("开通创作者", fontWeight = FontWeight.Bold, fontSize = 25.sp)
            Text("免费短剧仍从商城 APP 原入口发布；创作者身份用于影视合作、演出、导演和版权授权。")
        }
        if (application != null) {
            item {
                Card {
                    Text("已提交创作者申请，可查看审核进度", Modifier.padding(14.dp))
                }
            }
        }
        item {
            Text("申请身份", fontWeight = FontWeight.Bold)
            // The first value in each pair is the role id that apply receives, and the second is
            // only the label shown.
            listOf("writer" to "编剧", "actor" to "演员", "director" to "导演", "copyright" to "版权人").forEach { (id, label) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = role == id, onClick = { role = id })
                    Text(label)
                }
            }
        }
        item {
            // Follows the radio selected in this form, not the role stored in the profile.
            Text(roleDescription(role), color = Color.Gray)
        }
        item {
            OutlinedTextField(name, { name = it }, label = { Text("姓名") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            // Uses the same printable-ASCII filter as the password, so full-width digits typed in
            // a Chinese layout are dropped rather than converted.
            OutlinedTextField(
                phone,
                { phone = it.filter { c -> c in ' '..'~' } },
                label = { Text("手机号") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )
        }
        item {
            OutlinedTextField(
                idNumber,
                { idNumber = it.filter { c -> c in ' '..'~' } },
                label = { Text("身份证号（脱敏留存）") },
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = agreed, onCheckedChange = { agreed = it })
                Text("确认信息真实，并同意平台实名认证与隐私说明")
            }
        }
        item {
            OutlinedTextField(motivation, { motivation = it }, label = { Text("创作者声明（选填）") }, minLines = 3, modifier = Modifier.fillMaxWidth())
        }
        item {
            OutlinedTextField(certaintySig, { certaintySig = it }, label = { Text("Certainty DID（选填）") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            ErrorView(vm.error.collectAsState().value)
            // Only working gates the button; the checkbox value and possibly blank fields go to
            // apply as they are, and every text field is trimmed first.
            Button(
                onClick = {
                    vm.apply(
                        role,
                        name.trim(),
                        phone.trim(),
                        idNumber.trim(),
                        agreed,
                        motivation.trim(),
                        certaintySig.trim()
                    )
                },
                Modifier.fillMaxWidth().height(52.dp),
                enabled = !working
            ) { Text(if (working) "提交中..." else "提交申请") }
            // Reloads through the same load used after login, so an approved role can replace
            // this form.
            TextButton(onClick = vm::load) { Text("刷新审核状态") }
        }
    }
}

@Composable
private fun CreatorWorkPage(vm: DramaCreatorViewModel) {
    // Above each work page: the server's refusal of the last call, or else the last submission's
    // success text.
    val error = vm.error.collectAsState().value
    Column {
        ErrorView(error)
        // When both values are set, only the error is shown; the success text comes back once
        // error becomes null.
        vm.operationSuccess.collectAsState().value?.takeIf { error == null }?.let {
            Text(it, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = Color(0xFF2E7D32))
        }
        when (vm.role) {
            "writer" -> WriterWorkPage(vm)
            "actor" -> ActorWorkPage(vm)
            "director" -> DirectorWorkPage(vm)
            else -> CopyrightWorkPage(vm)
        }
    }
}

@Composable
private fun WriterWorkPage(vm: DramaCreatorViewModel) {
    val ips by vm.ips.collectAsState()
    val items by vm.items.collectAsState()
    // 0L stands for no IP chosen; IpSelector then shows its placeholder unless some IP has no
    // readable id, because long() also maps that to 0.
    var ip by remember { mutableLongStateOf(0L) }
    var title by remember { mutableStateOf("") }
    var genre by remember { mutableStateOf("") }
    var synopsis by remember { mutableStateOf("") }
    LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Text("新建剧本投稿", fontWeight = FontWeight.Bold, fontSize = 20.sp)
            Text("请先在挑手开发工作台创建/选择 IP，再提交剧本由 IP 方审核。")
        }
        item {
            IpSelector(ips, ip) { ip = it }
        }
        item {
            OutlinedTextField(title, { title = it }, label = { Text("剧本标题") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            OutlinedTextField(genre, { genre = it }, label = { Text("题材，如都市/古装/悬疑") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            OutlinedTextField(synopsis, { synopsis = it }, label = { Text("简介") }, minLines = 3, modifier = Modifier.fillMaxWidth())
        }
        item {
            // The fields are cleared as soon as submitScript returns, whatever the server later
            // answers, and the chosen ip is kept for the next script; the text is passed
            // untrimmed.
            Button(
                onClick = {
                    vm.submitScript(ip, title, synopsis, genre)
                    title = ""; synopsis = ""; genre = ""
                },
                Modifier.fillMaxWidth(),
                // A script is submitted to a chosen IP only.
                enabled = ip > 0
            ) { Text("提交剧本") }
        }
        item { Text("我的剧本", fontWeight = FontWeight.Bold) }
        // vm.items holds the record list for the current role, and this page reads it as scripts
        // with title, content, status and summary keys.
        items(items) { item ->
            CreatorRecord(item["title"].text(), item["content"].text(), item["status"].status(), item["summary"].text())
        }
    }
}

@Composable
private fun ActorWorkPage(vm: DramaCreatorViewModel) {
    val items by vm.items.collectAsState()
    val applications by vm.applications.collectAsState()
    // One note is shared by every opportunity card and is not cleared after applying, so the same
    // text goes with each application.
    var note by remember { mutableStateOf("") }
    LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("演员机会", fontWeight = FontWeight.Bold, fontSize = 20.sp) }
        item {
            OutlinedTextField(note, { note = it }, label = { Text("自我介绍 / 演出经历") }, minLines = 3, modifier = Modifier.fillMaxWidth())
        }
        items(items) { work ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(work["title"].text(), fontWeight = FontWeight.Bold)
                    Text(work["description"].text(), maxLines = 4)
                    Button(
                        onClick = { vm.applyCollaboration(work["id"].long(), note) },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("申请应聘") }
                }
            }
        }
        item { Text("应聘状态", fontWeight = FontWeight.Bold) }
        items(applications) { app ->
            CreatorRecord(app["title"].text(), app["project"].text(), app["status"].status(), app["reason"].text())
        }
    }
}

@Composable
private fun DirectorWorkPage(vm: DramaCreatorViewModel) {
    // Like the writer page this one picks an IP, but its button below is not gated on ip, so 0L is
    // passed when none is chosen.
    val ips by vm.ips.collectAsState()
    val items by vm.items.collectAsState()
    val applications by vm.applications.collectAsState()
    var ip by remember { mutableLongStateOf(0L) }
    var title by remember { mutableStateOf("") }
    var synopsis by remember { mutableStateOf("") }
    var genre by remember { mutableStateOf("") }
    var sample by remember { mutableStateOf("") }
    LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("寻找导演 / 投递导演作品", fontWeight = FontWeight.Bold, fontSize = 20.sp) }
        item {
            IpSelector(ips, ip) { ip = it }
        }
        item {
            OutlinedTextField(title, { title = it }, label = { Text("寻导目标") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            OutlinedTextField(synopsis, { synopsis = it }, label = { Text("项目/作品简介") }, minLines = 3, modifier = Modifier.fillMaxWidth())
        }
        item {
            OutlinedTextField(genre, { genre = it }, label = { Text("题材 / 档期 / 要求") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            OutlinedTextField(sample, { sample = it }, label = { Text("样片链接（可选）") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            // For example, synopsis "Short plot" with sample "a link" sends "Short plot\na link",
            // while a blank sample sends the synopsis alone.
            Button({
                // The requirements go in as the role and the sample link, when given, after the
                // description; no reward is asked here.
                vm.createCollaboration(ip, title, genre, "", if (sample.isBlank()) synopsis else "$synopsis\n$sample")
                // Cleared right after the call, as on the writer page; the chosen ip stays.
                title = ""; synopsis = ""; genre = ""; sample = ""
            }, Modifier.fillMaxWidth()) { Text("发布导演合作") }
        }
        item { Text("导演投递记录", fontWeight = FontWeight.Bold) }
        // The same items list is read here as collaborations, with the role name as subtitle and
        // the description as detail.
        items(items) { work ->
            CreatorRecord(work["title"].text(), work["role_name"].text(), work["status"].status(), work["description"].text())
        }
        item { Text("合作申请", fontWeight = FontWeight.Bold) }
        items(applications) { app ->
            CreatorRecord(app["title"].text(), app["project"].text(), app["status"].status(), app["reason"].text())
        }
    }
}

@Composable
private fun CopyrightWorkPage(vm: DramaCreatorViewModel) {
    val items by vm.items.collectAsState()
    var title by remember { mutableStateOf("") }
    var intro by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Text("合同优先版权合作", fontWeight = FontWeight.Bold, fontSize = 20.sp)
            Text("不以网剧版权合作为主攻方向。版权方可提交 5 分钟以内授权片段，按合同条款完成报备；非授权或超长样片将被驳回。")
        }
        item {
            OutlinedTextField(title, { title = it }, label = { Text("合作项目/片段标题") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            OutlinedTextField(intro, { intro = it }, label = { Text("简介 / 授权范围") }, minLines = 3, modifier = Modifier.fillMaxWidth())
        }
        item {
            OutlinedTextField(category, { category = it }, label = { Text("分类") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            OutlinedTextField(url, { url = it }, label = { Text("授权片段链接 / 合同编号") }, modifier = Modifier.fillMaxWidth())
        }
        item {
            // The arguments go in as title, url, category and intro, which is not the order of the
            // fields on screen; all four are cleared right after the call.
            Button({ vm.submitCopyright(title, url, category, intro); title=""; intro=""; category=""; url="" }, Modifier.fillMaxWidth()) { Text("提交版权合作") }
        }
        item { Text("报备记录", fontWeight = FontWeight.Bold) }
        items(items) { item ->
            CreatorRecord(item["title"].text(), item["rights_proof"].text(), item["status"].status(), item["description"].text())
        }
    }
}

@Composable
private fun CreatorIncomePage(vm: DramaCreatorViewModel) {
    // The total is shown through the string template exactly as the flow emits it, with no
    // rounding or formatting here.
    val total by vm.incomeTotal.collectAsState()
    val works by vm.works.collectAsState()
    LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Card {
                Column(Modifier.padding(16.dp)) {
                    Text("累计收益（分账）", color = Color.Gray)
                    Text("$total 元", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // The empty-state text is added only for an empty list; items(works) then adds nothing.
        if (works.isEmpty()) item { Text("暂无收益记录", color = Color.Gray) }
        // A blank title falls back to a generic label, and share_amount goes through money(), so
        // "12.5" shows as 12.5 and a missing value shows as 0.0.
        items(works) { work ->
            CreatorRecord(
                work["title"].text().ifBlank { "合作作品" },
                "分账 ${work["share_amount"].money()} 元",
                work["status"].status(),
                work["role"].text()
            )
        }
    }
}

@Composable
private fun CreatorAccountPage(vm: DramaCreatorViewModel, user: UserViewModel) {
    // The profile is collected again here, so the bound account updates after any reload.
    val profile by vm.profile.collectAsState()
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("当前身份：${roleLabel(vm.role)}", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // A missing, blank or literal "null" external_account shows the unbound label.
        Text("挑手账号：${profile["external_account"].text().ifBlank { "未绑定" }}", color = Color.Gray)
        Text("审核通过的创作者身份可用于对应合作，免费短剧仍从商城 APP 原入口发布。", color = Color.Gray)
        // After logout the token is expected to become null, which sends CreatorApp back to the
        // login form.
        Button({ user.logout() }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF555555))) { Text("退出当前创作者账号") }
    }
}

/**
 * Shows the title of the selected IP on a button and opens a dialog listing every IP; picking one
 * reports its id through onSelect and closes the dialog.
 */
@Composable
private fun IpSelector(ips: List<Map<String, Any?>>, value: Long, onSelect: (Long) -> Unit) {
    var open by remember { mutableStateOf(false) }
    // Matching uses long() on each id, so a value of 0 can match an entry whose id is missing or
    // unparseable.
    val current = ips.firstOrNull { it["id"].long() == value }
    OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
        // When nothing matches, current is null, null.text() gives "", and the placeholder is
        // shown instead.
        Text(current?.get("title").text().ifBlank { "选择合作 IP" })
    }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { open = false }) { Text("关闭") } },
            title = { Text("选择 IP") },
            text = {
                LazyColumn {
                    // Each row passes its parsed id, which is 0L for an entry without a readable
                    // id; the confirm button only closes the dialog.
                    items(ips) { item ->
                        val id = item["id"].long()
                        TextButton(
                            onClick = {
                                onSelect(id)
                                open = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text(item["title"].text(), maxLines = 1) }
                    }
                }
            }
        )
    }
}

@Composable
internal fun CreatorRecord(title: String, subtitle: String, status: String, detail: String) {
    Card {
        Column(Modifier.padding(15.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(title, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                Text(status, color = Color(0xFFE93323), fontSize = 12.sp)
            }
            if (subtitle.isNotBlank()) Text(subtitle, color = Color.Gray, fontSize = 12.sp, maxLines = 2)
            if (detail.isNotBlank()) Text(detail, Modifier.padding(top = 5.dp), fontSize = 12.sp, maxLines = 3)
        }
    }
}

/**
 * Unknown or empty roles get the generic creator label.
 */
private fun roleLabel(role: String) = when (role) {
    "writer" -> "编剧"
    "actor" -> "演员"
    "director" -> "导演"
    "copyright" -> "版权人"
    else -> "创作者"
}

private fun roleDescription(role: String) = when (role) {
    "writer" -> "挑选 IP、投稿剧本，剧本投拍后获得分账收益，支持查看署名短剧收入"
    "actor" -> "获取短剧合作机会，出演获得分账收益，支持查看署名短剧收入"
    "director" -> "创建演员合作项目，审核合作进展并查看署名短剧收入"
    else -> "以个人身份与平台开展成品剧版权合作并获得收益"
}

// Blank values and the literal "null" are treated as empty
private fun Any?.text(): String =
    this?.toString()?.takeIf { it.isNotBlank() && it != "null" } ?: ""

/**
 * A Number is truncated, so 3.9 becomes 3; the string "42" becomes 42, while "4.2", null or "" all
 * give 0.
 */
private fun Any?.long(): Long =
    (this as? Number)?.toLong() ?: text().toLongOrNull() ?: 0L

/**
 * The same order as long(): Number first, then parsing the text(), then 0.0, so "abc" shows as
 * 0.0.
 */
private fun Any?.money(): Double =
    (this as? Number)?.toDouble() ?: text().toDoubleOrNull() ?: 0.0

// Review status code: 1 approved, 2 rejected, anything else pending
private fun Any?.status(): String = when (long()) {
    // The code goes through long(), so 1, 1.0 and "1" are all approved, while "1.0" fails
    // toLongOrNull, becomes 0 and shows as pending.
    1L -> "已通过"
    2L -> "已拒绝"
    else -> "审核中"
}

// The same helpers in the call form the work-page items use (other JVM names than the extensions).
@JvmName("textOf") internal fun text(value: Any?) = value.text()
/**
 * Without these JVM names, text(value) and the extension Any?.text() would both compile to a
 * static text(Object) in the same file class and clash.
 */
@JvmName("longOf") internal fun long(value: Any?) = value.long()
@JvmName("moneyOf") internal fun money(value: Any?) = value.money()
@JvmName("statusOf") internal fun status(value: Any?) = value.status()
/**
 * Narrowed with toInt(), so values outside the Int range wrap instead of being clamped.
 */
internal fun asInt(value: Any?) = value.long().toInt()
/**
 * Unlike money(), an unreadable value gives null rather than 0.0, so callers can tell a missing
 * number from zero.
 */
internal fun asDouble(value: Any?): Double? = (value as? Number)?.toDouble() ?: value.text().toDoubleOrNull()

enum class RoleMode { ROLE }

// WeChat official-account sync: the accounts to authorize or revoke, and the contents to publish
// with their records. It reloads on each resume, so a finished authorization shows on return.
@Composable
private fun WechatSyncPage(vm: WechatSyncViewModel) {
    // The State objects themselves, not their values, are handed to the item composables below, so
    // those children read the current overview and loading when they recompose.
    val data = vm.overview.collectAsState()
    val loading = vm.loading.collectAsState()
    val uriHandler = LocalUriHandler.current
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        // A Lifecycle delivers ON_RESUME to a newly added observer when the owner is already
        // resumed, so this also loads once when the page first appears.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) vm.load() }
        owner.lifecycle.addObserver(observer)
        WechatSyncObserverDisposable(owner, observer)
    }
    LazyColumn {
        item {
            Text("公众号同步", fontWeight = FontWeight.Bold)
            ErrorView(vm.error.collectAsState().value)
        }
        // The revoke button is added under the account's own content, only for accounts marked
        // authorized; uriHandler::openUri is passed as the function for opening URIs.
        items(data.value.accounts) { account ->
            WechatAccountItemContent(account, vm, uriHandler::openUri, loading)
            if (account.authorized) TextButton({ vm.revoke(account.platform) }) { Text("取消授权") }
        }
        // Each content item gets the whole overview State and the loading State, not just its own
        // values.
        items(data.value.contents) { content -> WechatContentItemContent(content, vm, data, loading) }
    }
}
