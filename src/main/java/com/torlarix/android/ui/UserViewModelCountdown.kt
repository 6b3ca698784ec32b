/*
 * Takes one from the shared countdown value each second until it reaches zero, and returns at once
 * if it starts at zero or below.
 */
package com.torlarix.android.ui

import kotlinx.coroutines.delay

suspend fun UserViewModel.runCountdown() {
    while (countdown.value > 0) {
        delay(1000)
        countdown.value -= 1
    }
}
