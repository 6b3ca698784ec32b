/*
 * Holds the taxi screen's state as state flows (passenger orders, the current quote, the driver
 * record, the driver's order list, cities and places) and fills them through repository calls made
 * inside request blocks. Each change (create, cancel, pay, a driver action, going online) first
 * sends the change and then reloads the lists it affects, so the flows show the server's view.
 * Driver order lists are fetched in load and refreshDriverOrders only when driver.value.status is
 * 1, so the driver record must be loaded before those checks mean anything.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.TaxiDriver
import com.torlarix.android.data.TaxiOrder
import com.torlarix.android.data.TaxiQuote
import com.torlarix.android.data.TencentCity
import com.torlarix.android.data.TencentPlace
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TaxiViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    internal val api = container.api
    /**
     * Null until quote runs. It is set back to null after a successful create, so an old fare is
     * not shown for the next trip.
     */
    val quote = MutableStateFlow<TaxiQuote?>(null)
    val orders = MutableStateFlow<List<TaxiOrder>>(emptyList())
    val driverOrders = MutableStateFlow<List<TaxiOrder>>(emptyList())
    /**
     * Starts as a default TaxiDriver, so status checks before the first load compare against the
     * default instead of null.
     */
    val driver = MutableStateFlow(TaxiDriver())
    val cities = MutableStateFlow<List<TencentCity>>(emptyList())
    val places = MutableStateFlow<List<TencentPlace>>(emptyList())

    /**
     * Order matters: driver is assigned before its status is tested on the next line. Otherwise
     * the check would read the previous or default record.
     */
    fun load() {
        request {
            orders.value = repository.request { loadTaxiOrdersRequest() }
            driver.value = repository.request { loadTaxiDriverStatusRequest() }
            // Status 1 is an approved driver (the online flag is driver.online); only they have a hall
            if (driver.value.status == 1) driverOrders.value = repository.request { taxiDriverOrdersRequest() }
            // Cities are fetched here only once. Later load calls keep the cached list, and
            // loadCities is the way to force a reload.
            if (cities.value.isEmpty()) cities.value = repository.request { fetchCities() }
        }
    }

    /**
     * The default empty keyword asks for orders without a filter.
     */
    fun loadOrders(keyword: String = "") {
        request { orders.value = repository.request { fetchOrdersByKeyword(keyword) } }
    }

    fun loadCities() {
        request { cities.value = repository.request { fetchCitiesForLoadCities() } }
    }

    fun locate(lat: Double, lng: Double, onResult: (TencentPlace?) -> Unit) {
        // The place goes only to the callback and is never stored in a state flow. It runs beside
        // any other request (the page locates while load() runs), and a failure gives null.
        viewModelScope.launch { onResult(runCatching { action { repository.request { fetchPlaceByLocation(lat, lng) } } }.getOrNull()) }
    }

    /**
     * Each search replaces the previous results, so places only ever holds the latest query's
     * matches.
     */
    fun searchPlaces(city: String, keyword: String) {
        request { places.value = repository.request { searchPlacesRequest(city, keyword) } }
    }

    fun quote(origin: TencentPlace, destination: TencentPlace, vehicleType: String) {
        request {
            // quoteRequest builds its body with the tripParams(...) map builder below.
            quote.value = repository.request { quoteRequest(origin, destination, vehicleType) }
        }
    }

    fun create(origin: TencentPlace, destination: TencentPlace, vehicleType: String) {
        request {
            repository.request { createTaxiOrderRequest(origin, destination, vehicleType) }
            quote.value = null
            // Reloads without a keyword, so any filter applied through loadOrders is dropped
            // after an order is created.
            orders.value = repository.request { createTaxiOrdersRequest() }
        }
    }

    /**
     * The list is reloaded only after the cancel call returns. If cancelling fails first, orders
     * keeps its old value.
     */
    fun cancel(id: Long) {
        request {
            repository.request { cancelTaxiOrderRequest(id) }
            orders.value = repository.request { cancelTaxiOrdersRequest() }
        }
    }

    /**
     * The order is paid from the account balance, then the passenger list is reloaded to show its
     * new state.
     */
    fun pay(id: Long) {
        request {
            repository.request { payTaxiOrderByBalance(id) }
            orders.value = repository.request { payTaxiOrdersRequest() }
        }
    }

    fun applyDriver(name: String, phone: String, carModel: String, plate: String) {
        request {
            driver.value = repository.request { applyDriverRequest(name, phone, carModel, plate) }
        }
    }

    /**
     * Unlike load, this reloads driverOrders without checking driver.value.status. It re-reads the
     * driver so the online flag matches the server.
     */
    fun online(online: Boolean) {
        request {
            repository.requestMessage { setDriverOnline(online) }
            driver.value = repository.request { fetchDriverStatus() }
            driverOrders.value = repository.request { fetchDriverOrdersAfterOnline() }
        }
    }

    /**
     * A driver action can change an order the user also sees as a passenger, so both lists are
     * reloaded after it.
     */
    fun action(id: Long, action: String) {
        request {
            repository.request { taxiDriverActionRequest(id, action) }
            driverOrders.value = repository.request { fetchDriverOrders() }
            orders.value = repository.request { actionTaxiOrdersRequest() }
        }
    }

    /**
     * Uses the driver record already held in memory and does not fetch it again, so it depends on
     * an earlier load, applyDriver or online call.
     */
    fun refreshDriverOrders() {
        request {
            if (driver.value.status == 1) driverOrders.value = repository.request { refreshDriverOrdersRequest() }
        }
    }

    // Trip parameters sent to the server
    internal fun tripParams(
        origin: TencentPlace,
        destination: TencentPlace,
        vehicleType: String
    ) = mapOf(
        "origin" to origin.title,
        "destination" to destination.title,
        "origin_lat" to origin.lat,
        "origin_lng" to origin.lng,
        "dest_lat" to destination.lat,
        "dest_lng" to destination.lng,
        "origin_city" to origin.city,
        "dest_city" to destination.city,
        "vehicle_type" to vehicleType
    )
}
