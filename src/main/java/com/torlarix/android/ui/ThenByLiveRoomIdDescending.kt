/*
 * Extends a live-room comparator so only ties fall back to id, with larger ids sorting first.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.LiveRoom

import java.util.Comparator

import kotlin.comparisons.compareValues

internal fun Comparator<LiveRoom>.thenByLiveRoomIdDescending(): Comparator<LiveRoom> = Comparator { a, b ->
    val base = compare(a, b)
    if (base == 0) compareValues(b.id, a.id) else base
}
