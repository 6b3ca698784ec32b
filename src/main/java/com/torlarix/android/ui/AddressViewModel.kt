/*
 * Keeps the address list, the address being edited and a saved flag in state flows. Save,
 * setDefault and delete each call the api and then refetch the whole list; saved stays true until
 * consumeSaved clears it together with editing.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.Address
import com.torlarix.android.data.AddressRequest
import com.torlarix.android.data.AppContainer
import kotlinx.coroutines.flow.MutableStateFlow

class AddressViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api = container.api
    val addresses = MutableStateFlow<List<Address>>(emptyList())
    val editing = MutableStateFlow<Address?>(null)
    val saved = MutableStateFlow(false)

    fun load() = request { addresses.value = repository.request { api.addresses() } }
    fun edit(id: Long) = request { editing.value = repository.request { api.address(id) } }
    fun save(requestBody: AddressRequest) {
        request {
            repository.request { api.saveAddress(requestBody) }
            // Set before the list is refetched, so observers see saved before the new list
            // arrives.
            saved.value = true
            addresses.value = repository.request { api.addresses() }
        }
    }
    fun setDefault(id: Long) = request {
        repository.requestMessage { api.setDefaultAddress(id) }
        addresses.value = repository.request { api.addresses() }
    }
    fun delete(id: Long) = request {
        repository.requestMessage { api.deleteAddress(id) }
        addresses.value = repository.request { api.addresses() }
    }
    /**
     * Resetting saved to false lets the next save emit true again, because a StateFlow ignores
     * being set to its current value.
     */
    fun consumeSaved() {
        saved.value = false
        editing.value = null
    }
}
