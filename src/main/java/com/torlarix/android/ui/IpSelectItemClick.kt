/*
 * Click handler for one IP entry: it reports the entry's id through onSelect, then hides the list
 * by setting show to false.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.MutableState

private class IpSelectItemClick(private val onSelect: (Long) -> Unit, private val ip: Map<String, Any?>, private val show: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        onSelect(long(ip["id"]))
        show.value = false
    }
}
