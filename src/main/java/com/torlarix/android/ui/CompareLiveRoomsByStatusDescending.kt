/*
 * Orders live rooms so status 1 sorts first, by swapping the compared booleans.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.LiveRoom

import kotlin.comparisons.compareValues

internal fun compareLiveRoomsByStatusDescending(a: LiveRoom, b: LiveRoom): Int = compareValues(b.status == 1, a.status == 1)
