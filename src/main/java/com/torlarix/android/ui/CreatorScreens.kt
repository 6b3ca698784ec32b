/*
 * Builds the creator flow in Compose: a hub of three entry cards, a text post screen, and a live
 * screen that shows either a real-name application form or a room starter. The two larger screens
 * collect state flows from a shared SocialViewModel, keep form input in remembered local state,
 * and send user actions back to the view model, while navigation leaves through callbacks. Image
 * picks go through GetContent launchers, and every non-null result is handed to the view model for
 * upload. Each list row is a small private composable, and several of them invoke an item object
 * inside the LazyItemScope.
 */
package com.torlarix.android.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Only lays out the hub; every action goes to a callback from the caller, and the live square link
 * sits in the top bar's trailing slot.
 */
@Composable
fun CreatorHubScreen(
    onText: () -> Unit,
    onCamera: () -> Unit,
    onLive: () -> Unit,
    onLiveSquare: () -> Unit,
    onBack: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AppTopBar(title = "创作中心", onBack = onBack) {
            TextButton(onClick = onLiveSquare) { Text("直播广场") }
        }
        Text("分享此刻，发现更多美好", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        CreatorOption("文字", "发布图文、生活记录和好物分享", Icons.Filled.TextFields, onText)
        CreatorOption("相机", "拍照或分段拍摄，支持背景音乐和美颜", Icons.Filled.CameraAlt, onCamera)
        CreatorOption("开直播", "自动分配推流地址，使用摄像头直接开播", Icons.Filled.VideoCall, onLive)
    }
}

/**
 * The whole card is the click target, so a tap on the icon, the title or the subtitle runs the
 * same onClick.
 */
@Composable
private fun CreatorOption(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
    ) {
        Row(modifier = Modifier.padding(22.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has a null content description, so accessibility services read only the
            // title and subtitle texts.
            Icon(icon, null, modifier = Modifier.size(42.dp), tint = Color(0xFFE93323))
            Column(modifier = Modifier.padding(start = 18.dp)) {
                Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = Color.Gray)
            }
        }
    }
}

/**
 * Publishing is driven from the view model: the footer calls publishText, and the screen leaves
 * only once the publishSuccess flow turns true, which the effects below watch.
 */
@Composable
fun TextPostScreen(viewModel: SocialViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val pendingImages by viewModel.pendingImages.collectAsState()
    val publishSuccess by viewModel.publishSuccess.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val uploadStatus by viewModel.uploadStatus.collectAsState()
    // Held with remember, so the draft survives recomposition but is not saved across activity
    // recreation.
    val text = remember { mutableStateOf("") }
    // GetContent yields null when the picker is cancelled, and that case uploads nothing.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) viewModel.uploadImage(uri, context.contentResolver)
    }

    // Runs once per entry into the screen and clears a success flag left over from an earlier
    // publish, so the effect below does not close the screen at once. It also clears any old
    // error.
    LaunchedEffect(Unit) {
        viewModel.publishSuccess.value = false
        viewModel.clearError()
    }
    // The image list lives on the shared view model and LiveCreateScreen reads it too, so it is
    // cleared after a publish. Otherwise the next post or live application would start with these
    // images. The flag is read itself, as the value captured at the first composition may be a
    // stale one that the effect above has just cleared.
    LaunchedEffect(publishSuccess) {
        if (viewModel.publishSuccess.value) {
            viewModel.publishSuccess.value = false
            viewModel.pendingImages.value = emptyList()
            onBack()
        }
    }

    LazyColumn(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            TextPostIntro(onBack)
        }
        item {
            TextPostTextField(text)
        }
        // The header row appears only when at least one image exists. For example, three images
        // give this header plus rows for indexes 0, 1 and 2.
        if (pendingImages.isNotEmpty()) {
            item {
                TextPostImages(pendingImages)
            }
        }
        items(pendingImages.size) { i ->
            TextPostItem(pendingImages, i)
        }
        item {
            TextPostPickButton(launcher, loading)
        }
        // The status row is added only while uploadStatus is non-null.
        uploadStatus?.let {
            item { TextPostStatus(it) }
        }
        item {
            TextPostError(viewModel)
        }
        item {
            TextPostFooter(viewModel, text, loading)
        }
    }
}

/**
 * Shows one of two forms, chosen by the creator status map. An approved user picks a category and
 * starts a room. Anyone else fills in the real-name application, which is sent through
 * applyCreator.
 */
@Composable
fun LiveCreateScreen(viewModel: SocialViewModel, onCreated: (Long) -> Unit, onBack: () -> Unit) {
    val createdId by viewModel.createdLiveId.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val creatorStatus by viewModel.creatorStatus.collectAsState()
    // The comparison with true means a missing key, a null value or a non-Boolean value all count
    // as not approved.
    val isApproved = creatorStatus["approved"] == true
    // The safe cast turns any value that is not a map into null, and null hides the pending
    // application text and the refresh button.
    val application = creatorStatus["application"] as? Map<*, *>

    // Both branches share this category, and it starts as entertainment, so the extra image upload
    // row is hidden at first.
    val category = remember { mutableStateOf("entertainment") }
    val realName = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val idCard = remember { mutableStateOf("") }
    val agreed = remember { mutableStateOf(false) }
    // Starts empty, and a key that is absent reads as unchecked.
    val ecommerceChecklist = remember { mutableStateOf(mapOf<String, Boolean>()) }
    val pendingImages by viewModel.pendingImages.collectAsState()
    val idCardFront by viewModel.idCardFront.collectAsState()
    val idCardBack by viewModel.idCardBack.collectAsState()
    // One launcher serves both sides of the ID card. This flag goes to the photo row and is read
    // when the pick result arrives, to tell uploadIdCard which side to fill.
    val selectingFront = remember { mutableStateOf(true) }
    val context = LocalContext.current
    val imageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) viewModel.uploadImage(uri, context.contentResolver)
    }
    val idCardLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) viewModel.uploadIdCard(uri, context.contentResolver, selectingFront.value)
    }

    // The status is fetched on every entry to the screen, and the refresh button can fetch it
    // again later.
    LaunchedEffect(Unit) { viewModel.loadCreatorStatus() }
    // The id is set back to null before navigating, so the same room id does not fire onCreated a
    // second time.
    LaunchedEffect(createdId) { createdId?.let { viewModel.createdLiveId.value = null; onCreated(it) } }

    LazyColumn(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(13.dp)) {
        item {
            LiveCreateHeader(isApproved, onBack)
        }
        item {
            LiveCreateError(error)
        }
        if (!isApproved) {
            if (application != null) {
                item {
                    LiveCreateApplication(application)
                }
            }
            item {
            }
            item {
                LiveCreateCategoryPicker(category)
            }
            item {
                LiveCreateCategoryInfo(category)
            }
            item {
                RealNameField(realName)
            }
            item {
                PhoneField(phone)
            }
            item {
                IdCardField(idCard)
            }
            item {
                LiveCreateIdCards(idCardLauncher, selectingFront, loading, idCardFront, idCardBack)
            }
            // Categories other than entertainment also need supporting images
            if (category.value != "entertainment") {
                item {
                    LiveCreateImages(imageLauncher, pendingImages)
                }
            }
            item {
                LiveCreateAgreement(agreed)
            }
            item {
                LiveCreateApply(
                    viewModel, realName, phone, idCard,
                    idCardFront, idCardBack, agreed, loading, category,
                )
            }
            // Lets a user with a pending application poll the review result without leaving the
            // screen.
            if (application != null) {
                item {
                    LiveCreateApplicationAction(viewModel)
                }
            }
        } else {
            item {
            }
            item {
                LiveCreateCategoryPicker(category)
            }
            // The checklist rows appear only for the ecommerce category, and their ticks are sent
            // with createLive.
            if (category.value == "ecommerce") {
                item {
                }
                // Each of the five key and label pairs becomes its own list row, and the key is
                // what gets stored in ecommerceChecklist.
                listOf(
                    "identity" to "已核对主播身份与实名信息",
                    "products" to "已核对商品信息与商品资质",
                    "script" to "已审核直播话术，无虚假或夸大宣传",
                    "materials" to "已审核图片、视频、字幕等素材",
                    "qualifications" to "已确认类目所需资质均在有效期内",
                ).forEach { (key, label) ->
                    item {
                        LiveCreateChecklistItem(key, label, ecommerceChecklist)
                    }
                }
            }
            item {
                LiveCreateStart(viewModel, category, ecommerceChecklist, loading)
            }
            item {
            }
        }
    }
}

@Composable
private fun LazyItemScope.TextPostIntro(onBack: () -> Unit) {
    // Builds the item object and invokes it with the LazyItemScope as receiver.
    with(TextPostTopBarItem(onBack)) { invoke() }
}

@Composable
private fun LazyItemScope.TextPostTextField(text: MutableState<String>) {
    with(TextPostContentItem(text)) { invoke() }
}

@Composable
private fun LazyItemScope.TextPostImages(pendingImages: List<String>) {
    // rememberUpdatedState hands the item object a State that always holds the latest list, even
    // though the object is built with the value of one composition.
    with(TextPostImageCountItem(rememberUpdatedState(pendingImages))) { invoke() }
}

@Composable
private fun TextPostItem(pendingImages: List<String>, i: Int) {
    // The index comes from items(pendingImages.size), so it is in range. The caption counts from
    // one, so index 0 is labelled 图片 1, and the height is capped at 220 dp.
    AsyncImage(model = pendingImages[i], contentDescription = "图片 ${i + 1}", modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp))
}

@Composable
private fun TextPostPickButton(
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    loading: Boolean,
) {
    // The picker is limited to image MIME types, and the button is disabled while the view model's
    // loading flag is true.
    TextButton(onClick = { launcher.launch("image/*") }, enabled = !loading) {
        Text("添加图片")
    }
}

@Composable
private fun TextPostStatus(status: String) {
    Text(status, color = Color.Gray)
}

@Composable
private fun TextPostError(viewModel: SocialViewModel) {
    // The error is collected inside this row, so a change to the error recomposes only this item.
    ErrorView(viewModel.error.collectAsState().value)
}

@Composable
private fun TextPostFooter(viewModel: SocialViewModel, text: MutableState<String>, loading: Boolean) {
    // Sends the current text as it is; this button checks only the loading flag, not the content.
    TextButton(
        onClick = { viewModel.publishText(text.value) },
        enabled = !loading,
    ) { Text("发布") }
}

@Composable
private fun LiveCreateHeader(alreadyApproved: Boolean, onBack: () -> Unit) {
    AppTopBar(if (alreadyApproved) "开直播" else "主播实名认证", onBack)
}

@Composable
private fun LiveCreateError(error: String?) {
    ErrorView(error)
}

@Composable
private fun LiveCreateApplication(application: Map<*, *>) {
    // Falls back to an empty name when the map has no real_name entry.
    Text("已提交认证：${application["real_name"] ?: ""}（审核中）", color = Color.Gray)
}

@Composable
private fun LiveCreateCategoryPicker(category: MutableState<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The selected category shows as a filled button whose click does nothing, and the others
        // are outlined buttons that switch to their key. With lifestyle selected, for example,
        // tapping 娱乐 sets entertainment.
        listOf("entertainment" to "娱乐", "lifestyle" to "生活", "ecommerce" to "电商带货").forEach { (key, label) ->
            if (category.value == key) Button(onClick = {}) { Text(label) } else OutlinedButton(onClick = { category.value = key }) { Text(label) }
        }
    }
}

@Composable
private fun LiveCreateCategoryInfo(category: MutableState<String>) {
    Text(if (category.value == "entertainment") "娱乐直播需完成实名认证" else "该类目还需上传资质或场景图片", color = Color.Gray)
}

@Composable
private fun LazyItemScope.LiveCreateIdCards(
    idCardLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    selectingFront: MutableState<Boolean>,
    loading: Boolean,
    idCardFront: String?,
    idCardBack: String?,
) {
    // orEmpty turns a missing photo URL into an empty string, so the item object always receives
    // non-null string states.
    with(LiveCreateIdCardPhotosItem(idCardLauncher, selectingFront, rememberUpdatedState(loading), rememberUpdatedState(idCardFront.orEmpty()), rememberUpdatedState(idCardBack.orEmpty()))) { invoke() }
}

@Composable
private fun LiveCreateImages(
    imageLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    pendingImages: List<String>,
) {
    // The label shows how many images the shared list holds, and that count includes images added
    // from the text post screen.
    OutlinedButton(onClick = { imageLauncher.launch("image/*") }) { Text("上传资质图片（已传 ${pendingImages.size} 张）") }
}

@Composable
private fun LiveCreateAgreement(agreed: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = agreed.value, onCheckedChange = { agreed.value = it })
        Text("我已阅读并同意主播入驻声明")
    }
}

@Composable
private fun LiveCreateApply(
    viewModel: SocialViewModel,
    realName: MutableState<String>,
    phone: MutableState<String>,
    idCard: MutableState<String>,
    idCardFront: String?,
    idCardBack: String?,
    agreed: MutableState<Boolean>,
    loading: Boolean,
    category: MutableState<String>,
) {
    // Every field, both ID card photos and the consent are needed before the form can be sent.
    val complete = listOf(realName.value, phone.value, idCard.value, idCardFront.orEmpty(), idCardBack.orEmpty()).all { it.isNotBlank() } && agreed.value
    Button(onClick = { viewModel.applyCreator(realName.value, phone.value, idCard.value, category.value, agreed.value) }, enabled = complete && !loading, modifier = Modifier.fillMaxWidth()) {
        Text("提交认证")
    }
}

@Composable
private fun LiveCreateApplicationAction(viewModel: SocialViewModel) {
    TextButton(onClick = { viewModel.loadCreatorStatus() }) { Text("刷新审核状态") }
}

@Composable
private fun LiveCreateChecklistItem(
    key: String,
    label: String,
    ecommerceChecklist: MutableState<Map<String, Boolean>>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A new map is assigned instead of changing the old one, so the state change triggers
        // recomposition. Ticking products on an empty map gives {products=true}, and unticking it
        // later stores false rather than removing the key.
        Checkbox(checked = ecommerceChecklist.value[key] == true, onCheckedChange = { ecommerceChecklist.value = ecommerceChecklist.value + (key to it) })
        Text(label)
    }
}

@Composable
private fun LiveCreateStart(
    viewModel: SocialViewModel,
    category: MutableState<String>,
    ecommerceChecklist: MutableState<Map<String, Boolean>>,
    loading: Boolean,
) {
    // The boolean tells createLive whether the category is ecommerce. The checklist map is passed
    // as it is, with unticked items either false or absent.
    Button(onClick = { viewModel.createLive(category.value == "ecommerce", ecommerceChecklist.value) }, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
        Text("创建直播间")
    }
}
