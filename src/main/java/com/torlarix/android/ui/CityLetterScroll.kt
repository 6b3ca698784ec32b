/*
 * Scrolls a lazy list with animation to a letter's stored index; getValue throws if the letter has
 * no entry.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToLetter(listState: LazyListState, letterOffsets: Map<String, Int>, letter: String) {
    listState.animateScrollToItem(letterOffsets.getValue(letter))
}
