package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.UpdateUserRequest
import com.torlarix.android.data.User

/**
 * A null avatar is sent as an empty string, and the nickname is sent unchanged.
 */
suspend fun UserViewModel.updateUser(nickname: String, avatar: String?): ApiEnvelope<User> =
    api.updateUser(UpdateUserRequest(nickname = nickname, avatar = avatar.orEmpty()))
