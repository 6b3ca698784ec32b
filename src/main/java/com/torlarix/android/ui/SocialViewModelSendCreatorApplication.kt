package com.torlarix.android.ui

/**
 * idCardFront, idCardBack and pendingImages are read at call time, and intro is always fixed.
 */
suspend fun SocialViewModel.sendCreatorApplication(realName: String, phone: String, idCard: String, category: String, declaration: Boolean) = api.applyCreator(mapOf("real_name" to realName, "phone" to phone, "intro" to "直播创作者认证", "id_card" to idCard, "id_card_front" to idCardFront.value, "id_card_back" to idCardBack.value, "category" to category, "qualification_files" to pendingImages.value, "declaration" to declaration))
