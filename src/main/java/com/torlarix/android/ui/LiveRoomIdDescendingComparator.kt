package com.torlarix.android.ui

import com.torlarix.android.data.LiveRoom

// Orders live rooms by id, newest (highest id) first.
class LiveRoomIdDescendingComparator : Comparator<LiveRoom> {
    /**
     * Swapped arguments reverse the order: ids 3 and 7 sort 7 first.
     */
    override fun compare(o1: LiveRoom, o2: LiveRoom): Int = compareValues(o2.id, o1.id)
}
