/*
 * Keeps the cart and a set of selected item ids as state flows. Toggles only edit the local
 * selection. Each mutation sends its request through the repository first, then refetches the
 * cart, so the flows follow the server.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.CartChangeRequest
import com.torlarix.android.data.CartData
import com.torlarix.android.data.IdsRequest
import kotlinx.coroutines.flow.MutableStateFlow

class CartViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api = container.api
    val cart = MutableStateFlow(CartData())
    val selected = MutableStateFlow<Set<Long>>(emptySet())

    fun load() = request {
        // When logged out, both flows reset to empty and no api call is made.
        if (!session.isLoggedIn()) {
            cart.value = CartData()
            selected.value = emptySet()
        } else {
            cart.value = repository.request { api.cart() }
            selected.value = emptySet()
        }
    }

    fun toggle(id: Long) {
        selected.value = selected.value.toMutableSet().apply {
            // add returns false if the id is already present, so a second toggle removes it.
            if (!add(id)) remove(id)
        }
    }

    fun toggleAll() {
        val all = cart.value.list.flatMap { g -> g.list.map { it.id } }.toSet()
        // Only the counts are compared: with 3 items and 3 selected it clears; with 2 selected it
        // selects all 3.
        selected.value = if (selected.value.size == all.size) emptySet() else all
    }

    fun change(id: Long, quantity: Int) = request {
        repository.requestMessage { api.changeCart(id, CartChangeRequest(quantity)) }
        // The selection is kept here, unlike after deletions.
        cart.value = repository.request { api.cart() }
    }

    fun deleteSelected() = request {
        if (selected.value.isEmpty()) return@request
        repository.requestMessage { api.deleteCart(IdsRequest(selected.value.toList())) }
        loadAfterMutation()
    }

    fun clearInvalid() = request {
        val ids = cart.value.fail.map { it.id }
        // The cart is reloaded even when there are no invalid items.
        if (ids.isNotEmpty()) repository.requestMessage { api.deleteCart(IdsRequest(ids)) }
        loadAfterMutation()
    }

    private suspend fun loadAfterMutation() {
        cart.value = repository.request { api.cart() }
        selected.value = emptySet()
    }
}
